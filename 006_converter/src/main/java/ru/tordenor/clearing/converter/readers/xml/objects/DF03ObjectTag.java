/*
 * Holds one XML element's attributes as a Jackson-bound bean: each annotated field receives the
 * attribute named in its localName, so SEG_TYPE lands in segType and PAY_DATE in payDate. Jackson
 * reaches this class through ObjectTag's deduction-based subtype lookup. The numbered sbanknam2..5
 * and rbanknam2..5 fields take no part in XML binding and get values only when other code calls
 * their setters. equals, hashCode and toString cover every field, including those unbound ones.
 */
package ru.tordenor.clearing.converter.readers.xml.objects;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.LocalDate;
import java.util.Objects;

/**
 * ObjectTag declares no state of its own, so every value compared, hashed or printed here is
 * declared in this class.
 */
public class DF03ObjectTag extends ObjectTag {

    /**
     * Each mapped field is written as an attribute of the element on serialization; an attribute
     * absent on reading leaves its field null.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "SEG_TYPE")
    private String segType;

    @JacksonXmlProperty(isAttribute = true, localName = "DOC_TYPE")
    private String docType;

    @JacksonXmlProperty(isAttribute = true, localName = "DOCNM_REF")
    private String docnmRef;

    @JacksonXmlProperty(isAttribute = true, localName = "DOCNMPREV")
    private String docnmprev;

    @JacksonXmlProperty(isAttribute = true, localName = "C_ACC_DEB")
    private String cAccDeb;

    /**
     * Only sbanknam1 is bound to the SBANKNAM attribute; the four slots that follow have no
     * attribute of their own.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "SBANKNAM")
    private String sbanknam1;

    @JsonIgnore
    private String sbanknam2;

    @JsonIgnore
    private String sbanknam3;

    @JsonIgnore
    private String sbanknam4;

    @JsonIgnore
    private String sbanknam5;

    @JacksonXmlProperty(isAttribute = true, localName = "C_ACC_CRED")
    private String cAccCred;

    /**
     * RBANKNAM fills only rbanknam1, following the same arrangement as SBANKNAM above.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "RBANKNAM")
    private String rbanknam1;

    @JsonIgnore
    private String rbanknam2;

    @JsonIgnore
    private String rbanknam3;

    @JsonIgnore
    private String rbanknam4;

    @JsonIgnore
    private String rbanknam5;

    @JacksonXmlProperty(isAttribute = true, localName = "PAY_DATE")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate payDate;

    /**
     * PAY_VAL and SUM_DEB stay raw strings, so no numeric parsing or validation happens when the
     * element is read.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "PAY_VAL")
    private String payVal;

    @JacksonXmlProperty(isAttribute = true, localName = "SUM_DEB")
    private String sumDeb;

    @JacksonXmlProperty(isAttribute = true, localName = "SPECIF_1")
    private String specif1;

    @JacksonXmlProperty(isAttribute = true, localName = "IMP_RESULT")
    private String impResult;

    public String getSegType() {
        return segType;
    }

    public void setSegType(String segType) {
        this.segType = segType;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocnmRef() {
        return docnmRef;
    }

    public void setDocnmRef(String docnmRef) {
        this.docnmRef = docnmRef;
    }

    public String getDocnmprev() {
        return docnmprev;
    }

    public void setDocnmprev(String docnmprev) {
        this.docnmprev = docnmprev;
    }

    /**
     * The accessor keeps the field's lower-case leading c, so the bean property name derived from
     * getcAccDeb is cAccDeb, matching the field.
     */
    public String getcAccDeb() {
        return cAccDeb;
    }

    public void setcAccDeb(String cAccDeb) {
        this.cAccDeb = cAccDeb;
    }

    public String getSbanknam1() {
        return sbanknam1;
    }

    public void setSbanknam1(String sbanknam1) {
        this.sbanknam1 = sbanknam1;
    }

    public String getSbanknam2() {
        return sbanknam2;
    }

    public void setSbanknam2(String sbanknam2) {
        this.sbanknam2 = sbanknam2;
    }

    public String getSbanknam3() {
        return sbanknam3;
    }

    public void setSbanknam3(String sbanknam3) {
        this.sbanknam3 = sbanknam3;
    }

    public String getSbanknam4() {
        return sbanknam4;
    }

    public void setSbanknam4(String sbanknam4) {
        this.sbanknam4 = sbanknam4;
    }

    public String getSbanknam5() {
        return sbanknam5;
    }

    public void setSbanknam5(String sbanknam5) {
        this.sbanknam5 = sbanknam5;
    }

    public String getcAccCred() {
        return cAccCred;
    }

    public void setcAccCred(String cAccCred) {
        this.cAccCred = cAccCred;
    }

    public String getRbanknam1() {
        return rbanknam1;
    }

    public void setRbanknam1(String rbanknam1) {
        this.rbanknam1 = rbanknam1;
    }

