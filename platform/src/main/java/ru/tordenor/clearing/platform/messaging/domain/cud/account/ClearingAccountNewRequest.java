/*
 * Payload for a new clearing account of a company: company id, account number, status and clearing
 * account type, held as plain values with Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * New clearing account of a company.
 */
@Getter
@Setter
public class ClearingAccountNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String account;
    private String status;
    private String clearingAccountType;
}
