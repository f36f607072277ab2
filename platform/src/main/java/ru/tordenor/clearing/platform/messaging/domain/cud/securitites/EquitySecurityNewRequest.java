/*
 * A mutable bean with a share's symbol, its short and full names (also in English), ISIN, share
 * type, BigDecimal lot size, issuer id, workflow status and instrument type. The class declares no
 * methods, so any abstract methods of WithInstrumentType and WithSecuritySymbol are met by the
 * Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Payload of a NEW share.
 */
@Getter
@Setter
public class EquitySecurityNewRequest implements Serializable, WithInstrumentType, WithSecuritySymbol {

    private static final long serialVersionUID = 1L;

    private String securitySymbol;
    private String shortName;
    private String fullName;
    private String isin;
    private String shareType;
    private BigDecimal lotSize;
    private Long issuerId;
    private String shortNameEng;
    private String fullNameEng;
    private String workflowStatus;
    private String instrumentType;
}
