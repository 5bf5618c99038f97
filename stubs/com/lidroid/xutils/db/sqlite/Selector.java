/*
 * Stand-in for xUtils 2's Selector (com.lidroid.xutils), which no registry serves: a query on one
 * entity's table with one condition, its value bound as a parameter (booleans as 1 and 0).
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private String where;
	private String[] whereArgs;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = columnName + " " + op + " ?";
		Object arg = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
		whereArgs = new String[] { String.valueOf(arg) };
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
