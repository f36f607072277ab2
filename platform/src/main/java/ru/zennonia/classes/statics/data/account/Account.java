/*
 * Holds one account's data for the data grid, with no logic of its own. Lombok generates its
 * getters and setters, and a toString that also prints the inherited base fields.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * An account of a company (table ACCOUNT, Map_Account).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Account extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String account;
    private String accountType;
    private Long relationId;
    private String currency;
    private String status;
    private String processingSign;
    private Long companyId;
}
