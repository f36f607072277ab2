/*
 * Holds the code and message every API response carries; subclasses add a payload, and Jackson and
 * Swagger read the fields through these accessors and annotations.
 */
package ru.tordenor.clearing.backendapi.controller.response;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Базовый формат ответа")
public class BasicTordenorResponse {

    @ApiModelProperty(value = "Код ответа (успешный 0)", required = true)
    private long code;
    @ApiModelProperty(value = "Коментарий к статусу запроса (опциональный)")
    private String message;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
