package ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Closing of the accounts of a company by a termination document.
 */
@Getter
@Setter
public class AccountTerminationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private Long terminationDocumentId;
}
