/*
 * Binds one XML object element for Jackson: each field maps to an attribute named by its
 * localName, and Jackson fills an instance through the no-arg constructor and setters. The date is
 * parsed with a fixed pattern, and every other value, amounts included, stays as raw text. equals,
 * hashCode and toString use the twelve fields declared here and never consult ObjectTag's own
 * methods.
 */
package ru.tordenor.clearing.tester.models.xml.objects;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.LocalDate;
import java.util.Objects;

/**
 * Adds attributes to ObjectTag. Because equals checks exact class, instances compare only against
 * other DF01ObjectTag objects.
 */
public class DF01ObjectTag extends ObjectTag{

    @JacksonXmlProperty(isAttribute = true, localName = "CURR_CODE")
    private String currCode;

    @JacksonXmlProperty(isAttribute = true, localName = "ACCOUNT")
    private String account;

    /**
     * Amounts are kept as strings, so comparison is textual: "100.0" and "100.00" make two tags
     * unequal even though the numbers match.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "REMAINDER")
    private String remainder;

    @JacksonXmlProperty(isAttribute = true, localName = "DEAL")
    private String deal;

    @JacksonXmlProperty(isAttribute = true, localName = "ACC_CODE")
    private String accCode;

    /**
     * Text must match year-month-day with four, two and two digits separated by hyphens. Other
     * layouts fail deserialization rather than leaving the field null.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "DAT")
    @JsonFormat(pattern = "yyyy-MM-dd")
   private LocalDate dat;

    @JacksonXmlProperty(isAttribute = true, localName = "MARKET")
   private String market;

    @JacksonXmlProperty(isAttribute = true, localName = "ACC_NAME")
    private String accName;

    @JacksonXmlProperty(isAttribute = true, localName = "ACC_TYPE")
    private String accType;

    @JacksonXmlProperty(isAttribute = true, localName = "SUMENGAGE")
    private String sumengage;

    /**
     * The XML name comes from localName, not from the field, so renaming the field or its
     * accessors leaves the attribute SUMUNBLOK unchanged.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "SUMUNBLOK")
    private String sumunblock;

    @JacksonXmlProperty(isAttribute = true, localName = "FILE_TYPE")
    private String fileType;

    /**
     * Jackson needs this public no-arg constructor to create the object before it calls the
     * setters. Fields absent from the XML stay null.
     */
    public DF01ObjectTag() {
    }

    public String getCurrCode() {
        return currCode;
    }

    public void setCurrCode(String currCode) {
        this.currCode = currCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRemainder() {
        return remainder;
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getAccCode() {
        return accCode;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }

    public LocalDate getDat() {
        return dat;
    }

    public void setDat(LocalDate dat) {
        this.dat = dat;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getSumengage() {
        return sumengage;
    }

    public void setSumengage(String sumengage) {
        this.sumengage = sumengage;
    }

    public String getSumunblock() {
        return sumunblock;
    }

    public void setSumunblock(String sumunblock) {
        this.sumunblock = sumunblock;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean equals(Object o) {
        // getClass rather than instanceof rejects subclasses. A null argument returns false, and
        // identical references still pass because every field then matches itself.
        if (o == null || getClass() != o.getClass()) return false;
        DF01ObjectTag that = (DF01ObjectTag) o;
        return Objects.equals(currCode, that.currCode) &&
                Objects.equals(account, that.account) &&
                Objects.equals(remainder, that.remainder) &&
                Objects.equals(deal, that.deal) &&
                Objects.equals(accCode, that.accCode) &&
                Objects.equals(dat, that.dat) &&
                Objects.equals(market, that.market) &&
                Objects.equals(accName, that.accName) &&
                Objects.equals(accType, that.accType) &&
                Objects.equals(sumengage, that.sumengage) &&
                Objects.equals(sumunblock, that.sumunblock) &&
                Objects.equals(fileType, that.fileType);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tags always give equal hashes. Null
        // fields are allowed by Objects.hash.
        return Objects.hash(currCode, account, remainder, deal, accCode, dat, market, accName, accType, sumengage, sumunblock, fileType);
    }

    @Override
    public String toString() {
        // Quotes every string value but not the date. A null string therefore prints as 'null',
        // while a null date prints as bare null.
        return "DF01ObjectTag{" +
                "currCode='" + currCode + '\'' +
                ", account='" + account + '\'' +
                ", remainder='" + remainder + '\'' +
                ", deal='" + deal + '\'' +
                ", accCode='" + accCode + '\'' +
                ", dat=" + dat +
                ", market='" + market + '\'' +
                ", accName='" + accName + '\'' +
                ", accType='" + accType + '\'' +
                ", sumengage='" + sumengage + '\'' +
                ", sumunblock='" + sumunblock + '\'' +
                ", fileType='" + fileType + '\'' +
                '}';
    }
}
