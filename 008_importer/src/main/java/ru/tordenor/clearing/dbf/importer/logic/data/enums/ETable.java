/*
 * Lists the known DBF file kinds, each tied to a filename prefix, and resolves a kind from either
 * a filename or an enum name.
 */
package ru.tordenor.clearing.dbf.importer.logic.data.enums;

/**
 * файлы по типам
 * структуру для файлов
 */
public enum ETable {

	DF_01("DF-01"),
	DF_04("DF-04"),
	DF_06("DF-06"),
	DF_09("DF-09"),
	DF_12("DF-12"),
	DF_16("DF-16"),
	DF_52("DF-52"),
	DF_55("DF-55"),
	DF_57("DF-57");

	private final String prefix;

	public String getPrefix() {
		return prefix;
	}

	ETable(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Returns the first constant whose prefix starts the filename; for example, "DF-04_a.dbf"
	 * gives DF_04. Matching is case-sensitive, and a filename with no matching prefix gives null.
	 */
	public static ETable getTableForFilename(String filename) {
		for (final ETable table : ETable.values()) {
			if (table.fileForThisTable(filename)) {
				return table;
			}
		}
		return null;
	}

	public static ETable tableForName(String name) {
		for (final ETable table : ETable.values()) {
			// A null name throws NullPointerException here, because name is dereferenced directly.
			if (name.equalsIgnoreCase(table.name())) {
				return table;
			}
		}

		return null;
	}

	public boolean fileForThisTable(String filename) {
		return
				filename != null
				&& filename.startsWith(prefix);
	}
}
