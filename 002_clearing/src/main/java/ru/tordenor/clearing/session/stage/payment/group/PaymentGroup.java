/*
 * Mutable holder for a payment group: a list of ls_t registries, their summed balance and the id
 * that keys the group; each field stays null until set.
 */
package ru.tordenor.clearing.session.stage.payment.group;

import java.math.BigDecimal;
import java.util.List;

import ru.zennonia.classes.statics.data.registry.Registry;

public class PaymentGroup {
    private List<Registry> ls_tRegistries;
    /**
     * Not derived from the registry list; setting one does not update the other.
     */
    private BigDecimal sum;
    private Long ls_tId;

    public List<Registry> getLs_tRegistries() {
        return ls_tRegistries;
    }

    public void setLs_tRegistries(List<Registry> ls_tRegistries) {
        this.ls_tRegistries = ls_tRegistries;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public Long getLs_tId() {
        return ls_tId;
    }

    public void setLs_tId(Long ls_tId) {
        this.ls_tId = ls_tId;
    }

}
