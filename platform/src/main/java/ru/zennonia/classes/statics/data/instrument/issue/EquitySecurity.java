/*
 * Share data layered on the Security base, adding its own securityId, a share type and a lot size.
 * It declares WithSecuritySymbol, WithInstrumentType and WithWorkflowStatus, so code typed by
 * those interfaces accepts it. Because the class is concrete, their methods are supplied by
 * Security or by the Lombok accessors.
 */
package ru.zennonia.classes.statics.data.instrument.issue;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;
import ru.tordenor.platform.classes.base.interfaces.WithWorkflowStatus;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.statics.data.security.Security;

/**
 * A share (table EQUITY_SECURITY with its SECURITY row, Map_EquitySecurity).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class EquitySecurity extends Security implements WithSecuritySymbol, WithInstrumentType, WithWorkflowStatus {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private String shareType;
    private BigDecimal lotSize;
}
