package ru.tordenor.clearing.session.stage.task;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Payload of the UnlockResources stage: unblock a value on one account for an sDf04 or sDf12 result.
 */
public class UnlockResourcesPayload {

    private String sdfMode;
    private String account;
    private Long securityId;
    private Collection<String> fullNames;
    private BigDecimal value;

    public String getSdfMode() {
        return sdfMode;
    }

    public String getAccount() {
        return account;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public Collection<String> getFullNames() {
        return fullNames;
    }

    public BigDecimal getValue() {
        return value;
    }

}
