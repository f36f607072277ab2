/*
 * Links a symbol value to an account by the account's id. Lombok generates the accessors and a
 * toString that includes the base fields. Through @FieldNameConstants it also generates a nested
 * Fields class whose String constants hold each field's name.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A symbol of an account (table ACCOUNT_SYMBOLS, Map_AccountSymbols).
 */
@Getter
@Setter
@ToString(callSuper = true)
@FieldNameConstants
public class AccountSymbols extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long accountId;
    private String accountSymbolValue;
}
