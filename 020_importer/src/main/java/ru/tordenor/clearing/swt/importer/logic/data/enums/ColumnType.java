/*
 * Pairs each column type with a javadbf DBF field type and an integer SQL type code, and offers
 * reverse lookups by either value.
 */
package ru.tordenor.clearing.swt.importer.logic.data.enums;

import com.linuxense.javadbf.DBFDataType;

/**
 * Тип колонки
 */
public enum ColumnType {
    VARCHAR(DBFDataType.CHARACTER, 12),

    CHARACTER(DBFDataType.CHARACTER, 1),

    NUMERIC(DBFDataType.NUMERIC, 2),

    DATE(DBFDataType.DATE, 91);

    private final DBFDataType dbfType;
    private final int sqlType;

    ColumnType(DBFDataType dbfType, int PostgreSqlType) {
        this.dbfType = dbfType;
        this.sqlType = PostgreSqlType;
    }

    public DBFDataType getDbfType() {
        return dbfType;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * Returns the constant with that code or null; the four codes are distinct, so at most one
     * constant can match.
     */
    public static ColumnType getForSQLType(int sqlType) {
        for (ColumnType columnType : values()) {
            if (columnType.sqlType == sqlType)
                return columnType;
        }
        return null;
    }

    /**
     * VARCHAR and CHARACTER share DBFDataType.CHARACTER and VARCHAR is declared first, so a
     * CHARACTER field maps to VARCHAR; types not listed give null.
     */
    public static ColumnType getForDBFType(DBFDataType dbfType) {
        for (ColumnType columnType : values()) {
            if (columnType.dbfType == dbfType)
                return columnType;
        }
        return null;
    }
}
