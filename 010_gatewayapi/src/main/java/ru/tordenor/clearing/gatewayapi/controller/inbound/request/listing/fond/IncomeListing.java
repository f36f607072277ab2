/*
 * Carries one trading-mode listing of a security from an inbound request. Jackson fills the fields
 * from the snake_case JSON keys given by @JsonProperty, and Swagger reads the @ApiModelProperty
 * texts and examples to document the model. The class only holds state: no method checks, converts
 * or links fields, so every consistency rule in the annotations must be met by whoever builds the
 * JSON. The security reference is exposed through WithSecurityId, and the class extends WithMapId.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithSecurityId;

public class IncomeListing extends WithMapId implements WithSecurityId {

    /**
     * Reference to the security this listing belongs to. It is returned through getSecurityId, so
     * code typed against WithSecurityId can read it without knowing this class.
     */
    @JsonProperty("security_id")
    @ApiModelProperty(value = "Ссылка на security", example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID securityId;

    /**
     * BigDecimal keeps a fractional or very large lot size exact, unlike the Long fields below.
     */
    @JsonProperty("lot_size")
    @ApiModelProperty(value = "Размер лота", example = "10")
    private BigDecimal lotSize;

    @JsonProperty("symbol_code")
    @ApiModelProperty(value = "Значение из «Общая информация\\Код биржевого инструмента СПВБ»", example = "VTB_001P-06")
    private String symbolCode;

    @JsonProperty("symbol_name")
    @ApiModelProperty(value = "Значение из «Общая информация\\Сокращенное наименование на русском языке»", example = "Биржевые облигации ВТБ")
    private String symbolName;

    @JsonProperty("trading_currency")
    @ApiModelProperty(value = "Валюта торгов", example = "RUB")
    private String tradingCurrency;

    /**
     * Free text with no check here. The documented values are ACTV while the trading mode exists
     * and BLKD once it is deleted, and any other string is stored as given.
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "«ACTV», если Режим торгов не удален\n" +
                              "«BLKD», если Режим торгов удален\n", example = "ACTV")
    private String workflowStatus;

    /**
     * Both price-step values are Long wrappers, so an absent JSON key leaves null rather than
     * zero, and callers reading them must handle null.
     */
    @JsonProperty("precision")
    @ApiModelProperty(value = "Точность цены, значение dir_price_min_step_precision.precision", example = "10")
    private Long precision;

    @JsonProperty("min_step")
    @ApiModelProperty(value = "Минимальный шаг цены, значение dir_price_min_step_precision.min_step", example = "10")
    private Long minStep;

    @JsonProperty("settle_code")
    @ApiModelProperty(value = "Код расчетов, значение dir_settle_code.settle_code", example = "T0")
    private String settleCode;

    /**
     * Not computed from settleCode in this class. Under the documented rule the sender drops the
     * first character of settle_code and parses the rest, so T0 gives 0 and T2 gives 2. A mismatch
     * between the two fields is kept as sent.
     */
    @JsonProperty("settle_days")
    @ApiModelProperty(value = "Из settle_code выделить подстроку – все символы, кроме первого слева, и привести подстроку к числу", example = "0")
    private Long settleDays;

    @JsonProperty("name")
    @ApiModelProperty(value = "Режим торгов, значение dir_trading_mode.name", example = "Обл. с ПК - Торги")
    private String name;

    @JsonProperty("code")
    @ApiModelProperty(value = "Режим торгов, значение dir_trading_mode.trading_code", example = "UBVC")
    private String code;

    /**
     * Documented as FOND for this package's listings, but nothing here enforces it.
     */
    @JsonProperty("sector")
    @ApiModelProperty(value = "FOND", example = "FOND")
    private String sector;

    /**
     * Read through LocalDateDeserializer instead of Jackson's default LocalDate handling. The
     * documented input form is day.month.year, so 30.12.2023 is 30 December 2023. The annotation
     * affects reading only, not how the field is written out.
     */
    @JsonProperty("start_date")
    @JsonDeserialize(
            using = LocalDateDeserializer.class
    )
    @ApiModelProperty(value = "Дата начала действия, формат «ДД.ММ.ГГГГ»", example = "30.12.2023")
    private LocalDate startDate;

    /**
     * Uses the same deserializer and documented format as startDate, and nothing here checks that
     * endDate is not before startDate.
     */
    @JsonProperty("end_date")
    @JsonDeserialize(
            using = LocalDateDeserializer.class
    )
    @ApiModelProperty(value = "Дата окончания действия, формат «ДД.ММ.ГГГГ»", example = "30.12.2023")
    private LocalDate endDate;

    /**
     * Satisfies WithSecurityId and returns null when the JSON had no security_id.
     */
    @Override
    public UUID getSecurityId() {
        return securityId;
    }

    public void setSecurityId(UUID securityId) {
        this.securityId = securityId;
    }

    public BigDecimal getLotSize() {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize) {
        this.lotSize = lotSize;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getTradingCurrency() {
        return tradingCurrency;
    }

    public void setTradingCurrency(String tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public Long getPrecision() {
        return precision;
    }

    public void setPrecision(Long precision) {
        this.precision = precision;
    }

    public Long getMinStep() {
        return minStep;
    }

    public void setMinStep(Long minStep) {
        this.minStep = minStep;
    }

    public String getSettleCode() {
        return settleCode;
    }

    public void setSettleCode(String settleCode) {
        this.settleCode = settleCode;
    }

    public Long getSettleDays() {
        return settleDays;
    }

    public void setSettleDays(Long settleDays) {
        this.settleDays = settleDays;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
