package ru.tordenor.platform.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for logging exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * The stack trace of {@code throwable} as printed by {@link Throwable#printStackTrace()}, causes included.
     * A null throwable gives an empty string.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        try (PrintWriter writer = new PrintWriter(out)) {
            throwable.printStackTrace(writer);
        }
        return out.toString();
    }
}
