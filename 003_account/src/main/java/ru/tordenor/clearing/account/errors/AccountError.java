/*
 * Lists the error codes the account module reports, each paired with the numeric id that getId
 * returns. Most ids sit in the 5000 range, but TradingClearingRegistryNotFound uses 3022 and
 * CurrencyNotFound uses 1016. AccountHelper.makeError uses these constants, with format arguments,
 * to build error messages.
 */
package ru.tordenor.clearing.account.errors;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum AccountError implements IErrorEnumId {
    GeneralError(5000L),
    UserVerifyDenial(5001L),
    RequiredFieldEmpty(5002L),
    DictionaryNotFound(5003L),
    WrongFieldValue(5004L),
    RecordNotFound(5006L),
    AccountAlreadyExist(5010L),
    AccountNotFound(5011L),
    AccountNotActive(5012L),
    CompanyNotFound(5013L),
    CompanyNotActive(5014L),
    InfoAccountAlreadyExist(5015L),
    TradingClearingRegistryAlreadyExist(5016L),
    DepoAccountNotFound(5017L),
    MoneyAccountNotFound(5018L),
    ClearingCategoryNotFound(5019L),
    ClearingCompanySymbolNotFound(5022L),
    AccountForTradingClearingRegistryAlreadyUsed(5023L),
    AccountFieldNotSet(5024L),
    AccountDepoTypeRequired(5025L),
    AccountIsNotACurrency(5026L),
    CompanyHasNotClearingMemberCategory(5027L),
    TCR_NOT_FOUND_GTW(5028L),
    ACCOUNT_NOT_FOUND_GTW(5029L),
    COMPANY_NOT_FOUND_GTW(5030L),
    CurrencyForTradingClearingRegistryListAlreadyUsed(5031L),
    TradingClearingRegistryNotFound(3022L),
    CurrencyNotFound(1016L);
    /**
     * Fixed per constant in its declaration, and no two constants share a value.
     */
    private final Long id;

    AccountError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
