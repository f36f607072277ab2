/*
 * Holds the fields of a new money market security as a mutable, serializable bean; Lombok
 * generates a getter and setter for every field, and no field has a default or a check, so any of
 * them may be null.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Payload of a NEW money market security (deposit).
 */
@Getter
@Setter
public class MoneyMarketSecurityNewRequest implements Serializable, WithInstrumentType, WithSecuritySymbol {

    /**
     * Fixed version id for Java serialization; changing it makes streams written with the old id
     * fail to read with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String securitySymbol;
    private String shortName;
    private String fullName;
    private String isin;
    private String instrumentType;
    private String termType;
    private LocalDate startDate;
    private LocalDate endDate;
    private BigDecimal nominalValue;
    private String nominalCurrency;
    private String convention;
    private BigDecimal lotSize;
    private String description;
    private Long issuerId;
    private String shortNameEng;
    private String fullNameEng;
    private String clearingOrganization;
    private String workflowStatus;
}
