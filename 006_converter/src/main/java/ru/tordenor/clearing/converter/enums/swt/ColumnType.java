/*
 * Pairs each supported column kind with its javadbf type and its java.sql.Types code. Lookups work
 * in either direction and return null for types with no constant.
 */
package ru.tordenor.clearing.converter.enums.swt;

import java.sql.Types;

import com.linuxense.javadbf.DBFDataType;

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

    public int getSqlType() {
        return sqlType;
    }

    public static ColumnType getForSQLType(int sqlType) {
        for (ColumnType columnType : ColumnType.values()) {
            if (columnType.sqlType == sqlType) {
                return columnType;
            }
        }
        return null;
    }

    /**
     * VARCHAR and CHARACTER share DBFDataType.CHARACTER, so this lookup returns VARCHAR, the first
     * one declared, for a CHARACTER DBF column. Reordering the constants would change that answer.
     */
    public static ColumnType getForDBFType(DBFDataType dbfType) {
        for (ColumnType columnType : ColumnType.values()) {
            if (columnType.dbfType == dbfType) {
                return columnType;
            }
        }
        return null;
    }

}
