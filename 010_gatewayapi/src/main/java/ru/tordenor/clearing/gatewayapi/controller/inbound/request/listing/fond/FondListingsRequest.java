/*
 * Gathers a full batch of listing reference data in one request body: securities, coupon
 * schedules, currencies, trading-mode listings, nominals, and issuer companies with their
 * profiles, requisites and contacts, each bound from its own JSON array. The lists are flat and
 * independent of one another. Links between rows, such as a coupon schedule's security_id, live
 * inside the row objects rather than in any nesting. Every list starts out empty, and each getter
 * hands back the stored list itself.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;

public class FondListingsRequest extends CommonRequest {
    /**
     * The JSON key is the singular "security" even though it holds a list of instruments, so
     * senders must use exactly that name.
     */
    @JsonProperty("security")
    @ApiModelProperty(value = "Список инструментов")
    private List<FondSecurity> securities = new ArrayList<>();

    @JsonProperty("coupon_schedule")
    @ApiModelProperty(value = "Список coupon_schedule")
    private List<CouponSchedule> couponSchedules = new ArrayList<>();

    @JsonProperty("currency")
    @ApiModelProperty(value = "Список валют")
    private List<Currency> currencies = new ArrayList<>();

    /**
     * From here on the Java names end in List while the earlier ones are plurals. Only the JSON
     * keys, not the Java names, define the wire format.
     */
    @JsonProperty("listing")
    @ApiModelProperty(value = "Список режимов торгов")
    private List<IncomeListing> listingList = new ArrayList<>();

    @JsonProperty("nominal")
    @ApiModelProperty(value = "Список nominal")
    private List<Nominal> nominalList = new ArrayList<>();

    @JsonProperty("company")
    @ApiModelProperty(value = "Список компаний эмитентов")
    private List<IssuerCompany> issuerCompanyList = new ArrayList<>();

    @JsonProperty("company_info")
    @ApiModelProperty(value = "Список профилей компаний эмитентов")
    private List<IssuerCompanyInfo> issuerCompanyInfoList = new ArrayList<>();

    @JsonProperty("company_symbols")
    @ApiModelProperty(value = "Список реквизитов компаний эмитентов")
    private List<IssuerCompanySymbols> issuerCompanySymbolsList = new ArrayList<>();

    @JsonProperty("contact")
    @ApiModelProperty(value = "Список контактов компаний эмитентов")
    private List<IssuerContact> issuerContactList = new ArrayList<>();

    public List<FondSecurity> getSecurities() {
        return securities;
    }

    /**
     * The setter stores the given reference rather than copying its items, so a list passed in
     * stays shared with the caller. Passing null here undoes the empty-list default.
     */
    public void setSecurities(List<FondSecurity> securities) {
        this.securities = securities;
    }

    public List<CouponSchedule> getCouponSchedules() {
        return couponSchedules;
    }

    public void setCouponSchedules(List<CouponSchedule> couponSchedules) {
        this.couponSchedules = couponSchedules;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(List<Currency> currencies) {
        this.currencies = currencies;
    }

    /**
     * The getter returns the live list, so a caller that adds to it changes this request's own
     * contents.
     */
    public List<IncomeListing> getListingList() {
        return listingList;
    }

    public void setListingList(List<IncomeListing> listingList) {
        this.listingList = listingList;
    }

    public List<Nominal> getNominalList() {
        return nominalList;
    }

    public void setNominalList(List<Nominal> nominalList) {
        this.nominalList = nominalList;
    }

    public List<IssuerCompany> getIssuerCompanyList() {
        return issuerCompanyList;
    }

    public void setIssuerCompanyList(List<IssuerCompany> issuerCompanyList) {
        this.issuerCompanyList = issuerCompanyList;
    }

    public List<IssuerCompanyInfo> getIssuerCompanyInfoList() {
        return issuerCompanyInfoList;
    }

    public void setIssuerCompanyInfoList(List<IssuerCompanyInfo> issuerCompanyInfoList) {
        this.issuerCompanyInfoList = issuerCompanyInfoList;
    }

    public List<IssuerCompanySymbols> getIssuerCompanySymbolsList() {
        return issuerCompanySymbolsList;
    }

    public void setIssuerCompanySymbolsList(List<IssuerCompanySymbols> issuerCompanySymbolsList) {
        this.issuerCompanySymbolsList = issuerCompanySymbolsList;
    }

    /**
     * Like every getter in this class, this returns the stored list itself rather than a copy.
     */
    public List<IssuerContact> getIssuerContactList() {
        return issuerContactList;
    }

    public void setIssuerContactList(List<IssuerContact> issuerContactList) {
        this.issuerContactList = issuerContactList;
    }
}
