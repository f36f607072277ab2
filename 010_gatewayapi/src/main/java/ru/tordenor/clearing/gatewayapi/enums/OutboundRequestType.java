/*
 * Request types, each with a string key spelled exactly like its constant name. getKey exposes
 * that key to the IEnumKey helpers.
 */
package ru.tordenor.clearing.gatewayapi.enums;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

public enum OutboundRequestType implements IEnumKey {
    ASSET_OPERATION("ASSET_OPERATION"),

    ON_DEMAND("ON_DEMAND"),
    FILL_LIMITS("FILL_LIMITS"),
    MEMBER_ON_DEMAND("MEMBER_ON_DEMAND"),

    PFX64("PFX64"),
    PFX65("PFX65"),

    REPORT_KS_TMP("REPORT_KS_TMP"),
    REPORT_KS_FINAL("REPORT_KS_FINAL"),

    MEMBER_RESPONSE_TKR("MEMBER_RESPONSE_TKR"),
    ;

    private final String key;

    OutboundRequestType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Adds no behaviour of its own and delegates to the interface default.
     */
    @Override
    public boolean equalsByKey(String key) {
        return IEnumKey.super.equalsByKey(key);
    }

}
