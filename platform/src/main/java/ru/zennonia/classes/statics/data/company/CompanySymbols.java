/*
 * Pairs a symbol name with its value for a company referenced by id. Lombok generates the
 * accessors and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.company;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A symbol of a company (table COMPANY_SYMBOLS, Map_CompanySymbols).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CompanySymbols extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String companySymbol;
    private String companySymbolValue;
}
