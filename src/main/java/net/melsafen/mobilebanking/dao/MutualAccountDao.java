/*
 * Reads, updates and deletes MutualAccount rows on the shared DataAccessHelper database, using
 * ORMLite queries keyed on the MACC_ columns. Every method takes the helper first, builds a DAO
 * from its connection source and releases the helper in finally. Each one catches any Exception
 * and logs it. The query methods return rows with the highest id first, or an empty list on error,
 * while updateById and deleteById always return a new empty list.
 */
package net.melsafen.mobilebanking.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.MutualAccount;

public class MutualAccountDao extends EntityCatalog<MutualAccount> {

    /**
     * This is an instance field, so each new DAO object creates its own logger.
     */
    TaggedLogger log = net.melsafen.log.LogFactory.getInstance().createLogger("MutualAccountCatalog");

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    public List<MutualAccount> findByType(int type) {
	OrmLiteSqliteOpenHelper dbHelper = getHelper();

	try {

	    Dao<MutualAccount, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), MutualAccount.class);

	    QueryBuilder<MutualAccount, ?> queryBuilder = dao.queryBuilder();

	    // Sorting MACC_ID descending puts the highest id first, for example ids 3, 2, 1.
	    queryBuilder.orderBy("MACC_ID", false);

	    Where<MutualAccount, ?> where = queryBuilder.where();

	    where.eq("MACC_TYPE", type);

	    return queryBuilder.query();
	} catch (Exception err) {
	    log.error("failed getting logs by date desc", err);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	return new ArrayList<MutualAccount>();
    }

    public List<MutualAccount> updateById(MutualAccount mutualAccount) {
	OrmLiteSqliteOpenHelper dbHelper = getHelper();

	try {

	    Dao<MutualAccount, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), MutualAccount.class);

	    UpdateBuilder<MutualAccount, ?> ub = dao.updateBuilder();

	    // Overwrites number, owner and type only in the row whose MACC_ID equals the given id. If
	    // no row has that id, nothing changes and no error is raised.
	    ub.updateColumnValue("MACC_NO", mutualAccount.getAccountNo());
	    ub.updateColumnValue("MACC_OWNER", mutualAccount.getOwner());
	    ub.updateColumnValue("MACC_TYPE", mutualAccount.getType());

	    Where<MutualAccount, ?> w = ub.where();

	    w.eq("MACC_ID", mutualAccount.getId());

	    ub.update();

	} catch (Exception err) {
	    log.error("failed getting logs by date desc", err);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	// The update's row count is not passed on, so callers receive an empty list whether the update
	// succeeded or not.
	return new ArrayList<MutualAccount>();
    }

    public List<MutualAccount> deleteById(long id) {
	OrmLiteSqliteOpenHelper dbHelper = getHelper();

	try {

	    Dao<MutualAccount, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), MutualAccount.class);

	    DeleteBuilder<MutualAccount, ?> ub = dao.deleteBuilder();

	    Where<MutualAccount, ?> w = ub.where();

	    // Removes only rows with this MACC_ID. An unknown id removes nothing and raises no error.
	    w.eq("MACC_ID", id);

	    ub.delete();

	} catch (Exception err) {
	    log.error("failed getting logs by date desc", err);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	return new ArrayList<MutualAccount>();
    }

    public List<MutualAccount> findAll() {
	OrmLiteSqliteOpenHelper dbHelper = getHelper();

	try {
	    Dao<MutualAccount, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), MutualAccount.class);

	    QueryBuilder<MutualAccount, ?> queryBuilder = dao.queryBuilder();

	    queryBuilder.orderBy("MACC_ID", false);

	    // With no where clause every row comes back, highest id first.
	    return queryBuilder.query();
	} catch (Exception err) {
	    log.error("failed getting logs by date desc", err);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	return new ArrayList<MutualAccount>();
    }
}
