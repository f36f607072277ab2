package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.Setter;

/**
 * A money account of a trading clearing registry as it is sent to the gateway.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Getter
@Setter
public class MoneyAccountMsgResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String eksAccount;
    private String currCode;
    private Boolean active;
}
