package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Identifiers and attributes of a company; every key equals its constant name.
 * <p>
 * Keys: OCVD=OCVD, CPP=CPP, OCPO=OCPO, OGRN=OGRN, INN=INN, BIC=BIC, CIO=CIO, UUID=UUID, TRDC=TRDC, CLRC=CLRC, INTC=INTC, RGRC=RGRC, LICB=LICB, LICR=LICR, LICD=LICD, LICT=LICT, LICC=LICC, LICF=LICF.
 */
public enum CompanySymbol implements IEnumKey {
    OCVD("OCVD"),
    CPP("CPP"),
    OCPO("OCPO"),
    OGRN("OGRN"),
    INN("INN"),
    BIC("BIC"),
    CIO("CIO"),
    UUID("UUID"),
    TRDC("TRDC"),
    CLRC("CLRC"),
    INTC("INTC"),
    RGRC("RGRC"),
    LICB("LICB"),
    LICR("LICR"),
    LICD("LICD"),
    LICT("LICT"),
    LICC("LICC"),
    LICF("LICF");

    private final String key;

    CompanySymbol(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
