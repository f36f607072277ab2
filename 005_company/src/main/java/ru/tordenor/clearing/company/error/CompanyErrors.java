package ru.tordenor.clearing.company.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * Перечисление для группы error кодов сервиса компаний
 */
public enum CompanyErrors implements IErrorEnumId {

    /**
     * Each constant carries a fixed numeric code in the 3000 range, returned by getId. The codes
     * have gaps: 3007–3009 and 3027–3030 are not used. Because of the gaps, ordinal() does not
     * match the code and cannot replace getId.
     */
    GeneralError(3000L),

    /**
     * Ошибка проверки прав доступа
     */
    UserVerifyDenial(3001L),

    /**
     * обязательное поле не заполнено
     */
    RequiredFieldEmpty(3002L),

    /**
     * справочник не найден
     */
    DictionaryNotFound(3003L),

    /**
     * Некорректное значение поля
     */
    WrongFieldValue(3004L),

    /**
     * Запись уже существует.
     */
    RecordAlreadyExist(3005L),

    /**
     * Запись не найдена
     */
    RecordNotFound(3006L),

    /**
     * Компания уже существует
     */
    CompanyALreadyExist(3010L),

    /**
     * Компания не найдена
     */
    CompanyNotFound(3011L),

    /**
     * Компания отключена (не проходит пословие workflowStatus = Active )
     */
    CompanyDisabled(3012L),

    /**
     * Профиль не найден
     */
    ProfileNotFound(3013L),

    /**
     * Карточка компании не найдена
     */
    CompanyInfoNotFound(3014L),

    /**
     * Контакт не найден
     */
    ContactNotFound(3015L),

    /**
     * Категория не найдена
     */
    CategoryNotFound(3016L),

    /**
     * Категория уже присвоена
     */
    CategoryAlreadySet(3017L),

    /**
     * Невозможно удалить компанию - есть обязательства
     */
    CompanyAlreadyHasLiabilities (3018L),

    /**
     * Компания с таким кодом компании уже существует
     */
    CompanyWithCompanySymbolAlreadyExist(3019L),

    /**
     * Запрещено редактировать код компании
     */
    EditCompanySymbols(3020L),

    /**
     * Запрещено исключение контакта из карточки, в связи с тем что он использован для создания Клиента на ТП 1
     */
    EditContactType(3021L),

    /**
     * Участнику ТКО не назначен код с типом "Код в реестре участников торгово-клирингового обслуживания".
     */
    TradingClearingRegistryNotFound(3022L),

    /**
     * Счет не найден
     */
    AccountNotFound(3023L),

    /**
     * Попытка добавить вторую категорию на рынке МКР (как Клиринговый участник и Неторговый
     * или) как Клиринговый участник и Клиринговый)
     */
    ClearingMemberCategoryOnMKRAlreadyExist(3024L),

    /**
     * Попытка добавить вторую категорию на рынке ФОНД (у одной компании без ТКО)
     */
    ClearingMemberCategoryOnFONDAlreadyExist(3025L),
    /**
     * Связка компании с категорией не найдена
     */
    RelationNotFound(3026L),
    /**
     * Валюта уже добавлена для компании
     */
    CurrencyAlreadyAdded (3031L),
    /**
     * Параметры для компании не найдены
     */
    CompanyParametersNotFound (3032L),

    /**
     * В компоненте AccountType (в pointAllCurrency) для типа счета "Счет обеспечения ТКС" не может быть
     * выбрана рублевая валюта. Поскольку, система не создает обеспечение ТКС в рублях.
     */
    RuCurrencyMayOnlyNKOAOPRC(3033L),

    /**
     * Компания не имеет роль участника ТП SETH (не входит в группу RTP_MarketEntityAdmins).
     */
    CompanyHasNoSETHRole(3034L)
    ;

    /**
     * This is the code that callers see. Two constants with the same id could not be told apart by
     * id, so each new constant needs an unused number.
     */
    private final Long id;

    CompanyErrors (Long id) {
        this.id = id;
    }

    public Long getId () {
        return this.id;
    }
}
