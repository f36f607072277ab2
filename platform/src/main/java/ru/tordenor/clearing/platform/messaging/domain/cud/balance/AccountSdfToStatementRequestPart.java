package ru.tordenor.clearing.platform.messaging.domain.cud.balance;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Result of opening the account of one SDF record: no error code on success.
 */
@Getter
@Setter
public class AccountSdfToStatementRequestPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sdfId;
    private Long errorCode;
    private String errorText;
}
