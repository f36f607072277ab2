/*
 * Holds one row of a deal CSV report as a plain OpenCSV bean with five columns bound by header
 * name and by position 0 to 4. The trade date uses an ISO-style year-month-day pattern and the
 * value is written with two decimals. Accessors carry no checks, so nulls pass straight through to
 * the CSV layer.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;

public class UnfulfilledDealReport {

    @CsvBindByName(column = "SECURITYID")
    @CsvBindByPosition(position = 0)
    private String securityId;

    @CsvBindByName(column = "TRADENO")
    @CsvBindByPosition(position = 1)
    private Long tradeNo;

    /**
     * Year-first with dashes, unlike the day-first patterns of the other beans, so values cannot
     * be copied between these reports without reformatting.
     */
    @CsvBindByName(column = "TRADEDATE")
    @CsvBindByPosition(position = 2)
    @CsvDate("yyyy-MM-dd")
    private LocalDate tradeDate;

    @CsvBindByName(column = "SETTLECODE")
    @CsvBindByPosition(position = 3)
    private String settleCode;

    /**
     * Always written with two decimal places and no grouping, so 250 comes out as 250.00.
     */
    @CsvBindByName(column = "VALUE")
    @CsvBindByPosition(position = 4)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal value;

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public Long getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(Long tradeNo) {
        this.tradeNo = tradeNo;
    }

    public LocalDate getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(LocalDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getSettleCode() {
        return settleCode;
    }

    public void setSettleCode(String settleCode) {
        this.settleCode = settleCode;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
