/*
 * Reads stored Request rows newest first from the shared DataAccessHelper database, leaving out
 * verify-task operations. findAll is findRecent without a limit.
 */
package net.melsafen.mobilebanking.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.Request;

public class RequestDao extends EntityCatalog<Request> {

    TaggedLogger log = net.melsafen.log.LogFactory.getInstance().createLogger("RequestCatalog");

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    public List<Request> findRecent(long size) {

	OrmLiteSqliteOpenHelper dbHelper = getHelper();

	try {

	    Dao<Request, ?> dao = DaoManager.createDao(dbHelper.getConnectionSource(), Request.class);

	    QueryBuilder<Request, ?> queryBuilder = dao.queryBuilder();

	    queryBuilder.orderBy("REQ_DATE", false);

	    // Only a positive size limits the rows, so findAll's -1 returns them all, and size 10
	    // returns the ten latest by REQ_DATE.
	    if (size > 0)
		queryBuilder.limit(size);

	    // REQ_OPERATION is compared with the session's encryption of "OP_VERIFY_TASK". A row is
	    // therefore left out only when its stored value is exactly that encrypted text.
	    Where<Request, ?> where = queryBuilder.where();

	    where.ne("REQ_OPERATION", MobileBankingApplication.getSession().encrypt("OP_VERIFY_TASK"));

	    return queryBuilder.query();
	} catch (Exception err) {
	    log.error("failed getting logs by date desc", err);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	// Any exception, including one thrown by encrypt, ends here and yields an empty list, never
	// null.
	return new ArrayList<Request>();
    }

    public List<Request> findAll() {

	return findRecent(-1);

    }
}
