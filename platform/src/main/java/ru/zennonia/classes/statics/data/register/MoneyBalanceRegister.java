/*
 * Holds one money balance line for a company in a session: setHouseName, number, currency,
 * account, info account, name, inn, and the remainder, blocked and unblocked sums. Lombok supplies
 * the accessors.
 */
package ru.zennonia.classes.statics.data.register;

import java.math.BigDecimal;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of money balances (table MONEY_BALANCE_REGISTER, Map_MoneyBalanceRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class MoneyBalanceRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String setHouseName;
    private String number;
    private String currencyCode;
    private Long companyId;
    private String account;
    /**
     * The remainder, blocked and unblocked sums are stored independently, and no rule here makes
     * them add up.
     */
    private BigDecimal remainderSum;
    private String infoAccount;
    private String companyFullName;
    private String inn;
    private Long sessionId;
    private BigDecimal blockedSum;
    private BigDecimal unblockedSum;
}
