/*
 * Holds one depo payment instruction line (company and session ids, registry type and value,
 * cbCode, quantity and direction) with Lombok getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.register;

import java.math.BigDecimal;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of depo payment instructions (table DEPO_PAYMENT_INSTRUCTION_REGISTER, Map_DepoPaymentInstructionRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DepoPaymentInstructionRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String tradingClearingRegistryType;
    private String tradingClearingRegistry;
    private String cbCode;
    private BigDecimal quantity;
    /**
     * The direction is a nullable Long rather than an enum, so any number or null is accepted.
     */
    private Long direction;
    private Long sessionId;
}
