/*
 * Gives Response entities a catalog bound to the shared DataAccessHelper database. getHelper is
 * the only member defined here, and all other behaviour is inherited from EntityCatalog.
 */
package net.melsafen.mobilebanking.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import net.melsafen.database.EntityCatalog;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.Response;

public class ResponseDao extends EntityCatalog<Response> {

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

}
