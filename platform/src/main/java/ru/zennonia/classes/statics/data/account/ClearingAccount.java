/*
 * Marks an account, referenced by id, as a clearing account of a given type for a company. Lombok
 * generates the accessors and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A clearing account (table CLEARING_ACCOUNT, Map_ClearingAccount).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ClearingAccount extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long accountId;
    private String clearingAccountType;
    private Long companyId;
}
