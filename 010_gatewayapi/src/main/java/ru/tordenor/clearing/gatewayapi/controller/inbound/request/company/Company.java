/*
 * One participant entry in the companies request. Jackson binds a UUID id and six strings (names
 * and codes) from snake_case keys, and the class inherits the map id and flags from WithMapId.
 * Nothing here validates any field, so a field whose key is absent stays null. getId has the same
 * signature as WithId.getId, but the class does not declare that interface.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

public class Company extends WithMapId {
    /**
     * This is the participant's UUID. Client entries refer to it through their company_id.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "Идентификатор участника", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID id;

    @JsonProperty("short_name")
    @ApiModelProperty(value = "Краткое наименование участника", example = "ООО «Ромашка»")
    private String shortName;

    @JsonProperty("full_name")
    @ApiModelProperty(value = "Полное наименование участника", example = "Общество с ограниченной ответственностью «Ромашка»")
    private String fullName;

    @JsonProperty("trading_code")
    @ApiModelProperty(value = "Биржевой код участника", example = "49")
    private String tradingCode;

    /**
     * The Swagger text marks this as filled only for clearing participants, but the class does not
     * enforce that, so it can be null.
     */
    @JsonProperty("clearing_code")
    @ApiModelProperty(value = "Краткий клиринговый код участника клиринга. Заполняется, если участник является " +
        "участником клиринга.", example = "49")
    private String clearingCode;

    @JsonProperty("registration_code")
    @ApiModelProperty(value = "Регистрационный код участника", example = "E/I/7700000000///////1/044500000")
    private String registrationCode;

    /**
     * The Swagger text marks this as filled only for initiators. As with clearingCode, nothing
     * checks it, and it may be null.
     */
    @JsonProperty("initiator_code")
    @ApiModelProperty(value = "Код инициатора. Заполняется, если участник является инициатором.", example = "AB")
    private String initiatorCode;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTradingCode() {
        return tradingCode;
    }

    public void setTradingCode(String tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getInitiatorCode() {
        return initiatorCode;
    }

    public void setInitiatorCode(String initiatorCode) {
        this.initiatorCode = initiatorCode;
    }
}
