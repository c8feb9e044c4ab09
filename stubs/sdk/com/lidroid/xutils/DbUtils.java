// Stand-in for the xUtils library: stores entity objects in SQLite by reflection, one table per class, key field "id".
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtils {

	private Context context;
	private String dbName;

	private DbUtils(Context context, String dbName) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbName = dbName;
	}

	/**
	 * Every call builds a new instance, whereas xUtils hands back one shared DbUtils for each
	 * database name.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context, dbName);
	}

	// every call is a single statement, so there is nothing to group in a transaction
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		return this;
	}

	/**
	 * The flag is ignored, so no SQL is ever logged, whereas xUtils logs each statement when debug
	 * is on.
	 */
	public DbUtils configDebug(boolean debug) {
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(entityType) + " (");
		List<Field> fields = columns(entityType);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Class<?> t = f.getType();
			String type = t == String.class ? "TEXT"
					: (t == double.class || t == Double.class || t == float.class || t == Float.class) ? "REAL" : "INTEGER";
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(type)
					.append("id".equals(f.getName()) ? " PRIMARY KEY" : "");
		}
		execute(sql.append(')').toString());
	}

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		SQLiteDatabase db = open();
		try {
			db.insertOrThrow(tableName(entity.getClass()), null, values(entity, null));
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.close();
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		SQLiteDatabase db = open();
		try {
			db.insertWithOnConflict(tableName(entity.getClass()), null, values(entity, null),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.close();
		}
	}

	// updates the row with the entity's id: the named columns only, or every column when none is named
	public void update(Object entity, String... updateColumnNames) throws DbException {
		createTableIfNotExist(entity.getClass());
		SQLiteDatabase db = open();
		try {
			ContentValues values = values(entity, updateColumnNames.length > 0 ? Arrays.asList(updateColumnNames) : null);
			Object id = values.get("id");
			if (id == null) {
				Field f = entity.getClass().getDeclaredField("id");
				f.setAccessible(true);
				id = f.get(entity);
			}
			values.remove("id");
			db.update(tableName(entity.getClass()), values, "id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.close();
		}
	}

	public void delete(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		SQLiteDatabase db = open();
		try {
			db.delete(tableName(entity.getClass()), "id = ?", new String[] { String.valueOf(values(entity, null).get("id")) });
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.close();
		}
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		createTableIfNotExist(entityType);
		List<T> result = new ArrayList<T>();
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName(entityType), null, selector.getWhereClause(), selector.getWhereArgs(),
					null, null, null);
			Constructor<?> ctor = entityType.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = ctor.newInstance();
				for (Field f : columns(entityType)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				@SuppressWarnings("unchecked")
				T t = (T) entity;
				result.add(t);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}

	/**
	 * Each statement opens the database and closes it afterwards, whereas xUtils keeps one
	 * database open for the instance.
	 */
	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	private void execute(String sql) throws DbException {
		SQLiteDatabase db = open();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.close();
		}
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	// the declared non-static, non-transient fields of a type SQLite can hold
	private static List<Field> columns(Class<?> entityType) {
		// Fields of type char, Character, Date or byte[] never become columns here, so they are
		// not stored, whereas xUtils converts such types.
		List<Field> list = new ArrayList<Field>();
		for (Field f : entityType.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
					&& (t == String.class || t == Boolean.class || (t.isPrimitive() ? t != char.class
							: t.getName().startsWith("java.lang.") && Number.class.isAssignableFrom(t)))) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static ContentValues values(Object entity, List<String> only) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				if (only != null && !only.contains(f.getName())) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					values.put(f.getName(), v instanceof String ? (String) v : v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(i);
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}
}
