/*
 * Mutable holder for the values parsed from one record: header fields (to, from, type, dateTime),
 * one field per tag, two multi-value tags and a table row as arrays, and a notEmpty flag that
 * SWTReader sets when the record-end pattern is parsed. buildString renders a subset of the fields
 * in a fixed order, and clone gives a shallow copy of the instance that SWTReader reuses across
 * records.
 */
package ru.tordenor.clearing.swt.importer.readers;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public class SWTRecord implements Cloneable {

    /**
     * Header date-time format: eight date digits, a literal slash, then four digits for hours and
     * minutes. It parses setDateTime(String) input and prints dateTime in buildString, so seconds
     * of a LocalDateTime set directly are dropped on output.
     */
    private static final DateTimeFormatter dtInFileHeaderFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'/'HHmm");
    /**
     * Date-only pattern of eight digits with no time part.
     */
    private static final DateTimeFormatter dt30Formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

    private String to;
    private String from;
    private String type;
    private LocalDateTime dateTime;
    private String valFor18ATag;
    private String valFor20Tag;
    private String valFor20CTag;
    private String valFor21Tag;
    private String valFor23Tag;
    private String valFor30Tag;
    private String valFor35ATag;
    /**
     * Array-valued tags may hold null elements; buildString skips nulls when joining 35B.
     */
    private String[] valFor35BTag;
    private String valFor60ATag;
    private String valFor62ATag;
    private String valFor66ATag;
    private String valFor76Tag;
    private String valFor77ATag;
    private String valFor82DTag;
    private String[] valFor83DTag;
    private String valFor87CTag;
    private String valFor87DTag;
    /**
     * False until the reader parses the table's record-end line; SWTReader resets it before each
     * read, so false after nextRecord means input ended without a complete record.
     */
    private boolean notEmpty;
    private String[] tableRow;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getValFor76Tag() {
        return valFor76Tag;
    }

    public void setValFor76Tag(String valFor76Tag) {
        this.valFor76Tag = valFor76Tag;
    }

    public String getValFor77ATag() {
        return valFor77ATag;
    }

    public void setValFor77ATag(String valFor77ATag) {
        this.valFor77ATag = valFor77ATag;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setDateTime(String dateTime) {
        // Text that does not match the header pattern throws DateTimeParseException before the
        // assignment, so the field keeps its previous value.
        this.dateTime = LocalDateTime.from(dtInFileHeaderFormatter.parse(dateTime));
    }

    public String getValFor18ATag() {
        return valFor18ATag;
    }

    public void setValFor18ATag(String valFor18ATag) {
        this.valFor18ATag = valFor18ATag;
    }

    public String getValFor20Tag() {
        return valFor20Tag;
    }

    public void setValFor20Tag(String valFor20Tag) {
        this.valFor20Tag = valFor20Tag;
    }

    public String getValFor20CTag() {
        return valFor20CTag;
    }

    public void setValFor20CTag(String valFor20CTag) {
        this.valFor20CTag = valFor20CTag;
    }

    public String getValFor21Tag() {
        return valFor21Tag;
    }

    public void setValFor21Tag(String valFor21Tag) {
        this.valFor21Tag = valFor21Tag;
    }

    public String getValFor23Tag() {
        return valFor23Tag;
    }

    public void setValFor23Tag(String valFor23Tag) {
        this.valFor23Tag = valFor23Tag;
    }

    public String getValFor30Tag() {
        return valFor30Tag;
    }

    public void setValFor30Tag(String valFor30Tag) {
        this.valFor30Tag = valFor30Tag;
    }

    public String getValFor35ATag() {
        return valFor35ATag;
    }

    public void setValFor35ATag(String valFor35ATag) {
        this.valFor35ATag = valFor35ATag;
    }

    public String[] getValFor35BTag() {
        return valFor35BTag;
    }

    public void setValFor35BTag(String[] valFor35BTag) {
        this.valFor35BTag = valFor35BTag;
    }

    public String getValFor60ATag() {
        return valFor60ATag;
    }

    public void setValFor60ATag(String valFor60ATag) {
        this.valFor60ATag = valFor60ATag;
    }

    public String getValFor62ATag() {
        return valFor62ATag;
    }

    public void setValFor62ATag(String valFor62ATag) {
        this.valFor62ATag = valFor62ATag;
    }

    public String getValFor66ATag() {
        return valFor66ATag;
    }

    public void setValFor66ATag(String valFor66ATag) {
        this.valFor66ATag = valFor66ATag;
    }

    public String getValFor82DTag() {
        return valFor82DTag;
    }

    public void setValFor82DTag(String valFor82DTag) {
        this.valFor82DTag = valFor82DTag;
    }

    public String[] getValFor83DTag() {
        return valFor83DTag;
    }

    public void setValFor83DTag(String[] valFor83DTag) {
        this.valFor83DTag = valFor83DTag;
    }

    public String getValFor87CTag() {
        return valFor87CTag;
    }

    public void setValFor87CTag(String valFor87CTag) {
        this.valFor87CTag = valFor87CTag;
    }

    public String getValFor87DTag() {
        return valFor87DTag;
    }

    public void setValFor87DTag(String valFor87DTag) {
        this.valFor87DTag = valFor87DTag;
    }

    /**
     * Returns the stored array itself, so callers changing its elements change this record.
     */
    public String[] getTableRow() {
        return tableRow;
    }

    public void setTableRow(String[] tableRow) {
        this.tableRow = tableRow;
    }

    public boolean isNotEmpty() {
        return notEmpty;
    }

    public void setNotEmpty(boolean notEmpty) {
        this.notEmpty = notEmpty;
    }

    public String buildString() {
        // Only non-null fields are written, each on its own line ending in a newline, in the order
        // header fields, 20, 21, 23, 35A, 35B, 82D, 87C; the 18A, 20C, 30, 60A, 62A, 66A, 76, 77A,
        // 83D and 87D fields, the table row and notEmpty never appear.
        StringBuilder stringBuilder = new StringBuilder();
        if (to != null) {
            stringBuilder.append("To:").append(to).append('\n');
        }
        if (from != null) {
            stringBuilder.append("From:").append(from).append('\n');
        }
        if (type != null) {
            stringBuilder.append("Type:").append(type).append('\n');
        }
        if (dateTime != null) {
            var timeS = dtInFileHeaderFormatter.format(dateTime);
            stringBuilder.append("Date/Time:").append(timeS).append('\n');
        }
        if (valFor20Tag != null) {
            stringBuilder.append(":20:").append(valFor20Tag).append('\n');
        }
        if (valFor21Tag != null) {
            stringBuilder.append(":21:").append(valFor21Tag).append('\n');
        }
        if (valFor23Tag != null) {
            stringBuilder.append(":23:").append(valFor23Tag).append('\n');
        }
        if (valFor35ATag != null) {
            // The literal SHS sits between the tag and the value, so a value of 100 prints as
            // ":35A:SHS100".
            stringBuilder.append(":35A:SHS").append(valFor35ATag).append('\n');
        }
        if (valFor35BTag != null) {
            // Null elements are dropped and the rest are joined with ':'; {"A", null, "B"} prints
            // ":35B:ISIN A:B", and an empty array prints the prefix alone.
            stringBuilder.append(":35B:ISIN ").append(Arrays.stream(valFor35BTag).filter(Objects::nonNull).collect(Collectors.joining(":"))).append('\n');
        }
        if (valFor82DTag != null) {
            stringBuilder.append(":82D:").append(valFor82DTag).append('\n');
        }
        if (valFor87CTag != null) {
            stringBuilder.append(":87C:").append(valFor87CTag).append('\n');
        }
        return stringBuilder.toString();
    }

    @Override
    public SWTRecord clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is, so the arrays are shared with the original;
        // dateTime is immutable, but changing an array element affects both copies.
        return (SWTRecord) super.clone();
    }
}
