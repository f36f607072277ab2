/*
 * Top-level request that carries participant data as seven lists under separate JSON keys:
 * companies, company profiles, clearing categories, company symbols, contacts, profile documents
 * and clients. It extends CommonRequest, so the id, type, datetime and section header and its
 * validate method are inherited. Each list starts as an empty ArrayList, so a missing JSON key
 * leaves an empty list rather than null. A setter replaces the list instance outright. Client
 * entries reference companies by UUID through company_id; nothing in this class checks that link.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;

/**
 * JSON keys come from the field annotations. Some accessors are named without the member prefix
 * that their fields use.
 */
public class CompaniesRequest extends CommonRequest {
    @JsonProperty("company")
    @ApiModelProperty("Список компаний")
    private List<Company> companyList = new ArrayList<>();

    @JsonProperty("company_info")
    @ApiModelProperty("Список профилей участников")
    private List<CompanyInfo> companyInfoList = new ArrayList<>();

    @JsonProperty("company_clearing_category")
    @ApiModelProperty("Список категорий участников клиринга")
    private List<CompanyClearingCategory> companyClearingCategoryList = new ArrayList<>();

    /**
     * Bound from company_symbols, while its accessors keep the member prefix in their names.
     */
    @JsonProperty("company_symbols")
    @ApiModelProperty("Список реквизитов участников")
    private List<CompanySymbols> memberCompanySymbolsList = new ArrayList<>();

    @JsonProperty("contact")
    @ApiModelProperty("Список контактов участников")
    private List<Contact> contactList = new ArrayList<>();

    /**
     * Its accessors drop the member prefix and are named getProfileDocumentList and
     * setProfileDocumentList.
     */
    @JsonProperty("profile_document")
    @ApiModelProperty("Список документов участников")
    private List<ProfileDocument> memberProfileDocumentList = new ArrayList<>();

    /**
     * Its accessors drop the member prefix and are named getClientList and setClientList.
     */
    @JsonProperty("client")
    @ApiModelProperty("Список клиентов участников")
    private List<Client> memberClientList = new ArrayList<>();

    public List<Company> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<Company> companyList) {
        this.companyList = companyList;
    }

    public List<CompanyInfo> getCompanyInfoList() {
        return companyInfoList;
    }

    public void setCompanyInfoList(List<CompanyInfo> companyInfoList) {
        this.companyInfoList = companyInfoList;
    }

    public List<CompanyClearingCategory> getCompanyClearingCategoryList() {
        return companyClearingCategoryList;
    }

    public void setCompanyClearingCategoryList(List<CompanyClearingCategory> companyClearingCategoryList) {
        this.companyClearingCategoryList = companyClearingCategoryList;
    }

    public List<CompanySymbols> getMemberCompanySymbolsList() {
        return memberCompanySymbolsList;
    }

    public void setMemberCompanySymbolsList(List<CompanySymbols> memberCompanySymbolsList) {
        this.memberCompanySymbolsList = memberCompanySymbolsList;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public List<ProfileDocument> getProfileDocumentList() {
        return memberProfileDocumentList;
    }

    public void setProfileDocumentList(List<ProfileDocument> memberProfileDocumentList) {
        this.memberProfileDocumentList = memberProfileDocumentList;
    }

    public List<Client> getClientList() {
        return memberClientList;
    }

    public void setClientList(List<Client> memberClientList) {
        this.memberClientList = memberClientList;
    }
}
