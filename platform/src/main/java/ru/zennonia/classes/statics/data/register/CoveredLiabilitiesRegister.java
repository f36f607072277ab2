/*
 * Holds one line of covered liabilities with the same fields as the admitted-liabilities line:
 * company, session, security, clearing code, account, amount and clearing date. Lombok supplies
 * the accessors.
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
 * A line of the register of covered liabilities (table COVERED_LIABILITIES_REGISTER, Map_CoveredLiabilitiesRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CoveredLiabilitiesRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String companyFullName;
    private Long sessionId;
    private String securitySymbol;
    private String securityFullName;
    private Long companyId;
    private String clearingCode;
    private String account;
    /**
     * The class is separate from the admitted-liabilities class although identical in shape, so a
     * change to one does not reach the other.
     */
    private BigDecimal amount;
    private LocalDate clearingDate;
}
