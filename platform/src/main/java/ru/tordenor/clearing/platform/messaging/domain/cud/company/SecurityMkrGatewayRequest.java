package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An issuer company of the money market with its info, symbols and contacts as the gateway sends it.
 */
@Getter
@Setter
public class SecurityMkrGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private CompanyNewRequest companyNewRequest;
    private CompanyInfoUpdateRequest companyInfoUpdateRequest;
    private List<CompanySymbolNewRequest> companySymbolNewRequests;
    private List<ContactNewRequest> contactNewRequests;
}
