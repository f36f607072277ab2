/*
 * Collects header and tag values through setters and renders them with buildString as text lines,
 * each ending in CR LF. Label lines To:, From:, Type: and Date/Time: come first, followed by
 * colon-delimited tag lines such as :20: and :35A:. Every field starts null and buildString skips
 * each null one, so a caller sets only the values it needs. buildString only reads the fields, so
 * it can be called repeatedly between setter calls.
 */
package ru.tordenor.clearing.swt.exporter.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class SWTHeaderData {
    /**
     * Fixed CR LF pair written after every line, independent of the platform's own line separator.
     */
    public static final String LINE_SEPARATOR = "\r\n";
    /**
     * The pattern yields eight digits of year, month and day, a literal slash, then hours from 0
     * to 23 and minutes: thirteen characters in all.
     */
    private static final DateTimeFormatter dtInFileHeaderFormatter =
            DateTimeFormatter.ofPattern("yyyyMMdd'/'HHmm");

    private String to;
    private String from;
    private String type;
    private LocalDateTime dateTime;

    /**
     * Raw text for each tag; a null value suppresses that tag's line, while an empty string still
     * writes the label with nothing after it.
     */
    private String valFor20Tag;
    private String valFor18ATag;
    private String valFor21Tag;
    private String valFor23Tag;
    private String valFor35ATag;
    private String valFor35BTag;
    private String valFor76Tag;
    private String valFor77ATag;
    private String valFor82DTag;
    private String valFor87CTag;

    public String getTo() {
        return to;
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

    public void setTo(String to) {
        this.to = to;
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

    public String getValFor20Tag() {
        return valFor20Tag;
    }

    public void setValFor20Tag(String valFor20Tag) {
        this.valFor20Tag = valFor20Tag;
    }

    public String getValFor18ATag() {
        return valFor18ATag;
    }

    public void setValFor18ATag(String valFor18ATag) {
        this.valFor18ATag = valFor18ATag;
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

    public String getValFor35ATag() {
        return valFor35ATag;
    }

    public void setValFor35ATag(String valFor35ATag) {
        this.valFor35ATag = valFor35ATag;
    }

    public String getValFor35BTag() {
        return valFor35BTag;
    }

    public void setValFor35BTag(String valFor35BTag) {
        this.valFor35BTag = valFor35BTag;
    }

    public String getValFor82DTag() {
        return valFor82DTag;
    }

    public void setValFor82DTag(String valFor82DTag) {
        this.valFor82DTag = valFor82DTag;
    }

    public String getValFor87CTag() {
        return valFor87CTag;
    }

    public void setValFor87CTag(String valFor87CTag) {
        this.valFor87CTag = valFor87CTag;
    }

    /**
     * Writes lines in a fixed order that differs from field declaration order; for example, :21:
     * is written before :18A:.
     */
    public String buildString() {
        StringBuilder stringBuilder = new StringBuilder();

        if (to != null)
            stringBuilder.append("To:").append(to).append(LINE_SEPARATOR);
        if (from != null)
            stringBuilder.append("From:").append(from).append(LINE_SEPARATOR);
        if (type != null)
            stringBuilder.append("Type:").append(type).append(LINE_SEPARATOR);
        // Formatted only when present, because the formatter throws on a null temporal value.
        if (dateTime != null){
            String timeS = dtInFileHeaderFormatter.format(dateTime);
            stringBuilder.append("Date/Time:").append(timeS).append(LINE_SEPARATOR);
        }
        if (valFor20Tag != null)
            stringBuilder.append(":20:").append(valFor20Tag).append(LINE_SEPARATOR);
        if (valFor21Tag != null)
            stringBuilder.append(":21:").append(valFor21Tag).append(LINE_SEPARATOR);
        if (valFor18ATag != null)
            stringBuilder.append(":18A:").append(valFor18ATag).append(LINE_SEPARATOR);
        if (valFor23Tag != null)
            stringBuilder.append(":23:").append(valFor23Tag).append(LINE_SEPARATOR);
        // The value is cut at the first dot, so both 150.75 and 150 give :35A:SHS150,. A value
        // such as .5 gives just a comma. A value made only of dots makes split return an empty
        // array, so the index throws ArrayIndexOutOfBoundsException.
        if (valFor35ATag != null){
            // keep only the integer part of the quantity, followed by a decimal comma
            String val = valFor35ATag.split("\\.")[0] + ",";
            stringBuilder.append(":35A:SHS").append(val).append(LINE_SEPARATOR);
        }
        // The ISIN prefix ends with a space, so the value follows after one blank.
        if (valFor35BTag != null)
            stringBuilder.append(":35B:ISIN ").append(valFor35BTag).append(LINE_SEPARATOR);
        if (valFor82DTag != null)
            stringBuilder.append(":82D:").append(valFor82DTag).append(LINE_SEPARATOR);
        if (valFor87CTag != null)
            stringBuilder.append(":87C:").append(valFor87CTag).append(LINE_SEPARATOR);


        // Yields an empty string when every field is null.
        return stringBuilder.toString();
    }
}
