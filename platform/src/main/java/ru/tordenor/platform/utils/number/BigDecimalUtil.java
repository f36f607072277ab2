package ru.tordenor.platform.utils.number;

import java.math.BigDecimal;

/**
 * Helpers for amounts: null-safe arithmetic operands and parsing of the number texts found in SDF files.
 */
public final class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    /** The value itself, or {@link BigDecimal#ZERO} for null, so that it can be added to or compared safely. */
    public static BigDecimal safeBD(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Cuts (does not round) the fraction of a number text to at most {@code places} digits: "10.456" with 2 gives
     * "10.45", "10.4" stays "10.4", "10" stays "10"; with 0 places "10.9" gives "10". A null text gives null and a
     * blank text is returned as it is.
     */
    public static String limitDecimalPlaces(String value, int places) {
        if (value == null || value.isBlank()) {
            return value;
        }
        String text = value.trim();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return text;
        }
        int end = Math.min(text.length(), dot + 1 + Math.max(places, 0));
        return places <= 0 ? text.substring(0, dot) : text.substring(0, end);
    }

    /**
     * Parses a number text: surrounding and inner spaces are dropped and a decimal comma is read as a point, so
     * " 1 234,50 " gives 1234.50. A null or blank text gives null; any other text that is not a number throws
     * {@link NumberFormatException}.
     */
    public static BigDecimal parse(String value) {
        String text = normalize(value);
        return text == null ? null : new BigDecimal(text);
    }

    /**
     * Parses a zero-padded number text as written in fixed-width fields, e.g. "000150" gives 150, "-000012.50"
     * gives -12.50 and "0000" gives 0. A null or blank text gives null; any other text that is not a number throws
     * {@link NumberFormatException}.
     */
    public static BigDecimal parseLeadingZeroes(String value) {
        String text = normalize(value);
        if (text == null) {
            return null;
        }
        String sign = "";
        if (text.startsWith("-") || text.startsWith("+")) {
            sign = text.startsWith("-") ? "-" : "";
            text = text.substring(1);
        }
        String digits = text.replaceFirst("^0+(?=\\d)", "");
        return new BigDecimal(sign + digits);
    }

    private static String normalize(String value) {
        if (value == null) {
            return null;
        }
        String text = value.replace(" ", "").replace("\u00a0", "").trim().replace(',', '.');
        return text.isEmpty() ? null : text;
    }
}