    public String getRbanknam2() {
        return rbanknam2;
    }

    public void setRbanknam2(String rbanknam2) {
        this.rbanknam2 = rbanknam2;
    }

    public String getRbanknam3() {
        return rbanknam3;
    }

    public void setRbanknam3(String rbanknam3) {
        this.rbanknam3 = rbanknam3;
    }

    public String getRbanknam4() {
        return rbanknam4;
    }

    public void setRbanknam4(String rbanknam4) {
        this.rbanknam4 = rbanknam4;
    }

    public String getRbanknam5() {
        return rbanknam5;
    }

    public void setRbanknam5(String rbanknam5) {
        this.rbanknam5 = rbanknam5;
    }

    public LocalDate getPayDate() {
        return payDate;
    }

    public void setPayDate(LocalDate payDate) {
        this.payDate = payDate;
    }

    public String getPayVal() {
        return payVal;
    }

    public void setPayVal(String payVal) {
        this.payVal = payVal;
    }

    public String getSumDeb() {
        return sumDeb;
    }

    public void setSumDeb(String sumDeb) {
        this.sumDeb = sumDeb;
    }

    public String getSpecif1() {
        return specif1;
    }

    public void setSpecif1(String specif1) {
        this.specif1 = specif1;
    }

    public String getImpResult() {
        return impResult;
    }

    public void setImpResult(String impResult) {
        this.impResult = impResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a DF03ObjectTag, even with identical fields; null and other types give false.
        if (o == null || getClass() != o.getClass()) return false;
        DF03ObjectTag that = (DF03ObjectTag) o;
        // Compares all 21 fields with Objects.equals, so two nulls count as equal; the unbound
        // sbanknam2..5 and rbanknam2..5 slots take part too, so two tags read from identical XML
        // differ once other code fills those slots differently.
        return Objects.equals(segType, that.segType) && Objects.equals(docType, that.docType) && Objects.equals(docnmRef, that.docnmRef) && Objects.equals(docnmprev, that.docnmprev) && Objects.equals(cAccDeb, that.cAccDeb) && Objects.equals(sbanknam1, that.sbanknam1) && Objects.equals(sbanknam2, that.sbanknam2) && Objects.equals(sbanknam3, that.sbanknam3) && Objects.equals(sbanknam4, that.sbanknam4) && Objects.equals(sbanknam5, that.sbanknam5) && Objects.equals(cAccCred, that.cAccCred) && Objects.equals(rbanknam1, that.rbanknam1) && Objects.equals(rbanknam2, that.rbanknam2) && Objects.equals(rbanknam3, that.rbanknam3) && Objects.equals(rbanknam4, that.rbanknam4) && Objects.equals(rbanknam5, that.rbanknam5) && Objects.equals(payDate, that.payDate) && Objects.equals(payVal, that.payVal) && Objects.equals(sumDeb, that.sumDeb) && Objects.equals(specif1, that.specif1) && Objects.equals(impResult, that.impResult);
    }

    @Override
    public int hashCode() {
        // Hashes the same 21 fields that equals compares, so equal tags always share a hash; a tag
        // held in a HashSet or used as a map key must not have a field changed afterwards, or
        // lookups miss it.
        return Objects.hash(segType, docType, docnmRef, docnmprev, cAccDeb, sbanknam1, sbanknam2, sbanknam3, sbanknam4, sbanknam5, cAccCred, rbanknam1, rbanknam2, rbanknam3, rbanknam4, rbanknam5, payDate, payVal, sumDeb, specif1, impResult);
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; string values are wrapped in single quotes and
        // payDate is not, and a null string prints as segType='null'.
        return "DF03ObjectTag{" +
                "segType='" + segType + '\'' +
                ", docType='" + docType + '\'' +
                ", docnmRef='" + docnmRef + '\'' +
                ", docnmprev='" + docnmprev + '\'' +
                ", cAccDeb='" + cAccDeb + '\'' +
                ", sbanknam1='" + sbanknam1 + '\'' +
                ", sbanknam2='" + sbanknam2 + '\'' +
                ", sbanknam3='" + sbanknam3 + '\'' +
                ", sbanknam4='" + sbanknam4 + '\'' +
                ", sbanknam5='" + sbanknam5 + '\'' +
                ", cAccCred='" + cAccCred + '\'' +
                ", rbanknam1='" + rbanknam1 + '\'' +
                ", rbanknam2='" + rbanknam2 + '\'' +
                ", rbanknam3='" + rbanknam3 + '\'' +
                ", rbanknam4='" + rbanknam4 + '\'' +
                ", rbanknam5='" + rbanknam5 + '\'' +
                ", payDate=" + payDate +
                ", payVal='" + payVal + '\'' +
                ", sumDeb='" + sumDeb + '\'' +
                ", specif1='" + specif1 + '\'' +
                ", impResult='" + impResult + '\'' +
                '}';
    }
}
