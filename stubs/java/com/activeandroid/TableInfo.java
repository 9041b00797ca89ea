package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the ActiveAndroid stand-in: how one Model class maps to its table, read from its
 * annotations. int/long/short/byte and their boxes are INTEGER, boolean is INTEGER 0/1,
 * float/double are REAL, String is TEXT, and a Model-typed field is INTEGER holding the Id of the
 * referenced row, which is loaded back when the row is read. Fields without @Column are left
 * alone (a loaded model keeps their initial values).
 */
public final class TableInfo {

	private static final Map<Class<?>, TableInfo> infos = new HashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> type;
	private final String tableName;
	private final Map<String, Field> columns = new LinkedHashMap<String, Field>();

	private TableInfo(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		// A class without @Table throws in this stub, unlike ActiveAndroid, which falls back to
		// the class's simple name as the table name.
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table");
		}
		this.type = type;
		this.tableName = table.name();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				sqlType(field);
				field.setAccessible(true);
				columns.put(column.name(), field);
			}
		}
	}

	public static TableInfo of(Class<? extends Model> type) {
		synchronized (infos) {
			TableInfo info = infos.get(type);
			if (info == null) {
				info = new TableInfo(type);
				infos.put(type, info);
			}
			return info;
		}
	}

	/**
	 * The table name quoted for SQL text.
	 */
	public String getQuotedName() {
		return "\"" + tableName + "\"";
	}

	String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getQuotedName())
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue()));
		}
		return sql.append(")").toString();
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			String name = e.getKey();
			Object value = get(e.getValue(), model);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Model) {
				Long id = ((Model) value).getId();
				if (id == null) {
					values.putNull(name);
				} else {
					values.put(name, id);
				}
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	/**
	 * A new model filled from the cursor's current row (a row of this table, all columns).
	 */
	public Model load(Cursor cursor) {
		Model model = newInstance();
		model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			int index = cursor.getColumnIndex(e.getKey());
			if (index < 0) {
				continue;
			}
			Field field = e.getValue();
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				if (!t.isPrimitive()) {
					set(field, model, null);
				}
				continue;
			}
			Object value;
			if (t == int.class || t == Integer.class) {
				value = cursor.getInt(index);
			} else if (t == long.class || t == Long.class) {
				value = cursor.getLong(index);
			} else if (t == short.class || t == Short.class) {
				value = cursor.getShort(index);
			} else if (t == byte.class || t == Byte.class) {
				value = (byte) cursor.getInt(index);
			} else if (t == boolean.class || t == Boolean.class) {
				value = cursor.getInt(index) != 0;
			} else if (t == float.class || t == Float.class) {
				value = cursor.getFloat(index);
			} else if (t == double.class || t == Double.class) {
				value = cursor.getDouble(index);
			} else if (t == String.class) {
				value = cursor.getString(index);
			} else {
				value = of(t.asSubclass(Model.class)).loadById(cursor.getLong(index));
			}
			set(field, model, value);
		}
		return model;
	}

	private Model loadById(long id) {
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + getQuotedName() + " WHERE Id = ?",
				new String[] { String.valueOf(id) });
		try {
			return cursor.moveToFirst() ? load(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private Model newInstance() {
		try {
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
		}
	}

	private static String sqlType(Field field) {
		Class<?> t = field.getType();
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
				|| Model.class.isAssignableFrom(t)) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		// Any other field type throws in this stub, whereas ActiveAndroid also stores enums by
		// name, byte arrays as BLOB and types that have a registered serializer.
		throw new IllegalArgumentException("unsupported column type " + t.getName() + " of " + field);
	}

	private static Object get(Field field, Model model) {
		try {
			return field.get(model);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Model model, Object value) {
		try {
			field.set(model, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
