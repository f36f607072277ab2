/*
 * Maps fixed destination strings to the action classes that handle creating, updating and deleting
 * money market securities.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.MoneyMarketSecurityNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.MoneyMarketSecurityUpdateAction;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;

/*
 * Информация соответствия action(динамика) с back-end обьектами(статика)
 */

@Service
public class CudMetaService {

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, Class<? extends IAction<?>>> mapping = new HashMap<>();

    public CudMetaService() {
        mapping.put("money-market-security-new", MoneyMarketSecurityNewAction.class);
        mapping.put("money-market-security-update", MoneyMarketSecurityUpdateAction.class);
        mapping.put("money-market-security-delete", CommonDeleteAction.class);
    }

    /**
     * Returns null for an unknown destination. The cast is unchecked, so a caller's T is not
     * verified here, and a mismatch shows up only where the class is used.
     */
    public <T extends IAction<?>> Class<T> byDestination(String destination) {
        @SuppressWarnings("unchecked")
        Class<T> action = (Class<T>)mapping.get(destination);
        return action;
    }
}
