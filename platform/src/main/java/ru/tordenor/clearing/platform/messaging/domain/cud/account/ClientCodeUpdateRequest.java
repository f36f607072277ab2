package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import lombok.Getter;
import lombok.Setter;

/**
 * Change of a client code: the fields of a new one plus the id of the code to change (003 checks both with the
 * rules of a new client code).
 */
@Getter
@Setter
public class ClientCodeUpdateRequest extends ClientCodeNewRequest {

    private static final long serialVersionUID = 1L;

    private Long id;
}
