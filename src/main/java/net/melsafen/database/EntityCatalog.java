/*
 * Generic OrmLite data access for entities of type K. Each operation takes a helper from the
 * subclass's getHelper, builds a DAO for the given entity class, runs one DAO call, and releases
 * the helper through OpenHelperManager in finally. The public insert, update, delete and
 * findByExample pass the object's runtime class. Failures are logged and swallowed, so lookups
 * then return null. deleteEntity is the exception: it lets SQLiteException escape to the caller.
 */
package net.melsafen.database;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

import net.melsafen.database.entity.Entity;

public abstract class EntityCatalog<K extends Entity> {

	/**
	 * The DAO's key type is declared as Integer but is not checked, because clazz is a raw Class.
	 */
	protected void insertEntity(K obj, Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Integer> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			dao.create(obj);
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to create", e);
		} finally {
			try {
				// Every operation releases the helper once, so getHelper must take exactly one
				// OpenHelperManager reference per call to keep the usage count balanced.
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to create", ex);
			}
		}
	}

	protected void updateEntity(K obj, Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Integer> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			dao.update(obj);
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to update", e);
		} finally {
			try {
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to update", ex);
			}
		}
	}

	/**
	 * Deletes the entity; SQLite errors, also when wrapped in a SQLException, are rethrown.
	 */
	protected void deleteEntity(K obj, Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Integer> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			dao.delete(obj);
		} catch (SQLiteException sqle) {
			throw sqle;
		} catch (SQLException sqe) {
			// A SQLException whose cause is a SQLiteException is unwrapped and rethrown, and so is
			// one whose cause's cause is a SQLiteException; any other SQLException ends here
			// without being logged or rethrown.
			if ((sqe.getCause() != null & sqe.getCause() instanceof SQLiteException)) {
				throw (RuntimeException) sqe.getCause();
			} else if ((sqe.getCause() != null && sqe.getCause().getCause() != null && sqe.getCause().getCause() instanceof SQLiteException)) {
				throw (RuntimeException) sqe.getCause().getCause();
			}
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to delete", e);
		} finally {
			try {
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (SQLiteException sqle) {
				// A SQLiteException raised while releasing the helper also escapes, and it
				// replaces any exception already leaving the try block.
				throw sqle;
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to delete", ex);
			}
		}
	}

	/**
	 * Unlike the other operations, this DAO uses a Long key to match Entity.getId.
	 */
	protected K findById(Long id, Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Long> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			return dao.queryForId(id);
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to find", e);
		} finally {
			try {
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to find", ex);
			}
		}
		// Null means either that no row has this id or that the query failed.
		return null;
	}

	protected List<K> findAll(Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Integer> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			return dao.queryForAll();
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to findAll", e);
		} finally {
			try {
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to findAll", ex);
			}
		}
		// Null signals a failure, while an empty table gives an empty list.
		return null;
	}

	protected List<K> findByExample(K obj, Class clazz) {
		OrmLiteSqliteOpenHelper helper = getHelper();
		try {
			Dao<K, Integer> dao = DaoManager.createDao(helper.getConnectionSource(), clazz);
			return dao.queryForMatchingArgs(obj);
		} catch (Exception e) {
			Log.e("OrmLiteCatalog", "unable to findByExample", e);
		} finally {
			try {
				if (helper != null)
					OpenHelperManager.releaseHelper();
			} catch (Exception ex) {
				Log.e("OrmLiteCatalog", "unable to findByExample", ex);
			}
		}
		return null;
	}



	public void insert(K obj) {
		// obj.getClass() means a null obj throws NullPointerException here, before any helper is
		// obtained.
		insertEntity(obj, obj.getClass());
	}

	public void update(K obj) {
		updateEntity(obj, obj.getClass());
	}

	public void delete(K obj) {
		deleteEntity(obj, obj.getClass());
	}

	public List<K> findByExample(K obj) {
		return findByExample(obj, obj.getClass());
	}

	protected abstract OrmLiteSqliteOpenHelper getHelper();
	
}
