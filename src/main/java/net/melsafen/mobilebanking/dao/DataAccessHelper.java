/*
 * Creates, upgrades and fills the app database "mobilebanking.db" at schema version 14, and
 * reports install progress by broadcast. onCreate runs the table scripts and then imports bank
 * branches from a binary raw resource. onUpgrade falls through its cases, so an old database also
 * passes through every later step. importBankBranches recreates the branch table and streams rows
 * through an InsertHelper, building each row with BankBranchDao.toContentValues. A failure while
 * creating sends an error broadcast, and a failure while upgrading deletes the database file.
 */
package net.melsafen.mobilebanking.dao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.ui.AppPreferences;

public class DataAccessHelper extends net.melsafen.database.DataAccessHelper {

    static LogFactory.TaggedLogger log = net.melsafen.log.LogFactory.getInstance().createLogger("DataAccessHelper");
    // database schema version
    private final static int dataBaseVersion = 14;

    private boolean creationFailed = false;

    public DataAccessHelper(Context context) {
	super(context, "mobilebanking.db", null, dataBaseVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
	super.onOpen(db);
	// In order to enable foreign keys constraints, they must be explicitly
	// turned on.
	db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
	try {
	    log.info("Creating tables...");

	    // The tables are created before importBankBranches runs, and that method drops and
	    // recreates TBL_BANKBRANCH itself. Any exception is caught below, so onCreate reports
	    // failure only through the error broadcast.
	    executeScript("TBL_ACCOUNTS", db);
	    executeScript("TBL_ACCOUNTS_SPECIFIED", db);
	    executeScript("TBL_STATEMENT", db);
	    executeScript("TBL_RESPONSE", db);
	    executeScript("TBL_REQUEST", db);
	    executeScript("TBL_MEDIA", db);

	    executeScript("TBL_BANKBRANCH", db);
	    executeScript("TBL_CARD_HISTORY", db);
	    executeScript("TBL_MUTUAL_ACC", db);

	    importBankBranches(db, connectionSource);

	    log.info("done creating tables.");
	} catch (Exception e) {
	    creationFailed = true;
	    broadcastError(getString(R.string.error_create_or_import));
	    log.error("failed creating tables.", e);

	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	// No case breaks before case 14, so execution falls through. For example, oldVersion 11 runs
	// the 11-to-12 script and onCreate, then the case 12 step, then the case 14 import, while
	// oldVersion 13 runs only the import. A failure in either of the first two steps deletes the
	// database file and returns, which skips the later steps.
	switch (oldVersion) {
	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	case 8:
	case 9:
	case 10:
	case 11:

	    try {
		log.info("Upgrading to " + newVersion);
		log.error("Deleting database...");

		executeScript("UPGRADE_11_12", db);
		onCreate(db, connectionSource);

		log.info(" done.");
	    } catch (Throwable e) {
		log.error("Database upgrade failed. Forcing drop on table...");
		deleteDatabaseCompletely(MobileBankingApplication.mobileBankingApplication);
		return;
	    }

	case 12:
	    try {
		log.info("Upgrading to " + newVersion);
		executeScript("TBL_MUTUAL_ACC", db);
		importBankBranches(db, connectionSource);
		log.info(" done.");
	    } catch (Throwable e) {
		log.error("Database upgrade failed. Forcing drop on table...");
		deleteDatabaseCompletely(MobileBankingApplication.mobileBankingApplication);
		return;
	    }

	case 13:

	case 14:
	    try {
		log.info("Upgrading to " + newVersion);

		importBankBranches(db, connectionSource);
		log.info(" done.");
	    } catch (Throwable e) {
		log.error("Database upgrade failed. Forcing drop on table...");
		deleteDatabaseCompletely(MobileBankingApplication.mobileBankingApplication);
	    }

	    break;
	default:
	    break;
	}

    }

    public String getString(int id) {
	return MobileBankingApplication.mobileBankingApplication.getString(id);
    }

    /**
     * This counter keeps rising across every import made by the same helper instance, so ids start
     * at 1 only for the first import.
     */
    private long nextBankBranchId = 1;

    private void importBankBranches(SQLiteDatabase db, ConnectionSource connectionSource) throws IOException {
	log.info("importing bank branches....");

	try {
	    InputStream is = MobileBankingApplication.mobileBankingApplication.getResources().openRawResource(R.raw.branches);

	    int currentVersion = AppPreferences.getBankDbVersion();

	    DataInputStream dis = new DataInputStream(is);

	    int bankBranchesVersion = dis.readInt();

	    // ignore unnecessary installations
	    if (!MobileBankingApplication.mobileBankingApplication.hasBranches() && currentVersion >= bankBranchesVersion)
		return;

	    // Dropping the table first discards the previous branch rows. dropTable swallows its own
	    // errors, so a missing table does not stop the script from recreating it.
	    dropTable(db, "TBL_BANKBRANCH");
	    executeScript("TBL_BANKBRANCH", db);

	    dis.readInt();

	    // After the two header ints come a short row count, a short bank code and a UTF bank name;
	    // every row shares that bank code and name.
	    int count = dis.readShort(); // count
	    log.info("count is " + count);
	    int bankCode = dis.readShort();
	    String bankName = dis.readUTF();

	    // Locking is off only during the bulk insert, and the finally block turns it back on even
	    // if reading or inserting throws.
	    db.setLockingEnabled(false);

	    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "TBL_BANKBRANCH");

	    BankBranchDao catalog = new BankBranchDao();

	    // report progress roughly every percent
	    int broadcast_count = Math.max(1, count / 100);

	    // Each record holds the branch code and name as UTF, then optional fields, each led by a
	    // presence byte of 1. Doller and Atm then carry a byte where 1 means true, and the other
	    // fields carry a UTF string. The fields must be read in exactly this order, fax before
	    // gis. With 2500 rows broadcast_count is 25, so at i = 1250 the progress sent is
	    // 1250*100/2500 = 50. A count of zero skips the loop, so count is never used as a divisor.
	    for (int i = 0; i < count; i++) {
		BankBranch b = new BankBranch();

		b.setId(nextBankBranchId++);
		b.setBankCode(bankCode);
		b.setBankName(bankName);
		b.setBranchCode(dis.readUTF());
		b.setBranchName(dis.readUTF());
		b.setState((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setCity((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setAddress((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setTelCode((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setTelA((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setTelB((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setDoller(dis.readByte() == 1 ? dis.readByte() == 1 : null);
		b.setAtm(dis.readByte() == 1 ? dis.readByte() == 1 : null);
		b.setFax((dis.readByte() == 1) ? dis.readUTF() : null);
		b.setGis((dis.readByte() == 1) ? dis.readUTF() : null);

		ih.prepareForInsert();
		if (ih.insert(catalog.toContentValues(connectionSource, b)) == -1)
		    log.error("result from insert was -1!");

		if (i % broadcast_count == 0) {
		    broadcastProgress(MobileBankingApplication.mobileBankingApplication.getString(R.string.installing_branches), i * 100
			    / count);
		}

	    }

	    // The trailing int replaces the header version and is saved, so the next import compares
	    // against it.
	    bankBranchesVersion = dis.readInt();

	    AppPreferences.setBankDbVersion(bankBranchesVersion);

	    ih.close();
	    dis.close();
	} finally {
	    db.setLockingEnabled(true);
	}

	// This is sent after the finally block, so the closing 100 percent goes out only when the
	// import finished without an exception.
	broadcastProgress(MobileBankingApplication.mobileBankingApplication.getString(R.string.installing_branches), 100);

	log.info("imported bank branches.");
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
	try {
	    String sql = "drop table " + tableName;

	    db.execSQL(sql);
	    log.error("  dropped " + tableName);
	} catch (Exception err) {
	    log.info("  failed drop " + tableName + ">>" + err.getMessage());
	}
    }

    /**
     * Static, so it can run without an open helper. deleteDatabase returns false when nothing was
     * deleted, and that status is only logged.
     */
    public static void deleteDatabaseCompletely(Context context) {

	log.info("deleting database completely...");

	try {

	    boolean b = context.deleteDatabase("mobilebanking.db");

	    log.info("database delete status: " + b);
	} catch (Exception err) {
	    log.error("failed deleting database!", err);
	}

    }

    @Override
    public void broadcastProgress(String msg, int p) {
	Context context = MobileBankingApplication.mobileBankingApplication;
	// Progress and error broadcasts share this action and differ only in their extras.
	// PERCENT_UPDATE runs from 0 to 100.
	Intent intent = new Intent("net.melsafen.mobilebanking.dacb.DataAccessHelper.UPDATE_INSTALL");
	intent.putExtra("IMPORTING_MSG", msg + "...");
	intent.putExtra("PERCENT_UPDATE", p);
	context.sendBroadcast(intent);
    }

    @Override
    public void broadcastError(String msg) {
	Context context = MobileBankingApplication.mobileBankingApplication;
	Intent intent = new Intent("net.melsafen.mobilebanking.dacb.DataAccessHelper.UPDATE_INSTALL");
	intent.putExtra("IMPORT_ERROR", msg);
	context.sendBroadcast(intent);
    }

    @Override
    protected Application getApplication() {
	return MobileBankingApplication.mobileBankingApplication;
    }

}
