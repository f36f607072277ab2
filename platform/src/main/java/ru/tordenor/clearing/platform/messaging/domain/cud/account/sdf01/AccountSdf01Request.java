/*
 * Payload listing the accounts to open for an SDF-01 group, carrying the ids of both the SDF-01
 * and the SDF-02 grouping alongside the account parts.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Accounts to open for an SDF-01 group.
 */
@Getter
@Setter
public class AccountSdf01Request implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupingSdf01Id;
    private Long groupingSdf02Id;
    private List<AccountSdfRequestPart> accounts;
}
