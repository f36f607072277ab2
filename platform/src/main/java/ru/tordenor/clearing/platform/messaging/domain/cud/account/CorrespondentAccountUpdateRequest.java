/*
 * Payload for changing a correspondent account: its id plus the same fields as a new one. Unlike
 * CorrespondentAccountNewRequest, it does not expose its currency through WithCurrency.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Change of a correspondent account.
 */
@Getter
@Setter
public class CorrespondentAccountUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long companyId;
    private String account;
    private String status;
    private String accountType;
    private String currency;
}
