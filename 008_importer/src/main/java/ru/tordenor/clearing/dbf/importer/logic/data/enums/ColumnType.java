/*
 * Pairs each supported column kind with a javadbf data type and a java.sql.Types code, and finds a
 * kind from either side. Both lookups scan values() in declaration order and return null when
 * nothing matches.
 */
package ru.tordenor.clearing.dbf.importer.logic.data.enums;

import java.sql.Types;

import com.linuxense.javadbf.DBFDataType;

/**
 * Список типов DBF-файлов и соответствие в PostgreSQL
 */
public enum ColumnType {
	VARCHAR(DBFDataType.CHARACTER, Types.VARCHAR),
	CHARACTER(DBFDataType.CHARACTER, Types.CHAR),
	NUMERIC(DBFDataType.NUMERIC, Types.NUMERIC),
	DATE(DBFDataType.DATE, Types.DATE);

	private final DBFDataType dbfType;
	private final int sqlType;

	ColumnType(DBFDataType dbfType, int postgreSqlType) {
		this.dbfType = dbfType;
		this.sqlType = postgreSqlType;
	}

	public DBFDataType getDbfType() {
		return dbfType;
	}

	/**
	 * SQL-типа по TYPE из java.sql.Types
	 */
	public int getSqlType() {
		return sqlType;
	}

	public static ColumnType getForSQLType(int sqlType) {
		for (final ColumnType columnType : ColumnType.values()) {
			if (columnType.sqlType == sqlType) {
				return columnType;
			}
		}
		return null;
	}

	/**
	 * VARCHAR and CHARACTER share DBFDataType.CHARACTER, so character fields always resolve to
	 * VARCHAR; CHARACTER is reachable only through getForSQLType with Types.CHAR.
	 */
	public static ColumnType getForDBFType(DBFDataType dbfType) {
		for (final ColumnType columnType : ColumnType.values()) {
			if (columnType.dbfType == dbfType) {
				return columnType;
			}
		}
		return null;
	}
}
