/*
 * Payload with one symbol value to attach to the account whose id is accountId; a plain
 * serializable holder with Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * New symbol of an account.
 */
@Getter
@Setter
public class AccountSymbolsNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long accountId;
    private String accountSymbolValue;
}
