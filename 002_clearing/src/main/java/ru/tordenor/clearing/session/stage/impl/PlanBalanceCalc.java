/*
 * Reduces A__T plan balances by the A__B balances of one session. stageRevision2 loads every A__T
 * registry, with no session filter, and only that session's A__B registries. It indexes the A__B
 * registries by company, account and security, and subtracts each matching list's balances from
 * the A__T planBalance. Each call subtracts again, so calling it twice for the same session
 * doubles the deduction.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Component
public class PlanBalanceCalc {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Registry> rgsImdg;

    public PlanBalanceCalc(ImdgProvider imdgProvider) {
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    /**
     * A__T.planBalance -= SUM(A__B[Company, Account, Security].balance) of the session
     * @param sessionId session Identifier
     */
    public void stageRevision2(Long sessionId) {
        String sqlAT = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.A__T).build();
        String sqlAB = String.format("(%s) and sessionId = %d",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.A__B).build(),
                sessionId);
        Collection<Registry> registriesAT = rgsImdg.getCollectionObjectsBySQL(sqlAT);
        Collection<Registry> registriesAB = rgsImdg.getCollectionObjectsBySQL(sqlAB);
        log.debug("Select {} registers by \"{}\", {} registers by \"{}\" for revision step 2",
                registriesAT.size(), sqlAT,
                registriesAB.size(), sqlAB);

        // Triple equality compares the three elements, so a new MutableTriple built from an A__T
        // finds the A__B list with the same ids.
        Map<Triple<Long, Long, Long>, List<Registry>> regABIndex = registriesAB.stream()
                .collect(Collectors.groupingBy(reg -> new MutableTriple<>(reg.getCompanyId(), reg.getAccountId(), reg.getSecurityId())));

        int updateCount = 0;
        // One timestamp is shared by all updates of this run.
        Instant now = Instant.now();

        for (Registry regT : registriesAT) {
            Triple<Long, Long, Long> key = new MutableTriple<>(regT.getCompanyId(), regT.getAccountId(), regT.getSecurityId());
            List<Registry> regsB = regABIndex.get(key);
            // An A__T with no A__B in this session is not changed, timestamped or counted.
            if (regsB == null) {
                log.debug("Registry A__B for registry[{}] (A__T key {}) not found", regT, key);
                continue;
            }
            // Example: a planBalance of 500 with matched A__B balances of 100 and 50 ends at 350.
            for (Registry regB : regsB) {
                regT.setPlanBalance(
                        BigDecimalUtil.safeBD(regT.getPlanBalance())
                        .subtract(
                        BigDecimalUtil.safeBD(regB.getBalance())
                ));
            }
            regT.setUpdated(now);
            rgsImdg.update(regT);
            updateCount++;
        }
        log.debug("Updated {} registers A__T with planBalance at {}", updateCount, now);
    }
}
