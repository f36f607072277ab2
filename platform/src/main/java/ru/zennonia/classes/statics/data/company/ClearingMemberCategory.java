/*
 * Holds a company's clearing category as text, linked to the company by id. Lombok generates the
 * getters, the setters and a toString that includes the inherited base fields.
 */
package ru.zennonia.classes.statics.data.company;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The clearing category of a company (table CLEARING_MEMBER_CATEGORY, Map_ClearingMemberCategory).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ClearingMemberCategory extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String clearingMemberCategory;
}
