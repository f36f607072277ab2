/*
 * Picks a Russian or English locale from currency codes: Russian only when each given code passes
 * the RUB-default check, otherwise English.
 */
package ru.tordenor.clearing.util;

import java.util.Locale;

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.platform.enumeration.CurrencyCode;

public class LocaleUtil {
    private static final Locale RU = new Locale("ru");
    private static final Locale eng = new Locale("eng");

    public static boolean isRus (Locale loc) {
        return RU.equals(loc);
    }

    public static Locale locale(Account acc){
        if (CurrencyCode.isRubDefault(acc.getCurrency()))
            return RU;
        else return eng;
    }

    /**
     * With no arguments the loop never runs, so Russian is returned.
     */
    public static Locale locale(String ... currencyCode){
        for (String s: currencyCode){
            if (!CurrencyCode.isRubDefault(s))
                return eng;
        }
        return RU;
    }
}
