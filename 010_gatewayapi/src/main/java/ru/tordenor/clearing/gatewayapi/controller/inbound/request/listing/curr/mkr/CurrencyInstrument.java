/*
 * Carries one currency instrument listing as it arrives in an inbound JSON request, so that
 * Jackson can bind it and Swagger can describe it. Each private field takes its value from a
 * snake_case JSON key named in its JsonProperty annotation, and each ApiModelProperty supplies the
 * API description and example. The two date fields are parsed by the project's
 * LocalDateDeserializer instead of Jackson's default date handling. Apart from the inherited
 * WithMapId part, the class holds no logic: it is a mutable bean that Jackson fills through the
 * no-argument constructor and setters, and callers read it through the getters.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

public class CurrencyInstrument extends WithMapId
{

    /**
     * Jackson converts the JSON string into a UUID, so text that is not a valid UUID fails binding
     * of the whole request instead of reaching this field.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "id", example = "28406b73-7eab-4e21-9295-2ae8ee5c4eb5")
    private UUID id;

    @JsonProperty("ticker")
    @ApiModelProperty(value = "Код биржевого валютного инструмента", example = "CNYRUB_TOD_N")
    private String ticker;

    @JsonProperty("name")
    @ApiModelProperty(value = "Наименование биржевого валютного инструмента", example = "Спот-инструмент китайский юань с расчетами сегодня с клирингом в АО СПВБ")
    private String name;

    /**
     * The schema documents only EXCHANGE or OFF_EXCHANGE, but the field is a plain String, so
     * nothing in this class rejects any other value.
     */
    @JsonProperty("exchange_offexchange")
    @ApiModelProperty(value = "Биржевой\\Внебиржевой\n«EXCHANGE»\\«OFF_EXCHANGE»\n", example = "EXCHANGE")
    private String exchangeOffexchange;

    /**
     * BigDecimal keeps the decimal digits exactly as sent, so a step such as 0.01 is not rounded
     * through a binary double.
     */
    @JsonProperty("min_step")
    @ApiModelProperty(value = "Шаг изменения цены, значение из listing.dir_price_min_step_precision.min_step", example = "1")
    private BigDecimal minStep;

    /**
     * The schema says precision must be the value paired with min_step in the same directory row,
     * for example min_step 1 with precision 2. This class stores both independently and does not
     * check that pairing.
     */
    @JsonProperty("precision")
    @ApiModelProperty(value = "Точность цены, значение из listing.dir_price_min_step_precision.precision, соответствующее значению из listing.dir_price_min_step_precision.min_step", example = "2")
    private BigDecimal precision;

    @JsonProperty("settle_code")
    @ApiModelProperty(value = "Код (условия) расчетов: заполняется значением согласно справочнику «Код сектора в клиринговой системе»", example = "T0")
    private String settleCode;

    /**
     * Despite its name this is a settlement-condition code such as TOD, held as text and never
     * parsed as a calendar date.
     */
    @JsonProperty("value_date")
    @ApiModelProperty(value = "«Код (условия) расчетов» - заполняется значением системного справочника ", example = "TOD")
    private String valueDate;

    /**
     * Y marks addressed orders and N marks unaddressed ones; any other string is still accepted
     * here.
     */
    @JsonProperty("symbol_trading_mode")
    @ApiModelProperty(value = "Тип заявок (адресные/безадресные) - данные из системного справочника.\nY – адресные\nN – безадресные\n", example = "N")
    private String symbolTradingMode;

    @JsonProperty("lot_currency_letter_code")
    @ApiModelProperty(value = "Значение поля «Валюта лота»", example = "CNY")
    private String lotCurrencyLetterCode;

    @JsonProperty("matched_currency_letter_code")
    @ApiModelProperty(value = "Значение поля «Сопряженная валюта»", example = "RUB")
    private String matchedCurrencyLetterCode;

    @JsonProperty("trading_mode")
    @ApiModelProperty(value = "Доступные значения: из справочника «Режимы торгов Секция ДВР» - значение поля Спецификации «Режим торгов»", example = "NVAD")
    private String tradingMode;

    @JsonProperty("lot_size")
    @ApiModelProperty(value = "Размер лота", example = "1")
    private BigDecimal lotSize;

    @JsonProperty("clearing_organization")
    @ApiModelProperty(value = "Клиринговая организация", example = "АО СПВБ")
    private String clearingOrganization;

    @JsonProperty("settlement_organization")
    @ApiModelProperty(value = "Расчетная организация", example = "НКО АО ПРЦ")
    private String settlementOrganization;

    /**
     * Its Swagger label matches settlementOrganization's, but it binds to its own key,
     * matched_settlement_organization, so the two values can differ.
     */
    @JsonProperty("matched_settlement_organization")
    @ApiModelProperty(value = "Расчетная организация", example = "НКО АО ПРЦ")
    private String matchedSettlementOrganization;

    /**
     * The schema reuses the lot-size label with an example of 0, and the value is bound
     * independently of lot_size.
     */
    @JsonProperty("number_of_lot_currency")
    @ApiModelProperty(value = "Размер лота", example = "0")
    private BigDecimal numberOfLotCurrency;

    /**
     * Binding uses the custom deserializer, so the accepted text format is decided there. The
     * documented example is written day first, with dots between the parts.
     */
    @JsonProperty("start_trading_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата начала торгов инструментом", example = "21.02.2024")
    private LocalDate startTradingDate;

    /**
     * Parsed by the same deserializer as startTradingDate, so a change to that class affects both
     * fields.
     */
    @JsonProperty("specification_approval_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата принятия Решения об утверждении Спецификации биржевого инструмента", example = "21.02.2024")
    private LocalDate specificationApprovalDate;

    @JsonProperty("specification_approval_number")
    @ApiModelProperty(value = "Номер принятия Решения об утверждении Спецификации биржевого инструмента", example =
            "125")
    private String specificationApprovalNumber;

    /**
     * Documented values are ACTV or BLKD; as with the other code fields, the String is not
     * restricted here.
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "«ACTV»|«BLKD»\n", example = "ACTV")
    private String workflowStatus;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     * Every field starts as null, and a key missing from the JSON leaves its field null.
     */
    public CurrencyInstrument()
    {
    }



    public UUID getId()
    {
        return id;
    }

    public void setId(UUID id)
    {
        this.id = id;
    }

    public String getTicker()
    {
        return ticker;
    }

    public void setTicker(String ticker)
    {
        this.ticker = ticker;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getExchangeOffexchange()
    {
        return exchangeOffexchange;
    }

    public void setExchangeOffexchange(String exchangeOffexchange)
    {
        this.exchangeOffexchange = exchangeOffexchange;
    }

    public BigDecimal getMinStep()
    {
        return minStep;
    }

    public void setMinStep(BigDecimal minStep)
    {
        this.minStep = minStep;
    }

    public BigDecimal getPrecision()
    {
        return precision;
    }

    public void setPrecision(BigDecimal precision)
    {
        this.precision = precision;
    }

    public String getSettleCode()
    {
        return settleCode;
    }

    public void setSettleCode(String settleCode)
    {
        this.settleCode = settleCode;
    }

    public String getValueDate()
    {
        return valueDate;
    }

    public void setValueDate(String valueDate)
    {
        this.valueDate = valueDate;
    }

    public String getSymbolTradingMode()
    {
        return symbolTradingMode;
    }

    public void setSymbolTradingMode(String symbolTradingMode)
    {
        this.symbolTradingMode = symbolTradingMode;
    }

    public String getLotCurrencyLetterCode()
    {
        return lotCurrencyLetterCode;
    }

    public void setLotCurrencyLetterCode(String lotCurrencyLetterCode)
    {
        this.lotCurrencyLetterCode = lotCurrencyLetterCode;
    }

    public String getMatchedCurrencyLetterCode()
    {
        return matchedCurrencyLetterCode;
    }

    public void setMatchedCurrencyLetterCode(String matchedCurrencyLetterCode)
    {
        this.matchedCurrencyLetterCode = matchedCurrencyLetterCode;
    }

    public String getTradingMode()
    {
        return tradingMode;
    }

    public void setTradingMode(String tradingMode)
    {
        this.tradingMode = tradingMode;
    }

    /**
     * Returns null when lot_size was absent, so callers doing arithmetic must handle that case
     * before using the BigDecimal.
     */
    public BigDecimal getLotSize()
    {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize)
    {
        this.lotSize = lotSize;
    }

    public String getClearingOrganization()
    {
        return clearingOrganization;
    }

    public void setClearingOrganization(String clearingOrganization)
    {
        this.clearingOrganization = clearingOrganization;
    }

    public String getSettlementOrganization()
    {
        return settlementOrganization;
    }

    public void setSettlementOrganization(String settlementOrganization)
    {
        this.settlementOrganization = settlementOrganization;
    }

    public String getMatchedSettlementOrganization()
    {
        return matchedSettlementOrganization;
    }

    public void setMatchedSettlementOrganization(String matchedSettlementOrganization)
    {
        this.matchedSettlementOrganization = matchedSettlementOrganization;
    }

    public BigDecimal getNumberOfLotCurrency()
    {
        return numberOfLotCurrency; }

    public void setNumberOfLotCurrency(BigDecimal numberOfLotCurrency)
    {
        this.numberOfLotCurrency = numberOfLotCurrency;
    }

    public LocalDate getStartTradingDate()
    {
        return startTradingDate;
    }

    /**
     * Setting a LocalDate directly bypasses LocalDateDeserializer, which runs only when Jackson
     * binds JSON text.
     */
    public void setStartTradingDate(LocalDate startTradingDate)
    {
        this.startTradingDate = startTradingDate;
    }

    public LocalDate getSpecificationApprovalDate()
    {
        return specificationApprovalDate;
    }

    /**
     * Like setStartTradingDate, this takes an already parsed date, so no format rules apply on
     * this path.
     */
    public void setSpecificationApprovalDate(LocalDate specificationApprovalDate)
    {
        this.specificationApprovalDate = specificationApprovalDate;
    }

    public String getSpecificationApprovalNumber()
    {
        return specificationApprovalNumber;
    }

    public void setSpecificationApprovalNumber(String specificationApprovalNumber)
    {
        this.specificationApprovalNumber = specificationApprovalNumber;
    }

    public String getWorkflowStatus()
    {
        return workflowStatus;
    }

    /**
     * The value is stored as given, with no check against the documented ACTV or BLKD codes.
     */
    public void setWorkflowStatus(String workflowStatus)
    {
        this.workflowStatus = workflowStatus;
    }

}
