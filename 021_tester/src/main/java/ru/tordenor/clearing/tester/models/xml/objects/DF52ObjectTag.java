/*
 * Holds the attributes of one XML element as a concrete ObjectTag subtype for Jackson XML binding.
 * Each field maps to an XML attribute rather than a child element, so all six values sit on the
 * element's start tag. equals and hashCode both use all six fields, so two tags with identical
 * attributes behave as the same key in sets and maps.
 */
package ru.tordenor.clearing.tester.models.xml.objects;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.LocalDate;
import java.util.Objects;

public class DF52ObjectTag extends ObjectTag {
    @JacksonXmlProperty(isAttribute = true, localName = "ACCOUNT")
    private String account;

    @JacksonXmlProperty(isAttribute = true, localName = "ACC_NAME")
    private String accName;

    @JacksonXmlProperty(isAttribute = true, localName = "DEAL")
    private String deal;

    /**
     * The pattern expects a four-digit year, two-digit month and two-digit day joined by dashes;
     * text in any other layout fails deserialization.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "DATE")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate date;

    /**
     * STATUS is parsed as a Long, so a non-numeric attribute value fails deserialization.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "STATUS")
    private Long status;

    @JacksonXmlProperty(isAttribute = true, localName = "ACC_TYPE")
    private String accType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a DF52ObjectTag, and the reverse holds too.
        if (o == null || getClass() != o.getClass()) return false;
        DF52ObjectTag that = (DF52ObjectTag) o;
        return Objects.equals(account, that.account) &&
                Objects.equals(accName, that.accName) &&
                Objects.equals(deal, that.deal) &&
                Objects.equals(date, that.date) &&
                Objects.equals(status, that.status) &&
                Objects.equals(accType, that.accType);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same six fields as equals, so equal tags always produce equal
        // hashes.
        return Objects.hash(account, accName, deal, date, status, accType);
    }

    @Override
    public String toString() {
        return "DF52ObjectTag{" +
                "account='" + account + '\'' +
                ", accName='" + accName + '\'' +
                ", deal='" + deal + '\'' +
                ", date=" + date +
                ", status=" + status +
                ", accType='" + accType + '\'' +
                '}';
    }
}
