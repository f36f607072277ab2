package ru.tordenor.clearing.platform.messaging.domain.cud.balance;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Balance change of a company's account after a deposit execution.
 */
@Getter
@Setter
public class AccountBalanceClearingRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private BigDecimal firstLegAmount;
}
