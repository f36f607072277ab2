package ru.tordenor.clearing.session.stage;

/**
 * Stages of a clearing session
 */
public enum SessionStage {
    BalanceRevise,
    DealsPrepare,
    ObligationCalculate,
    ObligationAdmittance
}
