/*
 * Response returned after an operation is sent to a Kafka topic: the inherited code and message
 * plus a QueueSuccessResponse payload naming the action type and request id.
 */
package ru.tordenor.clearing.backendapi.controller.response.cud;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ в результате отправки операции в топик Kafka.")
public class CudResponse extends BasicTordenorResponse {
    @ApiModelProperty(value = "Информация о принятом запросе")
    QueueSuccessResponse payload;

    public QueueSuccessResponse getPayload() {
        return payload;
    }

    public void setPayload(QueueSuccessResponse payload) {
        this.payload = payload;
    }

}
