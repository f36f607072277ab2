package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import ru.zennonia.classes.statics.data.api.WithCurrency;

/**
 * New correspondent account of a company.
 */
@Getter
@Setter
public class CorrespondentAccountNewRequest implements Serializable, WithCurrency {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String account;
    private String status;
    private String accountType;
    private String currency;

    /** The currency code that the platform's CurrencyCodeValidationRule checks. */
    @Override
    public String currency() {
        return currency;
    }
}
