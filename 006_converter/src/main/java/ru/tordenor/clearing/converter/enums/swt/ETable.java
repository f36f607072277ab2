/*
 * Identifies which table a file belongs to, either by a prefix found anywhere in its filename or
 * by the constant's own name.
 */
package ru.tordenor.clearing.converter.enums.swt;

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
     * Returns the first constant, in declaration order, whose prefix occurs in the name, so
     * "in_DF-10.txt" gives S_DF_10. A null or unmatched filename gives null.
     */
    public static ETable getTableForFilename(String filename) {
        for (ETable table : ETable.values()) {
            if (table.fileForThisTable(filename)) {
                return table;
            }
        }
        return null;
    }

    /**
     * Matches the constant name case-insensitively, so "s_df_08" gives S_DF_08.
     */
    public static ETable tableForName(String name) {
        for (ETable table : ETable.values()) {
            if (name.equalsIgnoreCase(table.name())) {
                return table;
            }
        }
        return null;
    }

    public boolean fileForThisTable(String filename) {
        return filename != null && filename.contains(prefix);
    }

}
