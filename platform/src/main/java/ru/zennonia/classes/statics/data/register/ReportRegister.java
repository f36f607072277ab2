/*
 * Holds one report line (company name, clearing code, session id, name, comment, quantity and
 * clearing date) as mutable fields with Lombok-generated accessors and toString.
 */
package ru.zennonia.classes.statics.data.register;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the register of reports (table REPORT_REGISTER, Map_ReportRegister).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ReportRegister extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String companyFullName;
    private String clearingCode;
    private Long sessionId;
    private String comment;
    private String name;
    /**
     * The quantity is a nullable Long, so null and zero are distinct values.
     */
    private Long quantity;
    private LocalDate clearingDate;
}
