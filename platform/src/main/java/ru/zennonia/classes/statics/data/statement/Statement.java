/*
 * Holds one statement as mutable fields with Lombok getters, setters and a toString that includes
 * the BusinessObject part; the class has no logic, so callers set every link and status.
 */
package ru.zennonia.classes.statics.data.statement;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A statement between a sender and an addressee (table STATEMENT, Map_Statement).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Statement extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long addresseeId;
    private Long senderId;
    private String statementType;
    private Long securityId;
    private String contract;
    private String comment;
    private Long accountId;
    private String account;
    private String inOutDirection;
    private LocalDate settlementDate;
    /**
     * amount is a BigDecimal, which keeps the exact decimal value and its scale.
     */
    private BigDecimal amount;
    private String operationStatus;
    private Long errorCodeId;
    private Long errorTextId;
    /**
     * inSDfId and outSDfId are boxed Long values, so either may be null when unset.
     */
    private Long inSDfId;
    private Long outSDfId;
    private String inOutSDfType;
    private LocalDate clearingDate;
}
