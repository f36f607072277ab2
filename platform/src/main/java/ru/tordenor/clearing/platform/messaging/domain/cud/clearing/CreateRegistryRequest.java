package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Creation or change of a trading clearing registry.
 */
@Getter
@Setter
public class CreateRegistryRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private Long tradingClearingRegistryId;
    private Long tcrListId;
}
