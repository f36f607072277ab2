/*
 * Cuts a string into consecutive 35-character pieces and hands them to setters in order.
 */
package ru.tordenor.clearing.service;

import java.util.function.Consumer;

public class SpecifUtil {
    public static String[] split5SegmentsBy35Symbols(String str) {
        if(str == null || str.length() < 1) return new String[0];
        // The piece count is the length divided by 35, rounded up: 80 characters give 3 pieces of
        // 35, 35 and 10, with no cap at five.
        int size = divisionRoundUp(str.length(), 35);
        String[] res = new String[size];
        for(int i = 0; i < res.length; i++) {
            int startIndex = i * 35;
            int endIndex = Math.min(35 * (i + 1), str.length());
            res[i] = str.substring(startIndex, endIndex);
        }
        return res;
    }

    @SafeVarargs
    public static void fillSegmentsBy35Symbols(String str, Consumer<String>... setters) {
        String[] parts = split5SegmentsBy35Symbols(str);
        int i = 0;
        // Surplus pieces or surplus setters are ignored.
        for(; i < setters.length && i < parts.length; i++)
            setters[i].accept(parts[i]);
    }

    public static int divisionRoundUp(int a, int b) {
        int ostatok = a % b;
        return a/b + (ostatok > 0 ? 1 : 0);
    }
}
