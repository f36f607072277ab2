/*
 * Carries one row of liabilities and claims in assets for a company account as mutable fields.
 * Lombok supplies getters, setters and a toString that includes the superclass output. No logic
 * here joins or checks the values.
 */
package ru.zennonia.classes.statics.data.liabilities;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * What a company owes (liabilities) and is owed (claims) in assets on a settlement date, from a deposit execution (Map_LiabilitiesClaimsAssets).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class LiabilitiesClaimsAssets extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private Long accountId;
    private String accountType;
    private String account;
    private String currency;
    private String tradingCode;
    private String clearingCode;
    private String shortName;
    private String fullName;
    private String contract;
    private Long securityId;
    private BigDecimal price;
    /**
     * Liabilities and claims are two separate quantities and nothing here nets them, so a row with
     * 10 owed and 4 due keeps 10 and 4.
     */
    private BigDecimal liabilitiesQuantity;
    private BigDecimal claimsQuantity;
    private LocalDate tradingDate;
    private LocalDate settlementDate;
    private LocalDate refundDate;
    private LocalDate clearingDate;
    private Long liabilitiesClaimsMoneyId;
    private Long paymentId;
}
