package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Report parts sent to the gateway; the key (the constant name in lower case) starts the report file name.
 * <p>
 * Keys: KS_BR_PFX64_INFTYPE_1=ks_br_pfx64_inftype_1, KS_BR_PFX64_INFTYPE_2=ks_br_pfx64_inftype_2, KS_BR_PFX64_INFTYPE_3=ks_br_pfx64_inftype_3, KS_BR_PFX64_INFTYPE_4=ks_br_pfx64_inftype_4, KS_BR_PFX65_DEALS=ks_br_pfx65_deals, KS_COMMISSION_TRADES=ks_commission_trades, KS_REP_CASH_NETTO=ks_rep_cash_netto, KS_REP_CASH_REGISTERS=ks_rep_cash_registers, KS_REP_CASH_REGISTER_SUMS=ks_rep_cash_register_sums, KS_REP_DEPO_NETTO=ks_rep_depo_netto, KS_REP_DEPO_REGISTERS=ks_rep_depo_registers, KS_REP_DEPO_REGISTER_QUANTITIES=ks_rep_depo_register_quantities, KS_REP_FIRM_DETAILS=ks_rep_firm_details, KS_REP_TRADES=ks_rep_trades, KS_SESSION_LIST=ks_session_list.
 */
public enum ReportKeys implements IEnumKey {
    KS_BR_PFX64_INFTYPE_1("ks_br_pfx64_inftype_1"),
    KS_BR_PFX64_INFTYPE_2("ks_br_pfx64_inftype_2"),
    KS_BR_PFX64_INFTYPE_3("ks_br_pfx64_inftype_3"),
    KS_BR_PFX64_INFTYPE_4("ks_br_pfx64_inftype_4"),
    KS_BR_PFX65_DEALS("ks_br_pfx65_deals"),
    KS_COMMISSION_TRADES("ks_commission_trades"),
    KS_REP_CASH_NETTO("ks_rep_cash_netto"),
    KS_REP_CASH_REGISTERS("ks_rep_cash_registers"),
    KS_REP_CASH_REGISTER_SUMS("ks_rep_cash_register_sums"),
    KS_REP_DEPO_NETTO("ks_rep_depo_netto"),
    KS_REP_DEPO_REGISTERS("ks_rep_depo_registers"),
    KS_REP_DEPO_REGISTER_QUANTITIES("ks_rep_depo_register_quantities"),
    KS_REP_FIRM_DETAILS("ks_rep_firm_details"),
    KS_REP_TRADES("ks_rep_trades"),
    KS_SESSION_LIST("ks_session_list");

    private final String key;

    ReportKeys(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
