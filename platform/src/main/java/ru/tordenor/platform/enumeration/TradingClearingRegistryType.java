package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Types of trading clearing registry; the key is the letter after the underscore.
 * <p>
 * Keys: Owner_A=A, Client_B=B, Trustee_C=C, TrusteeManager_D=D, Issuer_E=E, DepoBond_H=H, DepoOfTrustedBond_N=N, DepoOfTrustedShares_S=S, DepoOfShares_T=T, ToThePlacementOrRedeem_Z=Z.
 */
public enum TradingClearingRegistryType implements IEnumKey {
    Owner_A("A"),
    Client_B("B"),
    Trustee_C("C"),
    TrusteeManager_D("D"),
    Issuer_E("E"),
    DepoBond_H("H"),
    DepoOfTrustedBond_N("N"),
    DepoOfTrustedShares_S("S"),
    DepoOfShares_T("T"),
    ToThePlacementOrRedeem_Z("Z");

    private final String key;

    TradingClearingRegistryType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
