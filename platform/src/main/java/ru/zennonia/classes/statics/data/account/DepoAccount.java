/*
 * Marks an account, referenced by id, as a depository account of a given type for a company.
 * Lombok generates the accessors and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A depository account (table DEPO_ACCOUNT, Map_DepoAccount).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DepoAccount extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long accountId;
    private String depoAccountType;
    private Long companyId;
}
