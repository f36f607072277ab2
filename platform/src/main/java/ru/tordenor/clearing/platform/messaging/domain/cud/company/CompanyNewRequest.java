package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW company with one company symbol and its initial status; the codes come from the
 * gateway.
 */
@Getter
@Setter
public class CompanyNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String shortName;
    private String fullName;
    private String companySymbol;
    private String companySymbolValue;
    private String workflowStatus;
    private String tradingCode;
    private String clearingCode;
    private String registrationCode;
    private String initiatorCode;
}
