/*
 * Recognises and parses the lines of a text record file. Each constant tests a line with canRead
 * and, when it matches, reed copies the value into the matching setter of an SWTRecord. Header
 * lines are keyed by words such as "To:" and "Date/Time:", and tag lines by colon-delimited codes
 * such as ":20:". Any other colon-separated line with text before its first colon is a TableRow.
 * The prefixes tested do not overlap, so a line matches at most one constant.
 */
package ru.tordenor.clearing.converter.enums.swt;

import java.util.Arrays;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.converter.readers.swt.SWTRecord;

public enum ReadingPatterns {

    To {
        @Override
        public boolean canRead(String line) {
            return line.startsWith("To:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Everything after "To:" is kept as it stands, including any leading space.
            record.setTo(getValueWitoutKey(line, "To:"));
        }
    },
    From {
        @Override
        public boolean canRead(String line) {
            return line.startsWith("From:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setFrom(getValueWitoutKey(line, "From:"));
        }

    },
    Type {
        @Override
        public boolean canRead(String line) {
            return line.startsWith("Type:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setType(getValueWitoutKey(line, "Type:"));
        }

    },
    DateTime {
        @Override
        public boolean canRead(String line) {
            return line.startsWith("Date/Time:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setDateTime(getValueWitoutKey(line, "Date/Time:"));
        }

    },
    Tag18A {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":18A:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor18ATag(getValueWitoutKey(line, ":18A:"));
        }

    },
    Tag20 {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":20:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor20Tag(getValueWitoutKey(line, ":20:"));
        }

    },
    Tag20C {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":20C:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor20CTag(getValueWitoutKey(line, ":20C:"));
        }

    },
    Tag21 {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":21:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor21Tag(getValueWitoutKey(line, ":21:"));
        }

    },
    Tag23 {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":23:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor23Tag(getValueWitoutKey(line, ":23:"));
        }

    },
    Tag30 {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":30:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor30Tag(getValueWitoutKey(line, ":30:"));
        }

    },
    Tag35A {
        @Override
        public boolean canRead(String line) {
            // Only lines with "SHS" right after the tag match here. A ":35A:" line with anything
            // else in that place is matched by no constant.
            return line.startsWith(":35A:SHS");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Commas are stripped from the value, so ":35A:SHS1,500," becomes "1500".
            record.setValFor35ATag(getValueWitoutKey(line, ":35A:SHS").replace(",", ""));
        }

    },
    Tag35B {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":35B:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Matching needs only ":35B:"; the value is cut after ":35B:ISIN " when the line has
            // it, and after ":35B:" otherwise.
            String key = line.contains(":35B:ISIN ") ? ":35B:ISIN " : ":35B:";
            // For example, ":35B:ISIN X1:Bond:2030" leaves "X1:Bond:2030", which splits into three
            // cells.
            String[] cells = getValueWitoutKey(line, key).split(":");
            // Pads with nulls or cuts to exactly three cells, so ":35B:X1" yields {"X1", null,
            // null} and any fourth part is dropped. split also discards trailing empty cells
            // before the padding happens.
            cells = Arrays.copyOf(cells, 3);
            record.setValFor35BTag(cells);
        }

    },
    Tag60A {
        @Override
        public boolean canRead(String line) {
            // As with Tag35A, only the SHS variant matches, and commas are removed from the value.
            return line.startsWith(":60A:SHS");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor60ATag(getValueWitoutKey(line, ":60A:SHS").replace(",", ""));
        }

    },
    Tag62A {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":62A:SHS");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor62ATag(getValueWitoutKey(line, ":62A:SHS").replace(",", ""));
        }

    },
    Tag66A {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":66A:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor66ATag(getValueWitoutKey(line, ":66A:"));
        }

    },
    Tag76 {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":76:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor76Tag(getValueWitoutKey(line, ":76:"));
        }

    },
    Tag77A {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":77A:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor77ATag(getValueWitoutKey(line, ":77A:"));
        }

    },
    Tag82D {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":82D:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor82DTag(getValueWitoutKey(line, ":82D:"));
        }

    },
    Tag83D {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":83D:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Same three-cell shape as Tag35B, but with no ISIN key variant.
            String[] cells = getValueWitoutKey(line, ":83D:").split(":");
            cells = Arrays.copyOf(cells, 3);
            record.setValFor83DTag(cells);
        }

    },
    Tag87C {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":87C:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor87CTag(getValueWitoutKey(line, ":87C:"));
        }

    },
    Tag87D {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":87D:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            record.setValFor87DTag(getValueWitoutKey(line, ":87D:"));
        }

    },
    TableRow {
        @Override
        public boolean canRead(String line) {
            // Tag lines begin with a colon, so their first cell is empty and hasText rejects them.
            // Header words are excluded by prefix, which also rejects any first cell that merely
            // starts with them: a line such as "Total:5" is matched by no constant.
            String[] sepLine = line.split(":");
            return sepLine.length > 1 && StringUtils.hasText(sepLine[0])
                    && !sepLine[0].startsWith("To")
                    && !sepLine[0].startsWith("From")
                    && !sepLine[0].startsWith("Type")
                    && !sepLine[0].startsWith("Date/Time");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            String[] cells = line.split(":");
            // The result always has twenty cells: "A:B:C" becomes A, B and C followed by seventeen
            // nulls, and any cells past the twentieth are discarded.
            cells = Arrays.copyOf(cells, 20);
            record.setTableRow(cells);
        }

    },
    EndFile,
    ;

    /**
     * Cuts after the last occurrence of the key, so ":20:REF1" gives "REF1". If the value repeats
     * the key, as in ":20:A:20:B", only "B" remains.
     */
    protected String getValueWitoutKey(String line, String key) {
        return line.substring(line.lastIndexOf(key) + key.length());
    }


    /**
     * These defaults are used only by EndFile, the one constant that overrides neither method. It
     * therefore never claims a line, and reading with it changes no record.
     */
    public boolean canRead(String line) {
        return false;
    }

    public void reed(String line, SWTRecord record) {
    }

}
