/*
 * Reads and deletes Statement rows through ORMLite. Each public method borrows the shared open
 * helper, builds a Dao for Statement on its connection source, runs one query or delete, and
 * releases the helper in a finally block. Every acquire is therefore matched by exactly one
 * release, whether the SQL succeeds or throws. SQLExceptions are logged and not rethrown.
 */
package net.melsafen.mobilebanking.dao;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.Statement;

public class StatementDao extends EntityCatalog<Statement> {

    /**
     * Returns statements newest first, because orderBy with false sorts STATE_DATE descending. A
     * null accountId adds no WHERE clause, so the statements of every account come back. On
     * SQLException the method returns null rather than an empty list.
     */
    public List<Statement> findStatementsByAccountId(Long accountId) {

        try {

            ConnectionSource connection = getHelper().getConnectionSource();
            Dao<Statement, Long> statementDao = DaoManager.createDao(connection, Statement.class);

            QueryBuilder<Statement, Long> queryBuilder = statementDao.queryBuilder().orderBy(
                    "STATE_DATE", false);
            if (accountId != null) {
                queryBuilder.where().eq("ACC_ID", accountId);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.e("sout", "failed find all statements by accountId", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return null;
    }

    /**
     * Deletes every row whose ACC_ID equals accountId by handing a WHERE built on a query builder
     * to the delete builder. The deleted row count is only logged, never returned.
     */
    public void deleteStatementsByAccountId(long accountId) {

        try {

            ConnectionSource connection = getHelper().getConnectionSource();
            Dao<Statement, Long> statementDao = DaoManager.createDao(connection, Statement.class);
            Where<Statement, Long> where = statementDao.queryBuilder().where().eq("ACC_ID", accountId);
            DeleteBuilder<Statement, Long> deleteBuilder = statementDao.deleteBuilder();
            deleteBuilder.setWhere(where);
            int delete = deleteBuilder.delete();
            Log.e("sout", "deleted:::"+delete);
        } catch (SQLException e) {
            Log.e("sout", "failed delete all!", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Fetches the helper keyed to the application instance and DataAccessHelper. Each call must be
     * paired with OpenHelperManager.releaseHelper, as both methods above do.
     */
    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
        return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

}
