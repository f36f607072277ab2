/*
 * Converts inbound issuer listing objects into the same company create and update messages used
 * for other companies: the company itself, its info, its symbols and its contacts, each built
 * fresh per call with no shared state. It differs from the company adapter in taking the workflow
 * status and country code from the input and in adding English names. It sets no trading,
 * clearing, registration or initiator codes.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerCompany;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerCompanyInfo;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerCompanySymbols;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.IssuerContact;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.platform.enumeration.CompanySymbol;

@Service
public class IssuerCompanyRequestAdapter {
    public CompanyNewRequest toCompanyRequest(IssuerCompany issuerCompany) {
        var companyNewRequest = new CompanyNewRequest();
        companyNewRequest.setShortName(issuerCompany.getShortName());
        companyNewRequest.setFullName(issuerCompany.getFullName());
        companyNewRequest.setWorkflowStatus(issuerCompany.getWorkflowStatus());
        // The issuer's id becomes the value of a UUID symbol, so the id must be non-null or
        // toString throws NullPointerException.
        companyNewRequest.setCompanySymbol(CompanySymbol.UUID.getKey());
        companyNewRequest.setCompanySymbolValue(issuerCompany.getId().toString());

        return companyNewRequest;
    }

    /**
     * Professional sign is not copied here; country code, legal kind, organization type, residence
     * and both English names are passed through.
     */
    public CompanyInfoUpdateRequest toCompanyInfoRequest(IssuerCompanyInfo issuerCompanyInfo) {
        var companyInfoUpdateRequest = new CompanyInfoUpdateRequest();
        companyInfoUpdateRequest.setCountryCode(issuerCompanyInfo.getCountryCode());
        companyInfoUpdateRequest.setLegalKind(issuerCompanyInfo.getLegalKind());
        companyInfoUpdateRequest.setOrganizationType(issuerCompanyInfo.getOrganizationType());
        companyInfoUpdateRequest.setResidence(issuerCompanyInfo.getResidence());
        companyInfoUpdateRequest.setShortNameEng(issuerCompanyInfo.getShortNameEng());
        companyInfoUpdateRequest.setFullNameEng(issuerCompanyInfo.getFullNameEng());
        return companyInfoUpdateRequest;
    }

    /**
     * Symbol kind and value pass through as given.
     */
    public CompanySymbolNewRequest toCompanySymbolRequest(IssuerCompanySymbols issuerCompanySymbols) {
        var companySymbolNewRequest = new CompanySymbolNewRequest();
        companySymbolNewRequest.setCompanySymbol(issuerCompanySymbols.getCompanySymbol());
        companySymbolNewRequest.setCompanySymbolValue(issuerCompanySymbols.getCompanySymbolValue());
        return companySymbolNewRequest;
    }

    /**
     * Copies type and value unchanged, one request per contact.
     */
    public ContactNewRequest toContactRequest(IssuerContact issuerContact) {
        var contactNewRequest = new ContactNewRequest();
        contactNewRequest.setContactType(issuerContact.getContactType());
        contactNewRequest.setContactValue(issuerContact.getContactValue());

        return contactNewRequest;
    }
}
