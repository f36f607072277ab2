package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;

/**
 * A company with its info and parts as the gateway sends it; uuid is the company id at the exchange.
 */
@Getter
@Setter
public class CompanyGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private CompanyNewRequest company;
    private CompanyInfoUpdateRequest companyInfo;
    private List<CompanySymbolNewRequest> companySymbols;
    private List<ContactNewRequest> contacts;
    private List<ProfileDocumentNewRequest> profileDocuments;
    private List<ClearingMemberCategoryNewRequest> categories;
    private List<ClientCodeNewRequest> clientCodes;
}
