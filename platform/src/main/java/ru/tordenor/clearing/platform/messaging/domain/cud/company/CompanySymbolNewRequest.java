package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW company symbol (type and value).
 */
@Getter
@Setter
public class CompanySymbolNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Public as well: 005_company reads the field directly. */
    public Long companyId;
    private String companySymbol;
    private String companySymbolValue;
}
