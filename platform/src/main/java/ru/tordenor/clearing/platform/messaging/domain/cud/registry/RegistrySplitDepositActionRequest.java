/*
 * Names the registry by id and carries the outbound BigDecimal amount, a refund date, contract,
 * direction and comment. Direction is free text, and nothing here checks the amount or the date.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a split of a deposit registry.
 */
@Getter
@Setter
public class RegistrySplitDepositActionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private BigDecimal outboundAmount;
    private LocalDate refundDate;
    private String contract;
    private String direction;
    private String comment;
}
