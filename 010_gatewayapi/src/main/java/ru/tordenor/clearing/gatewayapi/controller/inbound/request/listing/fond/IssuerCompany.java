/*
 * Describes an issuer company in an inbound listing request, bound from snake_case JSON by Jackson
 * and documented for Swagger. It only holds the values, with identity through id, and it extends
 * WithMapId.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

@ApiModel(value = "Компания эмитент")
public class IssuerCompany extends WithMapId {

    /**
     * Issuer identifier from the instrument registration module. IssuerCompanyInfo and
     * IssuerCompanySymbols carry a company_id documented as a reference to a company, but nothing
     * here links them.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "Идентификатор Эмитента в Модуле регистрации биржевых инструментов", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID id;

    @JsonProperty("short_name")
    @ApiModelProperty(value = "Основные сведения\\Сокращенное наименование на русском языке", example = "Банк ВТБ (ПАО)")
    private String shortName;

    @JsonProperty("full_name")
    @ApiModelProperty(value = "Основные сведения\\Полное наименование на русском языке", example = "Банк ВТБ (публичное акционерное общество)")
    private String fullName;

    /**
     * Documented as ACTV for an existing issuer and BLKD for a deleted one, and stored unchecked
     * as a plain String.
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "«ACTV», если Эмитент не удален\n" +
                              "«BLKD», если Эмитент удален\n", example = "ACTV")
    private String workflowStatus;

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

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
