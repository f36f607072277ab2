package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * New correspondent account of a company.
 */
@Getter
@Setter
public class CorrespondentAccountNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String account;
    private String status;
    private String accountType;
    private String currency;
}
