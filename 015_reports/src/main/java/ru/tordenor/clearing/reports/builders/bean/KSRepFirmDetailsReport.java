/*
 * Holds one row of a CSV document with a clearing member's details: member code, INN and KPP, the
 * clearing service agreement's number, date and kind, and the member's full name. Each field is
 * bound by header name and by a zero-based position from 0 to 6. The class is marked deprecated,
 * so the compiler warns wherever it is still used.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.time.LocalDate;

/**
 * Бины для документа KSRepFirmDetails-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
@Deprecated
public class KSRepFirmDetailsReport {
    @CsvBindByName(column = "FIRMID" )
    @CsvBindByPosition(position = 0)
    private String firmId;          // Код участника

    /**
     * INN and KPP are kept as strings, so leading zeros survive and no number format is applied
     * when writing.
     */
    @CsvBindByName(column = "PART_INN" )
    @CsvBindByPosition(position = 1)
    private String partInn;         // ИНН участника

    @CsvBindByName(column = "PART_KPP" )
    @CsvBindByPosition(position = 2)
    private String partKpp;         // КПП участника

    @CsvBindByName(column = "AGREEMENT_NUMBER" )
    @CsvBindByPosition(position = 3)
    private String agreementNumber;     // Номер договора на клиринговое обслуживание

    /**
     * This is the only typed field in the class. It is parsed and written with the day-first
     * pattern (two-digit day and month, four-digit year), while the other six columns pass through
     * as text.
     */
    @CsvBindByName(column = "AGREEMENT_DATE" )
    @CsvBindByPosition(position = 4)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate agreementDate;    // Дата договора на клиринговое обслуживание

    @CsvBindByName(column = "AGREEMENT_NAME" )
    @CsvBindByPosition(position = 5)
    private String agreementName;       // Срокная/Валютная

    @CsvBindByName(column = "FIRM_NAME" )
    @CsvBindByPosition(position = 6)
    private String firmName;            // Полное наименование участника

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getPartInn() {
        return partInn;
    }

    public void setPartInn(String partInn) {
        this.partInn = partInn;
    }

    public String getPartKpp() {
        return partKpp;
    }

    public void setPartKpp(String partKpp) {
        this.partKpp = partKpp;
    }

    public String getAgreementNumber() {
        return agreementNumber;
    }

    public void setAgreementNumber(String agreementNumber) {
        this.agreementNumber = agreementNumber;
    }

    public LocalDate getAgreementDate() {
        return agreementDate;
    }

    public void setAgreementDate(LocalDate agreementDate) {
        this.agreementDate = agreementDate;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }
}
