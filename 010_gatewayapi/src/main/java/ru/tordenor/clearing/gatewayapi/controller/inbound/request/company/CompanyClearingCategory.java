/*
 * Carries one clearing-category admission record for a company as a JSON request body. Jackson
 * binds the snake_case keys company_id, category and workflow_status to the private fields through
 * @JsonProperty, and Swagger shows the documented codes from @ApiModelProperty. The getters and
 * setters only read and store the values, with no checks, so both codes stay free text. The
 * company id is read through the WithCompanyId contract.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Its getCompanyId overrides WithCompanyId, so code typed against that interface can read the
 * company id from this record the same way as from the other company request types that implement
 * it.
 */
public class CompanyClearingCategory extends WithMapId implements WithCompanyId {
    /**
     * Сссылка на company
     */
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;


    /**
     * Категория клиринга
     */
    @JsonProperty("category")
    @ApiModelProperty(value = "Категория клирингового обслуживания. Возможные значения:\n" +
            "·         C - Категория «Ц»\n" +
            "·         B - Категория «Б»\n" +
            "·         F - Категория «Ф»\n" +
            "·         I - Категория «И»\n" +
            "·         V - Категория «В»\n" +
            "·         T - Категория «Т»\n" +
            "·         K - Категория «К»\n", example = "F")
    private String category;


    /**
     * Статус допуска
     */
    @JsonProperty("workflow_status")
    @ApiModelProperty(value = "Статус допуска к категории на текущую дату. Возможные значения:\n" +
            "·         ACTV – Участник клиринга\n" +
            "·         APPL – Допущен к клиринговому обслуживанию\n" +
            "·         SSPD – Допуск приостановлен\n" +
            "·         ROPN – Допуск возобновлен\n" +
            "·         CLOS – Допуск прекращен\n", example = "CLOS")
    private String workflowStatus;

    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    /**
     * Returns the category exactly as bound from JSON. A missing key leaves null, and letters
     * outside the documented list are not rejected here.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returned unchanged, null when workflow_status was absent, and never compared against ACTV,
     * APPL, SSPD, ROPN or CLOS.
     */
    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
