/*
 * One client entry in the companies request. Its JSON binds the owning company's UUID, a client
 * code and two account strings. The class implements WithCompanyId so generic code can read the
 * referenced company, and extends WithMapId for the internal map id and flags. Two extra numeric
 * ids, one for each account, are ignored by JSON and start as null, so they hold values only after
 * the setters run.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

public class Client extends WithMapId implements WithCompanyId {
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    @JsonProperty("client_code")
    @ApiModelProperty(value = "Код клиента", example = "CLI001")
    private String clientCode;

    @JsonProperty("money_account")
    @ApiModelProperty(value = "Денежный счет клиента", example = "1234567890")
    private String moneyAccount;

    @JsonProperty("depo_account")
    @ApiModelProperty(value = "Бумажный счет клиента", example = "2223334449")
    private String depoAccount;

    /**
     * Numeric id for the money account string. JSON never sets it, so it stays null until
     * setMoneyAccountId is called.
     */
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    private Long moneyAccountId = null;
    /**
     * Numeric id for the depo account string, which behaves like moneyAccountId: null until
     * setDepoAccountId is called.
     */
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    private Long depoAccountId = null;

    /**
     * Provides the company UUID bound from company_id for the WithCompanyId contract. It is null
     * when the key is absent.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getMoneyAccount() {
        return moneyAccount;
    }

    public void setMoneyAccount(String moneyAccount) {
        this.moneyAccount = moneyAccount;
    }

    public String getDepoAccount() {
        return depoAccount;
    }

    public void setDepoAccount(String depoAccount) {
        this.depoAccount = depoAccount;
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

    public void setDepoAccountId(Long depoAccountId) {
        this.depoAccountId = depoAccountId;
    }
}
