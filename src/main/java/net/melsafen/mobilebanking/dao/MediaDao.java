/*
 * Lists and clears stored Media rows on the shared DataAccessHelper database. getHelper supplies
 * the helper to the inherited catalog methods, and getAll returns every row.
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
import net.melsafen.mobilebanking.model.result.Media;

public class MediaDao extends EntityCatalog<Media> {

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    public List<Media> getAll() {
	return findAll(Media.class);
    }

    /**
     * Delete all media
     */
    public void deleteAll() {

	try {
	    Dao<Media, ?> cbDao = DaoManager.createDao(getHelper().getConnectionSource(), Media.class);

	    DeleteBuilder<?, ?> deleteBuilder = cbDao.deleteBuilder();

	    // The delete is unfiltered, so every media row is removed. The deleted count is discarded,
	    // and a SQLException is logged rather than thrown.
	    deleteBuilder.delete();
	} catch (SQLException sqlEx) {
	    Log.e("sout", "failed delete all!", sqlEx);
	} finally {
	    // Matches the getHelper call above, even when the delete fails.
	    OpenHelperManager.releaseHelper();
	}

    }

}
