/*
 * Ties a company's client code to a trading clearing registry and to three accounts by id: money,
 * depo and currency. Lombok generates the accessors and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A client code of a company (table CLIENT_CODE, Map_ClientCode).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ClientCode extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String code;
    private Long tradingClearingRegistryId;
    private Long moneyAccountId;
    private Long depoAccountId;
    private Long currencyAccountId;
    private String status;
}
