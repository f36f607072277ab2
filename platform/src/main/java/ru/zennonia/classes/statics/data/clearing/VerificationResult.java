/*
 * Records one check of an account's sums: the incoming sum, the internal and external outgoing
 * sums and a difference, tied to a generation by its id and status. Every amount is a BigDecimal,
 * so it keeps exact decimal scale. Lombok supplies the accessors.
 */
package ru.zennonia.classes.statics.data.clearing;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A result of checking an account's sums (table VERIFICATION_RESULT, Map_VerificationResult).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class VerificationResult extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String clearingCode;
    private Long accountId;
    private BigDecimal inSum;
    private BigDecimal outIntSum;
    private BigDecimal outExtSum;
    private BigDecimal diffSum;
    private Long generationId;
    private String generationStatus;
    private String resultStatus;
}
