/*
 * Turns inbound company request objects into outbound create and update messages: each method
 * builds a fresh request, copies the fields it needs and returns it. Only the client conversion
 * reads shared state. It queries the account map fetched once in the constructor to turn account
 * numbers into ids. A failed or empty lookup is only logged, so the conversion still returns a
 * request.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Client;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Company;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompanyClearingCategory;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompanyInfo;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompanySymbols;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.Contact;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.ProfileDocument;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class CompanyRequestAdapter {
    /**
     * Made with getClass(), so a subclass logs under its own class name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected final Imdg<Account> accountMap;

    @Autowired
    public CompanyRequestAdapter(ImdgProvider imdgProvider) {
        // The account map is fetched once, by the name Map_Account, and every later account search
        // in this bean goes through this one handle.
        this.accountMap = imdgProvider.getImdg("Map_Account", Account.class);
    }

    /**
     * Names and the trading, clearing, registration and initiator codes are copied as given. The
     * symbol kind is set to UUID with the company id as its value, and the workflow status is
     * forced to Active. A null id makes toString throw NullPointerException.
     */
    public CompanyNewRequest toCompanyRequest(Company company) {
        var companyNewRequest = new CompanyNewRequest();
        companyNewRequest.setShortName(company.getShortName());
        companyNewRequest.setFullName(company.getFullName());
        companyNewRequest.setCompanySymbol(CompanySymbol.UUID.getKey());
        companyNewRequest.setCompanySymbolValue(company.getId().toString());
        companyNewRequest.setTradingCode(company.getTradingCode());
        companyNewRequest.setClearingCode(company.getClearingCode());
        companyNewRequest.setRegistrationCode(company.getRegistrationCode());
        companyNewRequest.setInitiatorCode(company.getInitiatorCode());
        companyNewRequest.setWorkflowStatus(WorkflowStatus.Active.getKey());

        return companyNewRequest;
    }

    public CompanyInfoUpdateRequest toCompanyInfoRequest(CompanyInfo companyInfo) {
        var companyInfoUpdateRequest = new CompanyInfoUpdateRequest();
        // The country is fixed to RUS rather than read from CompanyInfo; the issuer adapter takes
        // it from the input instead.
        companyInfoUpdateRequest.setCountryCode("RUS");
        companyInfoUpdateRequest.setProfessionalSign(companyInfo.getProfessionalSign());
        companyInfoUpdateRequest.setLegalKind(companyInfo.getLegalKind());
        companyInfoUpdateRequest.setOrganizationType(companyInfo.getOrganizationType());
        companyInfoUpdateRequest.setResidence(companyInfo.getResidence());

        return companyInfoUpdateRequest;
    }


    /**
     * Symbol kind and value pass through unchanged, one request per symbol.
     */
    public CompanySymbolNewRequest toCompanySymbolsRequest(CompanySymbols companySymbols) {
        var companySymbolNewRequest = new CompanySymbolNewRequest();
        companySymbolNewRequest.setCompanySymbol(companySymbols.getCompanySymbol());
        companySymbolNewRequest.setCompanySymbolValue(companySymbols.getCompanySymbolValue());
        return companySymbolNewRequest;
    }

    public ContactNewRequest toContactRequest(Contact contact) {
        var contactNewRequest = new ContactNewRequest();
        contactNewRequest.setContactType(contact.getContactType());
        contactNewRequest.setContactValue(contact.getContactValue());
        return contactNewRequest;
    }

    /**
     * All six document fields, dates and link included, are copied without conversion.
     */
    public ProfileDocumentNewRequest toProfileDocumentRequest(ProfileDocument profileDocument) {
        var profileDocumentNewRequest = new ProfileDocumentNewRequest();
        profileDocumentNewRequest.setDocumentType(profileDocument.getDocumentType());
        profileDocumentNewRequest.setIssueDate(profileDocument.getIssueDate());
        profileDocumentNewRequest.setIssuer(profileDocument.getIssuer());
        profileDocumentNewRequest.setNumber(profileDocument.getNumber());
        profileDocumentNewRequest.setValidToDate(profileDocument.getValidToDate());
        profileDocumentNewRequest.setLink(profileDocument.getLink());
        return profileDocumentNewRequest;
    }

    /**
     * Looks up the money and depo account numbers, writes each found id back onto the given
     * Client, then builds the request from the Client's code and its two id fields. A null number
     * skips its lookup. A miss or an exception is only logged, so the Client keeps the id it
     * already had, possibly null.
     */
    public ClientCodeNewRequest toClientRequest(Client client) {
        if (client.getMoneyAccount() != null) {
            try {
                // A depo account with the same number is no money account, so it is left out here.
                var pb = accountMap.predicateBuilder();
                // Dtrn accounts are excluded along with Depo ones, so only an account of neither
                // type can match the number.
                var mAccount = accountMap.getSingleObjectByPredicate(pb.and(pb.equals("account", client.getMoneyAccount()),
                        pb.not(pb.in("accountType", AccountType.Depo.getKey(), AccountType.Dtrn.getKey()))));
                if (mAccount == null) {
                    log.warn("Money account \"{}\" not found", client.getMoneyAccount());
                } else {
                    log.debug("Money account \"{}\" found with id={}", client.getMoneyAccount(), mAccount.getId());
                    client.setMoneyAccountId(mAccount.getId());
                }
            } catch (Exception e) {
                // Any query exception is swallowed after logging its stack trace, so the depo
                // lookup below still runs.
                log.warn("Error happened when search money account \"{}\": {}", client.getMoneyAccount(), ExceptionUtils.getStackTrace(e));
            }
        }

        if (client.getDepoAccount() != null) {
            try {
                // This search asks for type Depo exactly, so a Dtrn account with the same number
                // is not found here. Map.of rejects null values, so the null check above is
                // needed.
                var dAccount = accountMap.getSingleObjectByFieldValues(Map.of("accountType", AccountType.Depo.getKey(), "account", client.getDepoAccount()));
                if (dAccount == null) {
                    log.warn("Depo account \"{}\" not found", client.getDepoAccount());
                } else {
                    log.debug("Depo account \"{}\" found with id={}", client.getDepoAccount(), dAccount.getId());
                    client.setDepoAccountId(dAccount.getId());
                }
            } catch (Exception e) {
                log.warn("Error happened when search depo account \"{}\": {}", client.getDepoAccount(), ExceptionUtils.getStackTrace(e));
            }
        }

        var clientCodeNewRequest = new ClientCodeNewRequest();
        clientCodeNewRequest.setCode(client.getClientCode());
        // Read back from the Client rather than from the lookup, so an id the caller set
        // beforehand survives when nothing is found.
        clientCodeNewRequest.setMoneyAccountId(client.getMoneyAccountId());
        clientCodeNewRequest.setDepoAccountId(client.getDepoAccountId());

        return clientCodeNewRequest;
    }

    public ClearingMemberCategoryNewRequest toCategoryRequest(CompanyClearingCategory companyClearingCategory) {
        var categoryNewRequest = new ClearingMemberCategoryNewRequest();
        // Only the category is set on the new request.
        categoryNewRequest.setClearingMemberCategory(companyClearingCategory.getCategory());
        return categoryNewRequest;
    }
}
