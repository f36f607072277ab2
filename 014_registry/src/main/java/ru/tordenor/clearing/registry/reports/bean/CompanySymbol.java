package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;

/**
 * Идентификаторы и признаки компании
 */
public enum CompanySymbol implements IEnumKey {
    /**
     * Every key here equals its constant name, so getKey() and name() give the same string.
     */
    OCVD("OCVD"), // Вид ценной бумаги (см. классификацию ЦБ)
    CPP("CPP"), // Тип ценной бумаги (см. классификацию ЦБ)
    OCPO("OCPO"), // Основное название компании (см. классификацию компаний)
    OGRN("OGRN"), // Основной государственный регистрационный номер
    INN("INN"), // Номер налогоплательщика
    BIC("BIC"), // БИК (Банковский идентификационный код)
    CIO("CIO"), // Отраслевой код компании по классификатору FTSE
    UUID("UUID"), // UUID


    /**
     * Kinds of activity, following the identifier entries above.
     */
    TRDC("TRDC"), // Услуги, связанные с торговлей (в том числе: биржевые посредники)
    CLRC("CLRC"), // Клирингово-расчетные и депозитарные услуги (включая: клиринговые организации и центральные депозитарии)
    INTC("INTC"), // Институциональные инвесторы (включая: управляющие компании, негосударственные пенсионные фонды и инвестиционные фонды)
    RGRC("RGRC"), // Регуляторы и саморегулирующиеся организации

    /**
     * Licence kinds.
     */
    LICB("LICB"), // Брокер
    LICR("LICR"), // Управляющий ценными бумагами
    LICD("LICD"), // Дилер
    LICT("LICT"), // Трастовый управляющий
    LICC("LICC"), // Клиринговая организация
    LICF("LICF") // Форекс дилер

    ;

    private final String key;

    CompanySymbol(String key) {

        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
