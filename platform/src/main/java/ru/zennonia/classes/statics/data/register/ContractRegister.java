/*
 * Holds one contract line for a company (name, number, document type, issue details, validity
 * range, close date and comment) with Lombok getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.register;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of contracts (table CONTRACT_REGISTER, Map_ContractRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ContractRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String name;
    private String number;
    private LocalDate issueDate;
    private String companyFullName;
    private Long companyId;
    private String documentType;
    private String issuePlace;
    private String issuer;
    private String issuerCode;
    private String place;
    private LocalDate validFromDate;
    private LocalDate validToDate;
    /**
     * The close date is separate from the validity end date, so a contract can carry both, either
     * or neither.
     */
    private LocalDate closeDate;
    private String comment;
}
