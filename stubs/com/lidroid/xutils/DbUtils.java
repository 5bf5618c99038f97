/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), which no registry serves. Entities map to
 * the table that @Table names, one column for each @Column field plus an "id" integer primary key;
 * a table is created when first used. All values go to SQLite as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final SQLiteDatabase database;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * When the entity's table does not exist yet, this stub creates it and returns an empty list,
	 * whereas xUtils 2 returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			table(type);
			cursor = database.query(tableName(type), null, selector.getWhere(), selector.getWhereArgs(), null, null, "id");
			while (cursor.moveToNext()) {
				T entity = type.newInstance();
				idField(type).setInt(entity, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).column());
					Class<?> t = field.getType();
					if (t == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (t == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (t == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else if (t == boolean.class) {
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else if (t == double.class) {
						field.setDouble(entity, cursor.getDouble(index));
					}
				}
				result.add(entity);
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This stub writes the new row id back into the entity's id field. In xUtils 2, plain save
	 * leaves the id alone, and saveBindingId is the call that binds it.
	 */
	public void save(Object entity) throws DbException {
		try {
			table(entity.getClass());
			long id = database.insertOrThrow(tableName(entity.getClass()), null, values(entity));
			idField(entity.getClass()).setInt(entity, (int) id);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity) throws DbException {
		try {
			table(entity.getClass());
			database.update(tableName(entity.getClass()), values(entity), "id = ?",
					new String[] { String.valueOf(idField(entity.getClass()).getInt(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> type, Object id) throws DbException {
		try {
			table(type);
			database.delete(tableName(type), "id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		try {
			for (Object entity : entities) {
				deleteById(entity.getClass(), idField(entity.getClass()).getInt(entity));
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private void table(Class<?> type) {
		if (checkedTables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				Class<?> t = field.getType();
				sql.append(", ").append(field.getAnnotation(Column.class).column())
						.append(t == String.class ? " TEXT" : t == double.class ? " REAL" : " INTEGER");
			}
			database.execSQL(sql.append(")").toString());
		}
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			String column = field.getAnnotation(Column.class).column();
			Object value = field.get(entity);
			if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				values.put(column, (String) value);
			}
		}
		return values;
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getName().replace('.', '_');
	}

	private static Field idField(Class<?> type) throws NoSuchFieldException {
		Field id = type.getDeclaredField("id");
		id.setAccessible(true);
		return id;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.getAnnotation(Column.class) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
