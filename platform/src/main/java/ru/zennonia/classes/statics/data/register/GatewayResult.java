package ru.zennonia.classes.statics.data.register;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The result of a request sent through the gateway (table GATEWAY_RESULT, Map_GatewayResult).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class GatewayResult extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String requestId;
    private String nameRequest;
    private String request;
    private String result;
    private String gatewayResultStatus;
}
