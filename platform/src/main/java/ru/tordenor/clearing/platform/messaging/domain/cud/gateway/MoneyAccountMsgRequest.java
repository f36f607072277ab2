package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A money account of a trading clearing registry as the gateway sends it.
 */
@Getter
@Setter
public class MoneyAccountMsgRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String currCode;
}
