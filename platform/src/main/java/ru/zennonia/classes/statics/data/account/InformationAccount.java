/*
 * Links an account to a clearing account, both by id, for one company. Lombok generates the
 * accessors and a toString that prints the base fields as well.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * An information account (table INFORMATION_ACCOUNT, Map_InformationAccount).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class InformationAccount extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long accountId;
    private Long clearingAccountId;
    private Long companyId;
}
