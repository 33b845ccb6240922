/*
 * Keeps the catalog of AccountAndTypeSpecified rows on the shared DataAccessHelper database.
 * getHelper feeds the inherited EntityCatalog methods, getAll returns every row, and deleteAll
 * wipes the table and logs how many rows it removed.
 */
package net.melsafen.mobilebanking.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;

/**
 * Catalog of the specified accounts
 * 
 */
public class AccountAndTypeSpecifiedDao extends EntityCatalog<AccountAndTypeSpecified> {

    /**
     * One logger, tagged for this catalog, is shared by all instances.
     */
    static LogFactory.TaggedLogger log = net.melsafen.log.LogFactory.getInstance()
	    .createLogger("AccountAndTypeSpecifiedCatalog");

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    public List<AccountAndTypeSpecified> getAll() {
	return findAll(AccountAndTypeSpecified.class);
    }

    public void deleteAll() {

	try {

	    Dao<AccountAndTypeSpecified, ?> dao = DaoManager.createDao(getHelper().getConnectionSource(), AccountAndTypeSpecified.class);

	    DeleteBuilder<?, ?> deleteBuilder = dao.deleteBuilder();

	    // There is no where clause, so the delete covers the whole table. On SQLException the
	    // error is logged and nothing reaches the caller.
	    int deleteResult = deleteBuilder.delete();

	    log.debug("deleted accounts specified " + deleteResult);

	} catch (SQLException sqlEx) {
	    log.error("failed deleted all accounts specified ", sqlEx);
	} finally {
	    // Releases the helper obtained for the DAO, whether the delete succeeded or failed.
	    OpenHelperManager.releaseHelper();
	}

    }

}
