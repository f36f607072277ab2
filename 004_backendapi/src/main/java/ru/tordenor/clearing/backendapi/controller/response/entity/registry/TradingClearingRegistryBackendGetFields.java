/*
 * Typed set of fields returned for one trading clearing registry record, filled by
 * TradingClearingRegistryBackendGetById.fromEntity and written to JSON by Jackson. Every field is
 * private and annotated with JsonProperty, so Jackson includes it in the output. The
 * ApiModelProperty annotations only describe the fields in the generated Swagger model. The two
 * timestamps use a custom InstantSerializer instead of Jackson's default handling of Instant.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.Instant;

import ru.tordenor.clearing.platform.messaging.domain.json.serialize.InstantSerializer;

public class TradingClearingRegistryBackendGetFields {


    /**
     * Boxed Long rather than long, so a missing id leaves the field null instead of reading as
     * zero.
     */
    @JsonProperty
    @ApiModelProperty(value = "Идентификатор", example = "1234")
    private Long id;


    @JsonProperty
    @ApiModelProperty(value = "Идентификатор компании", example = "1234")
    private Long companyId;


    @JsonProperty
    @ApiModelProperty(value = "од торгово-клирингового регистра", example = "ABCD")
    private String code;


    /**
     * Copied as is from TradingClearingRegistry.getMoneyAccountId, so a null there stays null here
     * rather than becoming zero.
     */
    @JsonProperty
    @ApiModelProperty(value = "Идентификатор денежного счета", example = "")
    private Long moneyAccountId;


    @JsonProperty
    @ApiModelProperty(value = "Идентификатор депозитарного счета", example = "")
    private Long depoAccountId;


    @JsonProperty
    @ApiModelProperty(value = "Код торгово-клирингового регистра", example = "")
    private String tradingClearingRegistryType;


    @JsonProperty
    @ApiModelProperty(value = "Код торгово-клирингового регистра", example = "")
    private String tradingClearingRegistryLevel;


    @JsonProperty
    @ApiModelProperty(value = "Код области применения", example = "")
    private String tradingClearingRegistryPurpose;


    /**
     * Stored as plain text from TradingClearingRegistry.getStatus; no check limits it to any set
     * of codes.
     */
    @JsonProperty
    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    private String status;



    /**
     * Filled from TradingClearingRegistry.getCreated; the custom serializer decides how the
     * instant is written.
     */
    @JsonProperty
    @ApiModelProperty("Дата-время создания записи")
    @JsonSerialize(using = InstantSerializer.class)
    private Instant createdAt;




    /**
     * Filled from TradingClearingRegistry.getUpdated and written by the same serializer as
     * createdAt.
     */
    @JsonProperty
    @ApiModelProperty("Дата-время изменения записи")
    @JsonSerialize(using = InstantSerializer.class)
    private Instant updatedAt;

    /**
     * Accessors carry no validation or copying; fromEntity calls each setter once, in the order of
     * the fields above.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getMoneyAccountId() {
        return moneyAccountId;
    }

    public void setMoneyAccountId(Long moneyAccountId) {
        this.moneyAccountId = moneyAccountId;
    }

    public Long getDepoAccountId() {
        return depoAccountId;
    }

    public void setDepoAccountId(Long depoAaccountId) {
        this.depoAccountId = depoAaccountId;
    }

    public String getTradingClearingRegistryType() {
        return tradingClearingRegistryType;
    }

    public void setTradingClearingRegistryType(String tradingClearingRegistryType) {
        this.tradingClearingRegistryType = tradingClearingRegistryType;
    }

    public String getTradingClearingRegistryLevel() {
        return tradingClearingRegistryLevel;
    }

    public void setTradingClearingRegistryLevel(String tradingClearingRegistryLevel) {
        this.tradingClearingRegistryLevel = tradingClearingRegistryLevel;
    }

    public String getTradingClearingRegistryPurpose() {
        return tradingClearingRegistryPurpose;
    }

    public void setTradingClearingRegistryPurpose(String tradingClearingRegistryPurpose) {
        this.tradingClearingRegistryPurpose = tradingClearingRegistryPurpose;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }

    public Instant getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Instant is immutable, so storing the reference given here needs no defensive copy.
     */
    public void setUpdatedAt(Instant updatedAt) {
        this.updatedAt = updatedAt;
    }
}
