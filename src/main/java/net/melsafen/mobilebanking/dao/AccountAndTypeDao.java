/*
 * Reads and clears the stored AccountAndType rows through ORMLite, on the application's shared
 * DataAccessHelper database. getHelper supplies that helper to the inherited catalog methods,
 * getAll lists every row, and deleteAll empties the table.
 */
package net.melsafen.mobilebanking.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.AccountAndType;

public class AccountAndTypeDao extends EntityCatalog<AccountAndType> {

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    public List<AccountAndType> getAll() {
	return findAll(AccountAndType.class);
    }

    /**
     * Delete all accounts and types
     */
    public void deleteAll() {

	try {
	    Dao<AccountAndType, ?> cbDao = DaoManager.createDao(getHelper().getConnectionSource(), AccountAndType.class);

	    DeleteBuilder<?, ?> deleteBuilder = cbDao.deleteBuilder();

	    // A delete builder with no where clause removes every row in the table, and the count it
	    // returns is only logged.
	    int deleteResult = deleteBuilder.delete();

	    Log.e("sout", "deleted:: " + deleteResult);

	} catch (SQLException sqlEx) {
	    Log.e("sout", "failed delete all!", sqlEx);
	} finally {
	    // This runs even when the delete fails, so the getHelper call above is always matched in
	    // OpenHelperManager's usage count.
	    OpenHelperManager.releaseHelper();
	}

    }

}
