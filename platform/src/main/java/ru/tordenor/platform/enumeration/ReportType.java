package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Report message types sent to the gateway; the keys equal the gateway request types.
 * <p>
 * Keys: PFX64=PFX64, PFX65=PFX65, REPORT_KS_TMP=REPORT_KS_TMP, REPORT_KS_FINAL=REPORT_KS_FINAL.
 */
public enum ReportType implements IEnumKey {
    PFX64("PFX64"),
    PFX65("PFX65"),
    REPORT_KS_TMP("REPORT_KS_TMP"),
    REPORT_KS_FINAL("REPORT_KS_FINAL");

    private final String key;

    ReportType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
