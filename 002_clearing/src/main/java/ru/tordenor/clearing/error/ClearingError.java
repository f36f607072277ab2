package ru.tordenor.clearing.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * Codes reported through IErrorEnumId; getId returns the number given here. The comments below
 * describe when each code applies, so check them before reusing a code in a new place.
 */
public enum ClearingError implements IErrorEnumId {
    WrongFieldValue(1004L),

    GeneralError(5400L),

    UserVerifyDenial(5001L),
    RequiredFieldEmpty(5002L),
    DictionaryNotFound(5003L),

    DepoAccNotFound(5011L),
    RecordNotFoundInDictionary(5427L),

    IncorrectValue(5404L),
    RecordNotFound(5406L),

    CompanyNotFound(5410L),

    CompanyNotActive(5411L),

    CompanyCreditCheck(5412L),
    CompanyDebitCheck(5413L),
    AccountNotFound(5414L),
    AccountNotActive(5415L),
    SecurityNotFound(5416L),
    AccountNotPresent(5417L),

    SuchRecordAlreadyExists(5405L),
    TradingClearingRegistryNotFound(5418L),
    TradingClearingRegistryNotActive(5419L),
    CategoryNotFound(5420L),
    ClearingUnavailableForCompany(5421L),
    InsecurityObligation(5422L),
    NewDealsNotFound(5423L),
    IdentifiedFundsExceedObligations(5424L),
    ObligationsAlreadyCalculated(5425L),

    RefundDtLessThatValueDt(5426L),
    ActiveSessionIsPresent(5428L),

    AccountIsNotMatchedWithCompany(5429L),
    // RGS. Код отказа.
    RgsWrongCode(5430L),

    RefundDateCannotBeChanged(5431L),
    PlanBalanceReviseError(5432L),

    XdepTimeIntervalNotMatch(5433L),

    // 5211-не найден лицевой счет для компании
    CompanyNotFoundB(5211L),
    //5213-отсутствует валюта
    CurrencyNotFound(5213L),
    // Выводить средства можно только в день пополнения. Иначе в день наступления тех. задолженности
    OperationCanBeRunForTodayOnly(5214L),
    // Удалось определить лицевой счет не только информационный. Возможно ошибка в настройках TkR.
    AccountWrongType(5216L),
    // Лицевой счет не найден
    AccountNotFoundB(5217L),
    // Рынок (':'-delimited markets) имеет тип клиринга не MKR
    MarketIsNotMkr(5218L),
    // Недостаточно денежных средств на лицевом счете
    BalanceInsufficient(5222L),
    // Ошибка совместимости данных SDF57/SDF2-3
    Sdf57UnexpectedBalance(5435L),
    // Торгово-клиринговый реестр не найден
    TCRegistryNotFound(3022L),
    // Некорректно заполнены данные переданные с шин
    WrongField(5004L),

    GatewayTimeout(6003L),

    GatewayNotApproved(6004L),
    ;

    private final Long id;

    /**
     * Ids are boxed Long so they can be passed straight to IErrorEnumId.getId.
     */
    ClearingError(Long id) {
        this.id=id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
