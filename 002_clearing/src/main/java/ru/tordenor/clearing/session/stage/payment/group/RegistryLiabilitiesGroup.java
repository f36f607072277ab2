/*
 * Merges registry groups into payment groups. Each input group is reduced by obtain to its single
 * LS_T and CS_T registries, and a group missing either is logged and dropped. Pairs whose
 * registries agree on security, both trading clearing registry ids, company and counterparty are
 * folded into one PaymentGroup. That group holds every matching ls_t and the sum of their
 * balances, and it is keyed by the id of the first ls_t. A group with more than one LS_T or CS_T
 * aborts the whole call with IllegalStateException.
 */
package ru.tordenor.clearing.session.stage.payment.group;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.text.TextUtil;

public class RegistryLiabilitiesGroup {
    private static final Logger log = LoggerFactory.getLogger(RegistryLiabilitiesGroup.class);

    public static Map<Long, PaymentGroup> group(Map<Long, List<Registry>> collectionsByGroupId) {
        Map<Long, PaymentGroup> result = new HashMap<>(); //ls_t id:paymentGroup
        // One entry per input group, in map iteration order; an entry is null when its group lacks
        // an LS_T or CS_T, so positions stay aligned for the index loops below.
        List<Pair<Registry, Registry>> lstCstGroup = collectionsByGroupId.entrySet().stream()
                .map(e -> {
                    Long groupId = e.getKey();
                    List<Registry> rgs = e.getValue();
                    Registry ls_t = obtain(rgs, RegistryTradingParams.LS_T);
                    Registry cs_t = obtain(rgs, RegistryTradingParams.CS_T);
                    if (ls_t == null || cs_t == null) {
                        log.error("groupId {} registries {} failed to find LS_T/CS_T", groupId,
                                rgs.stream().map(TordenorObjectBase::getId).map(Object::toString).collect(TextUtil.join));
                        return null;
                    }
                    return new Pair<>(ls_t, cs_t);
                }).collect(Collectors.toList());
        // Greedy merge: pair i claims every later pair that matches it, and claimed pairs are set
        // to null so they are not emitted again. Example: groups A, B, C in that order with ls_t
        // balances 100, 50 and 20, where A and C match, give two groups: A's id with sum 120 and
        // B's id with sum 50.
        for (int i = 0; i < lstCstGroup.size(); i++) {
            Pair<Registry, Registry> pair = lstCstGroup.get(i);
            if (pair != null) {
                Registry ls_t = pair.getFirst();
                List<Registry> relatedLiabilities = new LinkedList<>();
                relatedLiabilities.add(ls_t);
                for (int j = i + 1; j < lstCstGroup.size(); j++) {
                    Pair<Registry, Registry> anotherGroup = lstCstGroup.get(j);
                    if (anotherGroup != null) {
                        Registry related = anotherGroup.getFirst();
                        if (rgsOfTheSameAgents(pair.getFirst(), pair.getSecond(), anotherGroup.getFirst(), anotherGroup.getSecond())) {
                            relatedLiabilities.add(related);
                            lstCstGroup.set(j, null);
                        }
                    }
                }
                PaymentGroup paymentGroup = new PaymentGroup();
                paymentGroup.setLs_tRegistries(relatedLiabilities);
                paymentGroup.setLs_tId(ls_t.getId());
                // Null balances are skipped, so a group whose balances are all null sums to zero.
                paymentGroup.setSum(relatedLiabilities.stream().map(Registry::getBalance).filter(Objects::nonNull).
                        reduce(BigDecimal.ZERO, BigDecimal::add));
                result.put(paymentGroup.getLs_tId(), paymentGroup);
            }
        }
        return result;
    }

    /**
     * All five keys must be equal for a merge; Objects.equals treats two nulls as equal, so
     * registries with missing ids still match each other.
     */
    private static boolean rgsOfTheSameAgents(Registry ls_t1, Registry cs_t1, Registry ls_t2, Registry cs_t2) {
        return Objects.equals(ls_t1.getSecurityId(), ls_t2.getSecurityId()) &&
                Objects.equals(ls_t1.getTradingClearingRegistryId(), ls_t2.getTradingClearingRegistryId()) &&
                Objects.equals(cs_t1.getTradingClearingRegistryId(), cs_t2.getTradingClearingRegistryId()) &&
                Objects.equals(ls_t1.getCompanyId(), ls_t2.getCompanyId()) &&
                Objects.equals(ls_t1.getCounterPartyId(), ls_t2.getCounterPartyId());
    }

    /**
     * Returns the only registry matching the code, or null when none matches, which includes an
     * empty group.
     */
    private static Registry obtain(Collection<Registry> group, RegistryTradingParams cde) {
        List<Registry> allRegistries = group.stream().filter(rgs -> RegistryManager.equalsByCode(cde, rgs)).toList();
        if (allRegistries.size() > 1) {
            // The group id is read from the first element, which exists because at least two
            // entries matched.
            throw new IllegalStateException("more than one " + cde + " entry in group " + group.iterator().next().getGroupId());
        }
        if (allRegistries.size() == 1) {
            return allRegistries.iterator().next();
        }
        return null;
    }

}
