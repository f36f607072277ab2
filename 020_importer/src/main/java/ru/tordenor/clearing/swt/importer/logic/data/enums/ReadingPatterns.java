/*
 * Recognises single lines of a text message and copies their values into an SWTRecord. Each
 * constant pairs a canRead test, in all but one case a fixed-prefix check, with reed, which strips
 * that prefix through getValueWitoutKey and passes the rest to one SWTRecord setter; some values
 * lose their commas or are split on ':' into fixed-size arrays. TableRow instead matches any
 * non-header "name:value" line and stores its whole split line, while EndFile keeps the base
 * defaults and so never matches a line.
 */
package ru.tordenor.clearing.swt.importer.logic.data.enums;

import java.util.Arrays;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.swt.importer.readers.SWTRecord;

public enum ReadingPatterns {
    To {
        @Override
        public boolean canRead(String line) {
            // Prefix tests are case-sensitive and anchored at the start, so " To:x" or "to:x" is
            // not matched here.
            return line.startsWith("To:");
        }

        @Override
        public void reed(String line, SWTRecord record) {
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
            // ":20:" cannot match a ":20C:" line because the fourth character differs, so Tag20
            // and Tag20C never both accept one line.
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
            // Only ":35A:" lines continuing with SHS match; other ":35A:" lines match no constant,
            // since TableRow rejects lines whose first ':' cell is empty.
            return line.startsWith(":35A:SHS");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Commas are removed from the remainder, e.g. ":35A:SHS1,250," gives "1250".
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
            // The value after ":35B:ISIN " (or after ":35B:" when there is no ISIN marker) is split
            // on ':'. String.split drops trailing empty parts, so "A::" yields one part, not three.
            String key = line.startsWith(":35B:ISIN ") ? ":35B:ISIN " : ":35B:";
            String[] cells = getValueWitoutKey(line, key).split(":");
            // copyOf pads with nulls or truncates to exactly three cells: "A:B" gives [A, B, null]
            // and "A:B:C:D" keeps [A, B, C].
            cells = Arrays.copyOf(cells, 3);
            record.setValFor35BTag(cells);
        }
    },

    Tag60A {
        @Override
        public boolean canRead(String line) {
            return line.startsWith(":60A:SHS");
        }

        @Override
        public void reed(String line, SWTRecord record) {
            // Same SHS prefix and comma stripping as Tag35A, e.g. ":60A:SHS3,000" gives "3000";
            // Tag62A below follows the same rule.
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
            // Unlike Tag35B there is no alternative key; the value is split on ':' and padded or
            // cut to three cells, so setValFor83DTag always gets a length-3 array.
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
            // Tag lines are excluded because their first cell is empty: ":20:X" splits to ["",
            // "20", "X"], so hasText fails, while "ABC:5" splits to ["ABC", "5"] and passes.
            String[] sepLine = line.split(":");
            return sepLine.length > 1
                    && StringUtils.hasText(sepLine[0])
                    && !(sepLine[0].startsWith("To") || sepLine[0].startsWith("From") || sepLine[0].startsWith("Type")
                    || sepLine[0].startsWith("Date/Time"));
        }

        @Override
        public void reed(String line, SWTRecord record) {
            String[] cells = line.split(":");
            // The whole line is kept with no key stripped; copyOf pads with nulls or truncates to
            // exactly 20 cells, so a 3-cell row gets 17 trailing nulls.
            cells = Arrays.copyOf(cells, 20);
            record.setTableRow(cells);

        }
    },

    /**
     * Has no body, so the base canRead always returns false and reed does nothing.
     */
    EndFile;

    /**
     * Base behaviour for constants that do not override it: rejects every line.
     */
    public boolean canRead(String line) {
        return false;
    }

    public void reed(String line, SWTRecord record) {
        return;
    }

    /**
     * Returns the text after the last occurrence of key, e.g. ":20:REF" gives "REF" and
     * ":20:AB:20:CD" gives "CD"; callers rely on canRead having confirmed the key is at the start.
     */
    protected String getValueWitoutKey(String line, String key) {
        return line.substring(line.lastIndexOf(key) + key.length());
    }
}
