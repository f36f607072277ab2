/*
 * Lists the tables the importer handles and finds them either by a fragment of a file name or by
 * constant name.
 */
package ru.tordenor.clearing.swt.importer.logic.data.enums;

/**
 * Таблицы для обработки
 */
public enum ETable {
	S_DF_08("DF-08"),

    S_DF_10("DF-10"),

    S_DF_13("DF-13"),

    S_DF_20("DF-20"),

    S_DF_21("DF-21");

	private final String prefix;

	ETable(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns the first constant in declaration order whose prefix occurs anywhere in the name,
     * e.g. "in_DF-10.txt" gives S_DF_10; a null filename or no match gives null.
     */
    public static ETable getTableForFilename(String filename) {
        for (ETable table : values()) {
            if (table.fileForThisTable(filename)) return table;
        }
        return null;
    }

    /**
     * Case-insensitive match on the constant name, e.g. "s_df_13" gives S_DF_13; name must not be
     * null, since equalsIgnoreCase is called on it.
     */
    public static ETable tableForName(String name) {
        for (ETable table : values())
            if (name.equalsIgnoreCase(table.name()))
                return table;
        return null;
    }


    public boolean fileForThisTable(String filename) {
        return filename != null && filename.contains(prefix);
    }
}
