/*
 * Holds one contact of a company as a company id plus a contact type and value, with Lombok
 * getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.profile;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A contact of a company (table CONTACT, Map_Contact).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Contact extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String contactType;
    private String contactValue;
}
