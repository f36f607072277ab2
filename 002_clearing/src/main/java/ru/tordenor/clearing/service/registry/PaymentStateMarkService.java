/*
 * Creates DM*V registry records for a clearing session from paired CM*T and LM*T records.
 * createDmv reads the session's MKR-section CM*T and LM*T registries with status OK, keeps those
 * settling on their value date, and groups them by groupId. For each group holding both a C and an
 * L record, whose LM*T company has an active ODEP role, it clones the CM*T into a DM*V awaiting a
 * response and inserts it. It then passes the CM*T owner's money assets to AssetTBFProcessing with
 * a zero amount.
 */
package ru.tordenor.clearing.service.registry;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.CompanyRole;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;

@Component
public class PaymentStateMarkService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Registry> rgsImdg;
    private final Imdg<Company> cmpImdg;
    private final Imdg<CompanyRoleSet> cmpRoleImdg;

    private final AssetTBFProcessing assets;

    @Autowired
    public PaymentStateMarkService(ImdgProvider imdgProvider, AssetTBFProcessing assets) {
        rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        cmpImdg = imdgProvider.getImdg("Map_Company", Company.class);
        cmpRoleImdg = imdgProvider.getImdg("Map_CompanyRoleSet", CompanyRoleSet.class);
        this.assets = assets;
    }

    public void createDmv(Long sessionId) {
        // Создание DM*V
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        // выборка CM*T и LM*T
        ImdgPredicate prdct = pb.and(pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CM_T, RegistryTradingParams.LM_T).build()),
            pb.equals("sessionId", sessionId),
            pb.equals("section", Section.MKR.getKey()),
            pb.equals("registryStatus", RegistryStatus.OK.getKey()));

        // Records lacking either date, or whose settlement date differs from the value date, are
        // dropped before grouping, so a group can lose half its pair and be skipped below.
        Collection<Registry> claimsAndLiabilities = rgsImdg.getCollectionObjectsByPredicate(prdct);
        // группировка по groupId
        Map<Long, List<Registry>> groups =
            claimsAndLiabilities.stream().filter(rgs -> rgs.getValueDate() != null)
                .filter(rgs -> rgs.getSettlementDate() != null)
                .filter(rgs -> rgs.getSettlementDate().equals(rgs.getValueDate()))
                .collect(Collectors.groupingBy(Registry::getGroupId));

        log.debug("found {} ({} groups) CM*T/LM*T by {}", claimsAndLiabilities.size(),
            groups.size(), prdct.toString());
        // в каждой группе
        for (Map.Entry<Long, List<Registry>> group : groups.entrySet()) {
            Long groupId = group.getKey();
            // Gives the first record in the group whose designation matches by key, or null; any
            // extra C or L records in a group are ignored.
            Function<RegistryDesignation, Registry> findRgs =
                rd -> group.getValue().stream().filter(rgs -> rd.equalsByKey(rgs.getRegistryDesignation())).findFirst().orElse(null);
            Registry cm_t = findRgs.apply(RegistryDesignation.C);
            Registry lm_t = findRgs.apply(RegistryDesignation.L);
            if (cm_t == null || lm_t == null) {
                log.warn("groupId {}, coudn't find CM*T or LM*T", groupId);
                continue;
            }
            // найдена пара (cm_t,lm_t)

            // находим компанию для lm*t - дожны быть активная РВО
            CompanyRoleSet initRole = cmpRoleImdg.getFirstObjectBySQL("companyId = %d and companyRole = '%s' and workflowStatus = '%s'".
                formatted(lm_t.getCompanyId(), CompanyRole.ODEP.getKey(), WorkflowStatus.Active.getKey()));

            // Without an active ODEP role for the LM*T company the group is skipped, and nothing
            // is inserted or processed for it.
            if (initRole == null) {
                log.debug("groupId {}, initiator (lm*t.id={}) does not have ODEP role", groupId, lm_t.getId());
                continue;
            }

            // The DM*V starts from a clone of the CM*T, so fields not reset or set below come from
            // it.
            Registry dm_v = cm_t.clone();

            // обнуляем состояние из CM*T
            RegistryManager.zeroState(dm_v);

            dm_v.setRegistryDesignation(RegistryDesignation.D.getKey());
            dm_v.setRegistryUnit(RegistryUnit.V.getKey());
            // The code is derived from the clone, so it is computed only after the designation and
            // unit become D and V.
            dm_v.setRegistryCode(RegistryUtil.clearingCode(dm_v));
            // берем остаток CM*T и отписываем в DM*V.balance
            dm_v.setBalance(cm_t.getBalance());
            // ожидание ответа
            dm_v.setRegistryStatus(RegistryStatus.PROC.getKey());

            // Inserted only once fully built; the balance is copied after zeroState so the reset
            // cannot change it, and the id logged next is read after the insert.
            rgsImdg.insert(dm_v);

            log.debug("groupId {}, lm*t.id={}, cm*t.id={} created dm*v.id={}",
                groupId, lm_t.getId(), cm_t.getId(), dm_v.getId());

            // отписываем оставшиеся деньги RUB по лицевому счету
            Optional<AssetTrio> assetsFound = assets.searchMoneyByAccAndCompany(cm_t.getCompanyId(), cm_t.getAccountId());
            // When money assets exist for the CM*T's company and account, the trio is passed to
            // process with a zero amount; when none are found the inserted DM*V is still kept.
            assetsFound.ifPresent(assetTrio -> assets.process(assetTrio.a__b(), assetTrio.a__t(),assetTrio.a__f(), BigDecimal.ZERO));
        }
    }

}
