/*
 * Queries the bank branch table that DataAccessHelper's import fills, and turns BankBranch objects
 * into ContentValues rows for that import. findByBankCode and search build ORMLite queries on the
 * shared helper, release it in finally, and return null when the query throws SQLException.
 * toContentValues maps each field to its BNK_ column. The class extends the raw EntityCatalog
 * type, so the inherited findById result needs a cast.
 */
package net.melsafen.mobilebanking.dao;

import android.content.ContentValues;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.EntityCatalog;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.model.result.BankBranch;

public class BankBranchDao extends EntityCatalog {

    @Override
    protected OrmLiteSqliteOpenHelper getHelper() {
	return OpenHelperManager.getHelper(MobileBankingApplication.mobileBankingApplication, DataAccessHelper.class);
    }

    @Override
    public void update(Entity entity) {
	save((BankBranch) entity);
    }

    @Override
    public List findByExample(Entity entity) {
	return query((BankBranch) entity);
    }

    public List<BankBranch> findByBankCode(String bankCode) {

	try {

	    Dao<BankBranch, ?> dao = DaoManager.createDao(getHelper().getConnectionSource(), BankBranch.class);

	    QueryBuilder<BankBranch, ?> queryBuilder = dao.queryBuilder();

	    queryBuilder.orderBy("BNK_BRANCHCODE", true);

	    Where<BankBranch, ?> where = queryBuilder.where();

	    where.eq("BNK_BANKCODE", bankCode);

	    return queryBuilder.query();

	} catch (SQLException sqlEx) {
	    Log.e("getbankcursor", "failed", sqlEx);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	return null;
    }

    public List<BankBranch> search(String bankCode, String branchId, String keyword) {

	try {

	    Dao<BankBranch, Long> dao = DaoManager.createDao(getHelper().getConnectionSource(), BankBranch.class);

	    QueryBuilder<BankBranch, Long> queryBuilder = dao.queryBuilder();

	    queryBuilder.orderBy("BNK_BRANCHCODE", true);

	    // The three clauses given to and() must all hold: the bank code is equal, the branch code
	    // starts with one of the prefixes below, and the keyword appears anywhere in the branch
	    // name, state, city or address.
	    Where<BankBranch, Long> where = queryBuilder.where();

	    // Branch codes stored with or without one leading zero both match. branchId "12" gives the
	    // prefixes "12%" and "012%", while "012" is kept as it is. branchId must not be null,
	    // because startsWith runs on it.
	    String branchIdWithZero=branchId.startsWith("0")?branchId:"0"+branchId;

	    where.and(where.eq("BNK_BANKCODE", bankCode),
		    where.like("BNK_BRANCHCODE", branchId + "%").or().like("BNK_BRANCHCODE",branchIdWithZero + "%"),
		    where.or(where.like("BNK_BRANCHNAME", "%" + keyword + "%"),
			    where.like("BNK_STATE", "%" + keyword + "%"),
			    where.like("BNK_CITY", "%" + keyword + "%"),
			    where.like("BNK_ADDRESS", "%" + keyword + "%")));

	    return queryBuilder.query();

	} catch (SQLException sqlEx) {
	    Log.e("getbankcursor", "failed", sqlEx);
	} finally {
	    OpenHelperManager.releaseHelper();
	}

	return null;
    }

    public BankBranch findById(long id) {
	return (BankBranch) findById(id, BankBranch.class);
    }

    public void save(BankBranch bankBranch) {
	throw new UnsupportedOperationException("method not implemented");
    }

    public List<BankBranch> query(BankBranch bankBranch) {
	throw new UnsupportedOperationException("method not implemented");
    }

    /**
     * Builds the row that DataAccessHelper.importBankBranches inserts. An id of -1 leaves BNK_ID
     * out of the row; any other id is written as it is.
     */
    public ContentValues toContentValues(ConnectionSource connectionSource, BankBranch b) {
	ContentValues cv = new ContentValues();

	if (b.getId() != -1)
	    cv.put("BNK_ID", b.getId());

	// These keys must match the TBL_BANKBRANCH column names, because InsertHelper binds the values
	// by column name.
	cv.put("BNK_BANKCODE", b.getBankCode());
	cv.put("BNK_BANKNAME", b.getBankName());
	cv.put("BNK_BRANCHCODE", b.getBranchCode());
	cv.put("BNK_BRANCHNAME", b.getBranchName());
	cv.put("BNK_STATE", b.getState());
	cv.put("BNK_CITY", b.getCity());
	cv.put("BNK_ADDRESS", b.getAddress());
	cv.put("BNK_TELCODE", b.getTelCode());
	cv.put("BNK_TELA", b.getTelA());
	cv.put("BNK_TELB", b.getTelB());
	cv.put("BNK_DOLLER", b.getDoller());
	cv.put("BNK_ATM", b.getAtm());
	cv.put("BNK_GIS", b.getGis());
	cv.put("BNK_FAX", b.getFax());

	return cv;
    }

}
