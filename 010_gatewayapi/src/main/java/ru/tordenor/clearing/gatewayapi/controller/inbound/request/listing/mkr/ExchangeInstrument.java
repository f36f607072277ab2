/*
 * Carries one exchange instrument from an inbound listing request. Jackson binds each snake_case
 * JSON property to a private field by its @JsonProperty name, and Swagger publishes each field's
 * description and example in the API schema. Plain getters and setters pass the values on to later
 * code with no checks or conversion, so a field stays null when its property is absent. Coded
 * choices such as price type or workflow status travel as free strings, and their allowed codes
 * appear only in the API descriptions. The specification approval date is the one field read
 * through a custom deserializer.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Extends WithMapId, so the properties that class declares are bound from the same JSON object
 * alongside the fields here.
 */
public class ExchangeInstrument extends WithMapId {

    /**
     * Jackson parses the JSON string as a UUID and fails deserialization on text that is not a
     * valid UUID, rather than leaving the field null.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "id", example = "ef47f76c-bcea-11ed-afa1-0242ac120002")
    private UUID id;

    @JsonProperty("code")
    @ApiModelProperty(value = "Код биржевого инструмента", example = "DST\u0410\u041010VX7X8X9")
    private String code;

    @JsonProperty("name")
    @ApiModelProperty(value = "Наименование биржевого инструмента", example = "Договор банковского депозита")
    private String name;

    /**
     * Refers to the initiator in the participant registry module, but nothing here looks it up; a
     * malformed UUID fails binding the same way as id.
     */
    @JsonProperty("initiator_id")
    @ApiModelProperty(value = "Идентификатор Инициатора (Участника торгов) в Модуле «Реестр Участников торгов," +
            " Участников клиринга и клиентов УТ/УК»."
            , example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID initiatorId;

    /**
     * Expected to be one of the letter codes S, V or K listed in the description, yet any string
     * is accepted and stored unchanged.
     */
    @JsonProperty("bank_deposit_agreement_type")
    @ApiModelProperty(value = "Вид договора банковского депозита\n" +
            "\n" +
            "Передавать:\n" +
            "«S», если «S (Срочный)»\n" +
            "«V», если «V (До востребования)»\n" +
            "«K», если «K (Комбинированный)»\n", example = "S")
    private String bankDepositAgreementType;

    @JsonProperty("auction_bidding_type_id")
    @ApiModelProperty(value = "Тип аукциона\\торгов. Ссылка на dir_auction_bidding_type (id)"
            , example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID auctionBiddingTypeId;

    /**
     * The JSON key exchange_offexchange is spelled differently from the field name, so the field
     * can be renamed freely while changing the key would break existing clients.
     */
    @JsonProperty("exchange_offexchange")
    @ApiModelProperty(value = "Биржевой\\Внебиржевой\n" +
            "Передавать:\n" +
            "·         «exchange», если «Биржевой»\n" +
            "·         «off_exchange», если «Внебиржевой»\n"
            , example = "exchange")
    private String exchangeOffExchange;

    @JsonProperty("price_measurement_unit")
    @ApiModelProperty(value = "Единица измерения цены\n" +
            "Передавать:\n" +
            "·         «Percentage_of_face_value», если «Процент от номинала»\n" +
            "·         «In_settlement_currency», если «В валюте расчетов»\n"
            , example = "Percentage_of_face_value")
    private String priceMeasurementUnit;

    /**
     * Unlike its neighbours, this property has no example attribute, so the generated docs show no
     * sample code for it.
     */
    @JsonProperty("price_type")
    @ApiModelProperty(value = "Вид цены\n" +
            "Передавать:\n" +
            "·         «FLOATING», если «Плавающая»\n" +
            "·         «FIXED», если «Фиксированная»\n")
    private String priceType;

    /**
     * Holds the letter code that the description points to in dir_currency_code; this class does
     * not check that the code exists.
     */
    @JsonProperty("settlement_currency_letter_code")
    @ApiModelProperty(value = "Валюта расчетов. Ссылка на dir_currency_code (letter_code)"
            , example = "RUB")
    private String settlementCurrencyLetterCode;

    @JsonProperty("settle_code")
    @ApiModelProperty(value = "Код (условия) расчетов"
            , example = "example")
    private String settleCode;

    /**
     * min_step and precision form a pair: the description says precision must be the value
     * matching min_step in listing.dir_price_min_step_precision, but this class does not check
     * that they agree. Both are Long wrappers, so an absent value stays null rather than 0.
     */
    @JsonProperty("min_step")
    @ApiModelProperty(value = "Минимальный шаг цены, значение listing.dir_price_min_step_precision.min_step"
            , example = "6")
    private Long minStep;

    @JsonProperty("precision")
    @ApiModelProperty(value = "Точность цены, значение из listing.dir_price_min_step_precision.precision," +
            "\nсоответствующее значению из listing.dir_price_min_step_precision.min_step\n"
            , example = "1")
    private Long precision;

    /**
     * BigDecimal keeps the JSON number's decimal digits exactly, so 10 binds as 10 and 10.5 as
     * 10.5 without binary floating-point rounding.
     */
    @JsonProperty("lot")
    @ApiModelProperty(value = "Лот", example = "10")
    private BigDecimal lot;

    /**
     * The documented codes mix letter case (depositor_application_price, Counter_price), so
     * clients must send them exactly as spelled wherever later code compares them.
     */
    @JsonProperty("order_execution_type_by_price")
    @ApiModelProperty(value = "Тип исполнения заявок по цене\n" +
            "Передавать:\n" +
            "·         «depositor_application_price», если «По цене заявки вкладчика»\n" +
            "·         «Counter_price», если «По встречной цене»\n"
            , example = "Counter_price")
    private String orderExecutionTypeByPrice;

    /**
     * Three documented codes, again in mixed case; no default is applied when the property is
     * missing.
     */
    @JsonProperty("order_execution_type_by_volume")
    @ApiModelProperty(value = "Тип исполнения заявок по объему\n" +
            "Передавать:\n" +
            "·         «Proportional_lot», если «Пропорционально с точностью до лота (остаток остается)»\n" +
            "·         «Proportional_rub», если «Пропорционально с точностью до рубля (остаток остается)»\n" +
            "·         «FULLY», если «Полностью»\n"
            , example = "FULLY")
    private String orderExecutionTypeByVolume;

    @JsonProperty("clearing_organization")
    @ApiModelProperty(value = "Клиринговая организация", example = "Клиринговая организация")
    private String clearingOrganization;

    @JsonProperty("settlement_organization")
    @ApiModelProperty(value = "Расчётная организация", example = "Расчётная организация")
    private String settlementOrganization;

    /**
     * The only field with a custom deserializer. The documented example is not in ISO form, so the
     * accepted text formats are whatever LocalDateDeserializer parses, not Jackson's default
     * LocalDate handling.
     */
    @JsonProperty("specification_approval_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата принятия Решения об утверждении Спецификации биржевого инструмента", example = "30.12.2023")
    private LocalDate specificationApprovalDate;

    @JsonProperty("specification_approval_number")
    @ApiModelProperty(value = "Номер принятия Решения об утверждении Спецификации биржевого инструмента", example = "070323-01")
    private String specificationApprovalNumber;

    /**
     * ACTV marks an admitted instrument, while BLKD covers three different non-trading
     * specification states, so a BLKD value alone does not say which of them applies.
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "«ACTV», если статус Спецификации биржевого инструмента:\n" +
            "БИ допущен к торгам\n" +
            "\n" +
            "«BLKD», если статус Спецификации биржевого инструмента:\n" +
            "БИ не допущен к торгам\n" +
            "Торги БИ приостановлены\n" +
            "Торги БИ прекращены\n"
            , example = "ACTV")
    private String workflowStatus;

    /**
     * The accessors below only read or replace their field, with no validation or trimming. They
     * follow a different order from the field declarations.
     */
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(UUID initiatorId) {
        this.initiatorId = initiatorId;
    }

    public UUID getAuctionBiddingTypeId() {
        return auctionBiddingTypeId;
    }

    public void setAuctionBiddingTypeId(UUID auctionBiddingTypeId) {
        this.auctionBiddingTypeId = auctionBiddingTypeId;
    }

    public String getExchangeOffExchange() {
        return exchangeOffExchange;
    }

    public void setExchangeOffExchange(String exchangeOffExchange) {
        this.exchangeOffExchange = exchangeOffExchange;
    }

    public String getPriceMeasurementUnit() {
        return priceMeasurementUnit;
    }

    public void setPriceMeasurementUnit(String priceMeasurementUnit) {
        this.priceMeasurementUnit = priceMeasurementUnit;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getSettlementCurrencyLetterCode() {
        return settlementCurrencyLetterCode;
    }

    public void setSettlementCurrencyLetterCode(String settlementCurrencyLetterCode) {
        this.settlementCurrencyLetterCode = settlementCurrencyLetterCode;
    }

    public String getOrderExecutionTypeByPrice() {
        return orderExecutionTypeByPrice;
    }

    public void setOrderExecutionTypeByPrice(String orderExecutionTypeByPrice) {
        this.orderExecutionTypeByPrice = orderExecutionTypeByPrice;
    }

    public String getOrderExecutionTypeByVolume() {
        return orderExecutionTypeByVolume;
    }

    public void setOrderExecutionTypeByVolume(String orderExecutionTypeByVolume) {
        this.orderExecutionTypeByVolume = orderExecutionTypeByVolume;
    }

    public String getClearingOrganization() {
        return clearingOrganization;
    }

    public void setClearingOrganization(String clearingOrganization) {
        this.clearingOrganization = clearingOrganization;
    }

    public String getSettlementOrganization() {
        return settlementOrganization;
    }

    public void setSettlementOrganization(String settlementOrganization) {
        this.settlementOrganization = settlementOrganization;
    }

    public LocalDate getSpecificationApprovalDate() {
        return specificationApprovalDate;
    }

    public void setSpecificationApprovalDate(LocalDate specificationApprovalDate) {
        this.specificationApprovalDate = specificationApprovalDate;
    }

    public String getSpecificationApprovalNumber() {
        return specificationApprovalNumber;
    }

    public void setSpecificationApprovalNumber(String specificationApprovalNumber) {
        this.specificationApprovalNumber = specificationApprovalNumber;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    /**
     * The accessors for bank_deposit_agreement_type, settle_code, min_step, precision and lot sit
     * here at the end rather than in field order.
     */
    public String getBankDepositAgreementType() {
        return bankDepositAgreementType;
    }

    public void setBankDepositAgreementType(String bankDepositAgreementType) {
        this.bankDepositAgreementType = bankDepositAgreementType;
    }

    public String getSettleCode() {
        return settleCode;
    }

    public void setSettleCode(String settleCode) {
        this.settleCode = settleCode;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it to long gets a NullPointerException
     * when min_step was absent from the request.
     */
    public Long getMinStep() {
        return minStep;
    }

    public void setMinStep(Long minStep) {
        this.minStep = minStep;
    }

    public Long getPrecision() {
        return precision;
    }

    public void setPrecision(Long precision) {
        this.precision = precision;
    }

    /**
     * Returns the same BigDecimal that was bound. BigDecimal is immutable, so sharing it cannot
     * change this object's lot.
     */
    public BigDecimal getLot() {
        return lot;
    }

    public void setLot(BigDecimal lot) {
        this.lot = lot;
    }
}
