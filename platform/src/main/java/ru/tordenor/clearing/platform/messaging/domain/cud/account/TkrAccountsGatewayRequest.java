package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * Accounts of a gateway TKR request, grouped by operation.
 */
@Getter
@Setter
public class TkrAccountsGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private UUID requestId;
    private List<TkrAccount> accounts;
}
