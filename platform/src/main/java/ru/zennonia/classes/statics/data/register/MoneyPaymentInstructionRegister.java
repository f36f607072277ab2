/*
 * Holds one money payment instruction line: the credit leg's account, amount and currency, the
 * debit leg's account, sender and addressee strings, and a clearing date. Lombok generates
 * getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.register;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of money payment instructions (table MONEY_PAYMENT_INSTRUCTION_REGISTER, Map_MoneyPaymentInstructionRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class MoneyPaymentInstructionRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String creditLegAccount;
    private BigDecimal creditLegAmount;
    private String creditLegCurrencyCode;
    /**
     * The debit leg has only an account, since amount and currency are held only for the credit
     * leg.
     */
    private String debitLegAccount;
    private String sender;
    private String addressee;
    private LocalDate clearingDate;
}
