/*
 * Base open helper that builds the database from SQL scripts stored as assets and reports import
 * progress or errors through broadcasts. executeScript reads a script with readSql and inlines its
 * @@name@@ includes over repeated passes until none remain. It then splits the text on ';' and
 * hands each non-blank piece to execSQL. broadcastProgress and broadcastError both send intents on
 * the action built by getUpdateAction, using the Application the subclass returns from
 * getApplication.
 */
package net.melsafen.database;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DataAccessHelper extends OrmLiteSqliteOpenHelper {

	public DataAccessHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

    /**
     * Reads the asset "sql/&lt;name&gt;.SQL"; returns null if it cannot be read or closed.
     */
    private String readSql(String name) {
        InputStream inputStream = null;
        try {
            inputStream = getApplication().getAssets().open("sql/" + name + ".SQL");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            // Copies the asset in 1024-byte chunks until read returns -1, which marks the end of
            // the stream.
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            // The bytes are decoded with the platform default charset.
            return new String(buffer.toByteArray());
        } catch (IOException e) {
            Log.e("DataAccessHelper", "Unable to load " + name + ".sql", e);
            return null;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                Log.e("DataAccessHelper", "Unable to load " + name + ".sql", e);
                // A return inside finally replaces the value returned from the try block, so a
                // failed close throws away text that was already read.
                return null;
            }
        }
    }

    /**
     * Runs a SQL asset script, first expanding every @@name@@ placeholder with the
     * content of the named script, then executing each ';'-separated statement.
     */
    protected void executeScript(String sqlFile, SQLiteDatabase database) {
        String sql = readSql(sqlFile);
        // The character class matches letters, digits and '_', plus a literal '|'.
        Pattern p = Pattern.compile("@@[\\w|_]+@@");
        boolean found;
        // Each pass replaces every include in the current text, so includes that appear inside
        // included scripts are expanded on the next pass; the loop ends after a pass that finds
        // none.
        do {
            found = false;
            Matcher matcher = p.matcher(sql);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // Removing every '@' turns "@@seed@@" into "seed", which readSql loads from
                // sql/seed.SQL.
                String fName = matcher.group(0).replaceAll("@", "");
                // The included text is quoted, so a '$' or '\' in it stays as written.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(readSql(fName)));
                found = true;
            }
            matcher.appendTail(sb);
            sql = sb.toString();
        } while (found);

        // The split is plain text on each ';', and every piece goes to execSQL as one statement;
        // whitespace-only pieces, such as the text after a final ';', are skipped.
        String[] statements = sql.split(";");
        for(String s: statements)
            if(s.trim().length() > 0)
                database.execSQL(s);
    }

	public void broadcastProgress(String message, int progress) {
		Context context = getApplication();
		Intent myIntent = new Intent(getUpdateAction(context));
		// Listeners read the message under this key with "..." appended, and the percentage under
		// PERCENT_UPDATE.
		myIntent.putExtra("IMPORTING_MadSG", message + "...");
		myIntent.putExtra("PERCENT_UPDATE", progress);
		context.sendBroadcast(myIntent);
	}

	public void broadcastError(String message) {
		Context context = getApplication();
		Intent myIntent = new Intent(getUpdateAction(context));
		myIntent.putExtra("IMPORT_ERROR", message);
		context.sendBroadcast(myIntent);
	}

    protected abstract Application getApplication();

    /**
     * The action is the package name plus a fixed suffix, e.g. "com.example.app" gives
     * "com.example.app_UPDATE_INSTALL_BR", so receivers must register for that exact string.
     */
    public static String getUpdateAction(Context context) {
        return context.getPackageName() + "_UPDATE_INSTALL_BR";
    }

}
