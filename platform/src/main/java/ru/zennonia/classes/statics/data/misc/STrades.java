/*
 * Holds one trade as a flat record of mutable fields: ids, codes, prices, repo terms, commissions,
 * firm and counterparty details, and dates. Lombok generates each getter and setter and a toString
 * that also prints the superclass fields.
 */
package ru.zennonia.classes.statics.data.misc;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A trade of the exchange trades file (table S_TRADES, Map_STrades).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class STrades extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long tradeNum;
    private String operation;
    private String classCode;
    /**
     * The trade date is a plain calendar date, while tradeDateTime is an Instant and tradeTimeMs a
     * separate long, and nothing keeps the three consistent.
     */
    private LocalDate tradeDate;
    private String secCode;
    private BigDecimal accruedint;
    private BigDecimal accruedint2;
    private BigDecimal lowerDiscount;
    private Long orderNum;
    private BigDecimal price;
    private BigDecimal price2;
    private BigDecimal repoRate;
    private BigDecimal repoValue;
    private BigDecimal repo2Value;
    private BigDecimal startDiscount;
    private BigDecimal tsCommission;
    private BigDecimal upperDiscount;
    private BigDecimal value;
    private BigDecimal yield;
    /**
     * The two quantity fields sit side by side, and the class converts neither into the other.
     */
    private BigDecimal qty;
    private BigDecimal qtyPcs;
    private Instant tradeDateTime;
    private Long repoTerm;
    /**
     * These three commissions and tsCommission are stored separately, and no total is computed
     * here.
     */
    private BigDecimal clearingCommission;
    private BigDecimal exchangeCommission;
    private BigDecimal techCenterCommission;
    private String account;
    private String brokerRef;
    private String clientCode;
    private String settleCode;
    private String userId;
    private String exchangeCode;
    private String firmId;
    private String firmName;
    private String cpFirmId;
    private String cpFirmName;
    private String className;
    private String secName;
    private LocalDate settleDate;
    private String settleCurrency;
    private String tradeCurrency;
    private Long tradeTimeMs;
    private String bankAccId;
    private String section;
}
