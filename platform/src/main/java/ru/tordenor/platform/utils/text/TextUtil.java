package ru.tordenor.platform.utils.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Text helpers.
 */
public final class TextUtil {

    /** Joins a stream of texts with ", " (for log lines): {@code stream.collect(TextUtil.join)}. */
    public static final Collector<CharSequence, ?, String> join = Collectors.joining(", ");

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private TextUtil() {
    }

    /** True for null and for the empty string; a text of spaces is not empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Replaces each {@code ${name}} in the template by the text of {@code params.get(name)}. A placeholder whose name
     * is not a key of the map is left as it is; a key mapped to null gives "null". A null template gives null.
     * Example: format("insert into ${table}", Map.of("table", "T")) gives "insert into T".
     */
    public static String format(String template, Map<String, ?> params) {
        if (template == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String replacement = params != null && params.containsKey(name)
                    ? String.valueOf(params.get(name))
                    : matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
