/*
 * Holds one depo balance line (company and session ids, setHouseName, number, depo code, security
 * symbol and quantity) as mutable fields with Lombok accessors.
 */
package ru.zennonia.classes.statics.data.register;

import java.math.BigDecimal;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of depo balances (table DEPO_BALANCE_REGISTER, Map_DepoBalanceRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DepoBalanceRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private Long sessionId;
    /**
     * Lombok names this field's accessors getSetHouseName and setSetHouseName.
     */
    private String setHouseName;
    private String number;
    private String depoCode;
    private BigDecimal quantity;
    private String securitySymbol;
}
