/*
 * One account to open, tied to its SDF record by sdfId and to a company by companyId, with the
 * account number and type as strings.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One account to open for an SDF-01 record.
 */
@Getter
@Setter
public class AccountSdfRequestPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sdfId;
    private String account;
    private String accountType;
    private Long companyId;
}
