/*
 * Has the fields of ListingNewRequest plus id, which picks the listing. It implements WithId,
 * which the NEW payload does not, and minStep and precision are BigDecimals held as they are set.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Payload of an UPDATE of a listing.
 */
@Getter
@Setter
public class ListingUpdateRequest implements Serializable, WithId {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long securityId;
    private String market;
    private BigDecimal lotSize;
    private String tradingCurrency;
    private String workflowStatus;
    private String symbolCode;
    private String symbolName;
    private BigDecimal minStep;
    private BigDecimal precision;
}
