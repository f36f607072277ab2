package ru.zennonia.classes.statics.data.account;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The opening and closing balance of an account (Map_AccountBalance, kept in the grid only).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class AccountBalance extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String account;
    private Long companyId;
    private BigDecimal openBalanceAmount;
    private BigDecimal closeBalanceAmount;
}
