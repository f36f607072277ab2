/*
 * Static helpers that turn limit values into text. Longs go through String.valueOf; BigDecimals
 * get exactly two fractional digits, a dot separator and no grouping, so 1234.5 becomes "1234.50".
 */
package ru.tordenor.clearing.lim.exporter.config;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LimFormat {
    private static final DecimalFormat D_FORMAT_2;

    static {
        D_FORMAT_2 = new DecimalFormat("#0.00");
        D_FORMAT_2.setGroupingUsed(false);
        D_FORMAT_2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    public static String toString(Long n) {
        return String.valueOf(n);
    }

    public static String toStringD2(BigDecimal n) {
        // A null value gives the string "null" rather than an exception.
        if (n == null) {
            return String.valueOf(n);
        }
        // DecimalFormat is not thread-safe, so each call locks the shared instance.
        synchronized (D_FORMAT_2) {
            return D_FORMAT_2.format(n);
        }
    }
}
