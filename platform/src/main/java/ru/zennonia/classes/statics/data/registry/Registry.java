package ru.zennonia.classes.statics.data.registry;

import java.math.BigDecimal;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A registry line: an obligation or a balance on an account (table REGISTRY, Map_Registry).
 */
@Getter
@Setter
@ToString(callSuper = true)
@FieldNameConstants
public class Registry extends BusinessObject implements Cloneable {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String tradingCode;
    private String clearingCode;
    private String shortName;
    private String fullName;
    private Long accountId;
    private String accountType;
    private String account;
    private String registryDesignation;
    private String registryInstrumentType;
    private String registryCapacity;
    private String registryUnit;
    private String registryCode;
    private Long tradingClearingRegistryId;
    private String tradingClearingRegistry;
    private String registryStatus;
    private Long securityId;
    private String securitySymbol;
    private BigDecimal balance;
    private BigDecimal openBalance;
    private BigDecimal closeBalance;
    private BigDecimal credit;
    private BigDecimal debit;
    private BigDecimal settledCredit;
    private BigDecimal settledDebit;
    private BigDecimal checkBalance;
    private BigDecimal diffBalance;
    private BigDecimal planBalance;
    private String balanceDimension;
    private LocalDate settlementDate;
    private String settlementCode;
    private LocalDate tradingDate;
    private LocalDate clearingDate;
    private LocalDate refundDate;
    private LocalDate valueDate;
    private BigDecimal price;
    private String contract;
    private Long counterPartyId;
    private String comment;
    private Long parentId;
    private Long groupId;
    private Long sessionId;
    private String sessionType;
    private Long paymentId;
    /** Section key; not a column of REGISTRY. */
    private String section;

    /** Field names of the inherited members, beside those lombok generates. */
    public static final class Fields {
        public static final String updated = "updated";
    }

    /**
     * Shallow copy of every field but the id: the callers insert the copy as a new registry (a B, F, D or L/C one).
     */
    @Override
    public Registry clone() {
        try {
            Registry copy = (Registry) super.clone();
            copy.setId(null);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
