package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Change of a clearing account: its status code (0, 1 or 2) and the trading code of the deal's company.
 */
@Getter
@Setter
public class ClearingAccountUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String account;
    private Integer status;
    private String deal;
}
