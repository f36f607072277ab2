/*
 * Spring component that keeps the depo payment instruction register map store's loading but treats
 * every id and object as loadable. Its loadAllKeys returns an empty key list instead of listing
 * stored keys.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.DepoPaymentInstructionRegister;
import ru.tordenor.clearing.imdg.businessobject.DepoPaymentInstructionRegisterMapStore;

@Component
public class DepoPaymentInstructionRegisterHistoryMapStore extends DepoPaymentInstructionRegisterMapStore {
    public DepoPaymentInstructionRegisterHistoryMapStore(final JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Accepts any id, null included, without checking it.
     */
    protected boolean isLoadable(final Long id) {
        return true;
    }

    /**
     * Accepts any instruction register object without inspecting its contents.
     */
    @Override
    protected boolean isLoadable(final DepoPaymentInstructionRegister obj) {
        return true;
    }

    /**
     * Logs the call and returns a new, empty, mutable list.
     */
    public Iterable<Long> loadAllKeys() {

        log.debug("DepoPaymentInstructionRegister loadAllKeys is called");
        List<Long> emptyList = new ArrayList<>();
        return emptyList;

    }
}
