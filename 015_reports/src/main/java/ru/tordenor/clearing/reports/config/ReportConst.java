package ru.tordenor.clearing.reports.config;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ReportConst {

    /**
     * десятичное число 0 с 18-ю знаками после запятой
     */
    public static BigDecimal DB_ZERO = new BigDecimal(BigInteger.ZERO, 18);
}
