/*
 * Holds one liabilities line for a company in a session: validity range, name, inn, segment,
 * registry code, account, status, currency, summed liabilities and settlement date. Lombok
 * supplies the accessors.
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
 * A line of the register of liabilities (table LIABILITIES_REGISTER, Map_LiabilitiesRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class LiabilitiesRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long sessionId;
    private LocalDate validFromDate;
    /**
     * The validity end date is not checked against its start date.
     */
    private LocalDate validToDate;
    private Long companyId;
    private String companyFullName;
    private String inn;
    private String segment;
    private String registryCode;
    private String account;
    private String registryStatus;
    private String currency;
    /**
     * The sum is stored, not computed here, and nothing ties it to other lines.
     */
    private BigDecimal sumLiabilities;
    private LocalDate settlementDate;
}
