/*
 * Request body for one listed exchange security: Jackson binds snake_case JSON keys to the fields,
 * Lombok generates the accessors, and Swagger annotations document each field. Code values are
 * kept as plain strings, and their allowed sets appear only in the API documentation. Nothing in
 * the class validates them or checks that fields agree with each other.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithIssuerId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Class-level Lombok annotations generate a getter and a setter for every field below, so adding a
 * field needs only the field and its annotations.
 */
@Getter
@Setter
public class FondSecurity extends WithMapId implements WithIssuerId {
    /**
     * Jackson reads the UUID from its canonical string form, and a malformed value fails
     * deserialization of the whole request.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "id (uuid)", example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID id;

    /**
     * Documented codes: EQTY when the security kind is equity (shares), BOND when it is debt
     * (bonds). Any other string is accepted as is.
     */
    @JsonProperty("instrument_type")
    @ApiModelProperty(value = "«EQTY», если Общая информация\\Вид ценной бумаги = «E - Долевые ценные бумаги (акции)»\n" +
                "«BOND», если Общая информация\\Вид ценной бумаги = «B - Долговые ценные бумаги (облигации)»\n",
            example = "BOND")
    private String instrumentType;

    /**
     * Holds the UUID of the company that issued the security.
     */
    @JsonProperty("issuer_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID issuerId;

    /**
     * The name fields come as pairs: short and full names, each in Russian and in English.
     */
    @JsonProperty("short_name")
    @ApiModelProperty(value = "Основные сведения\\Сокращенное наименование на русском языке", example = "Биржевые облигации ВТБ")
    private String shortName;

    @JsonProperty("full_name")
    @ApiModelProperty(value = "Основные сведения\\Полное наименование на русском языке",
        example = "Биржевые облигации документарные процентные неконвертируемые на предъявителя\n" +
                        "с обязательным централизованным хранением серии 001P-06\"\n"
        )
    private String fullName;

    @JsonProperty("short_name_eng")
    @ApiModelProperty(value = "Основные сведения\\Сокращенное наименование на английском языке", example = "VTB exchange-traded bonds")
    private String shortNameEng;


    @JsonProperty("full_name_eng")
    @ApiModelProperty(value = "Основные сведения\\Полное наименование на английском языке",
            example = "Exchange-traded interest-bearing non-convertible bearer bonds\n" +
                    "with obligatory centralized storage of series 001P-06\n"
    )
    private String fullNameEng;


    @JsonProperty("security_symbol")
    @ApiModelProperty(value = "Общая информация\\Код биржевого инструмента ТБЭ", example = "VTB_001P-06")
    private String securitySymbol;

    @JsonProperty("isin")
    @ApiModelProperty(value = "Общая информация\\ISIN", example = "RU000A0ZYWY5")
    private String isin;

    /**
     * Collapses five listing states into two codes. ACTV means admitted to trading in placement or
     * circulation mode. BLKD means not admitted, temporarily suspended or withdrawn from
     * circulation.
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "«ACTV», если статус ценной бумаги:\n" +
            "Допущена к торгам в режиме размещения\n" +
            "Допущена к торгам в режиме обращения\n" +
            "\n" +
            "«BLKD», если статус ценной бумаги:\n" +
            "Не допущена к торгам\n" +
            "Торги временно приостановлены\n" +
            "Выведена из обращения\n"
            , example = "ACTV")
    private String workflowStatus;

    /**
     * Documented as S for ordinary shares and P for preferred shares. The class does not tie this
     * field to instrumentType EQTY.
     */
    @JsonProperty("share_type")
    @ApiModelProperty(value = " «S», если Общая информация\\Тип ценной бумаги = «S - Обыкновенная акция»\n" +
            " «P», если Общая информация\\Тип ценной бумаги = «P - Привилегированная акция»\n", example = "S")
    private String shareType;

    /**
     * One-letter bond subtype codes mirror the source classification, for example Z for discount
     * bonds and M for amortizing bonds.
     */
    @JsonProperty("bond_type")
    @ApiModelProperty(value = " «Z», если Общая информация\\Тип ценной бумаги = «Z - Дисконтная облигация»\n" +
            " «F», если Общая информация\\Тип ценной бумаги = «F - Купонная облигация с постоянным купоном»\n" +
            " «V», если Общая информация\\Тип ценной бумаги = «V - Купонная облигация с переменным купоном»\n" +
            " «C», если Общая информация\\Тип ценной бумаги = «C - Купонная облигация Банка России»\n" +
            " «E», если Общая информация\\Тип ценной бумаги = «E - Биржевая облигация»\n" +
            " «I», если Общая информация\\Тип ценной бумаги = «I - Облигации с индексированным номиналом»\n" +
            " «M», если Общая информация\\Тип ценной бумаги = «M - Облигации с амортизацией долга»\n"
            , example = "Z")
    private String bondType;

    /**
     * The documented example is in dotted day.month.year form rather than ISO, and parsing is
     * delegated to LocalDateDeserializer instead of Jackson's default date handling.
     */
    @JsonProperty("maturity_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дополнительная информация\\Дата погашения облигации", example = "30.12.2023")
    private LocalDate maturityDate;

    /**
     * BigDecimal keeps face values exact. This field is the original nominal, while nominalForDate
     * holds the current one, so the two can differ.
     */
    @JsonProperty("nominal_value")
    @ApiModelProperty(value = "Общая информация\\Номинал инструмента", example = "1000")
    private BigDecimal nominalValue;

    @JsonProperty("nominal_for_date")
    @ApiModelProperty(value = "Общая информация\\Текущее значение номинала", example = "1000")
    private BigDecimal nominalForDate;

    @JsonProperty("nominal_currency")
    @ApiModelProperty(value = "Общая информация\\Валюта номинала", example = "RUB")
    private String nominalCurrency;

    /**
     * Documented codes: NUL for zero-coupon discount bonds, VAR for floating rate, FIX for a
     * constant rate.
     */
    @JsonProperty("coupon_type")
    @ApiModelProperty(value = "«NUL», если Дополнительная информация\\Тип купона = «NUL - Дисконтная облигация (Нулевой)»\n" +
            "«VAR», если Дополнительная информация\\Тип купона = «VAR - Плавающая процентная ставка (Переменный)»\n" +
            "«FIX», если Дополнительная информация\\Тип купона = «FIX - Фиксированная процентная ставка (Постоянный)»\n"
            , example = "NUL")
    private String couponType;

    /**
     * Documented as the number of coupons per year. It is carried as a BigDecimal like the nominal
     * fields.
     */
    @JsonProperty("coupon_frequency")
    @ApiModelProperty(value = "Дополнительная информация\\Количество купонов в год", example = "1000")
    private BigDecimal couponFrequency;
}
