/*
 * Stores the history of used cards on the shared DataAccessHelper database. deleteAll clears the
 * whole table, and findLatest returns rows newest first by last-use date. Each method gets the
 * helper, builds an ORMLite DAO and releases the helper in finally, so SQL failures are logged
 * rather than thrown.
 */
package net.melsafen.mobilebanking.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.CardHistory;

public class CardHistoryDao extends EntityCatalog<CardHistory> {

    static LogFactory.TaggedLogger log = net.melsafen.log.LogFactory.getInstance().createLogger("CardHistoryCatalog");

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    /**
     * Delete all cards
     */
    public void deleteAll() {

	try {

	    Dao<CardHistory, ?> dao = DaoManager.createDao(getHelper().getConnectionSource(), CardHistory.class);

	    DeleteBuilder<?, ?> db = dao.deleteBuilder();

	    // The delete builder is unfiltered, so every history row is removed; ret holds the number
	    // of rows deleted.
	    int ret = db.delete();

	    log.debug("deleted cards from history " + ret);

	} catch (SQLException sqlEx) {
	    Log.e("sout", "failed delete cards!", sqlEx);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

    }

    /**
     * Find the most recently used cards, at most max of them (all if max <= 0)
     */
    public List<CardHistory> findLatest(long max) {

	try {

	    Dao<CardHistory, ?> dao = DaoManager.createDao(getHelper().getConnectionSource(), CardHistory.class);

	    QueryBuilder<CardHistory, ?> queryBuilder = dao.queryBuilder();

	    // A max of zero or less becomes Long.MAX_VALUE, so limit() never shortens the list. For
	    // example, max 0 returns all rows, and max 3 returns the three with the latest
	    // CRD_DATE_LAST_USED.
	    if (max <= 0)
		max = Long.MAX_VALUE;

	    queryBuilder.orderBy("CRD_DATE_LAST_USED", false).limit(max);

	    return queryBuilder.query();

	} catch (SQLException sqlEx) {
	    Log.e("sout", "faild findall accouinttypes by mediastring!", sqlEx);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	// Reached only after a caught SQLException, so in that case callers get null instead of an
	// empty list.
	return null;
    }

}
