// Stand-in for the xUtils library: which rows of an entity's table DbUtils.findAll returns.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private Class<?> entityType;
	private String whereClause;
	private String[] whereArgs;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	// op "==" means SQL "="; the value is bound as a parameter
	public Selector where(String columnName, String op, Object value) {
		whereClause = columnName + " " + ("==".equals(op) ? "=" : op) + " ?";
		// Null binds the text "null" here; xUtils writes IS NULL.
		whereArgs = new String[] { value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value) };
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
