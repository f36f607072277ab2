/*
 * Holds one execution between a seller and a buyer on a trading date: execution id and time,
 * security id, each side's codes, registers and accounts, and the amount, quantity and clearing
 * date. Lombok supplies the accessors.
 */
package ru.zennonia.classes.statics.data.register;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of executions (table EXECUTION_REGISTER, Map_ExecutionRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ExecutionRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private LocalDate tradingDate;
    private Long exchangeExecutionId;
    private Instant exchangeExecutionTime;
    private Long securityId;
    /**
     * Seller and buyer each have five fields in the same order: id, clearing code, register, money
     * account and depo account.
     */
    private Long sellerId;
    private String sellerClearingCode;
    private String sellerTradingClearingRegister;
    private String sellerMoneyAccount;
    private String sellerDepoAccount;
    private Long buyerId;
    private String buyerClearingCode;
    private String buyerTradingClearingRegister;
    private String buyerMoneyAccount;
    private String buyerDepoAccount;
    private BigDecimal amount;
    private BigDecimal quantity;
    private LocalDate clearingDate;
}
