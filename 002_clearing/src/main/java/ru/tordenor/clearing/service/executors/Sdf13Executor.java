/*
 * Processes a batch of SDf13 records. The batch continues only if every record's result is
 * "EXECUTED"; otherwise execution stops and the returned Result carries an error flag. When all
 * records pass and a session is active, each A/S/B registry of that session has its balance
 * zeroed. Each such registry is then handed, with its matching T and F registries, to
 * AssetTBFProcessing. The class works on three IMDG maps that are obtained once in the constructor
 * and shared by execute and the query helpers.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.sdf.SDf13;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Service
public class
Sdf13Executor extends AbstractExecutor<SDf13> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * SDf12 map, read only by selectSdf12bySdf13 to match an SDf13's inDocument against an SDf12's
     * outDocument.
     */
    private final Imdg<SDf12> sdf12Imdg;

    private final ImdgProvider imdgProvider;

    /**
     * Registry map that both predicate queries below run against.
     */
    private final Imdg<Registry> registryImdg;

    /**
     * Session map; execute looks up the single session whose workflowStatus equals Status.Active's
     * key.
     */
    protected final Imdg<Session> sessionImdg;

    /**
     * Finds the T and F registries that pair with each A/S/B registry in execute.
     */
    protected final RegistryManager registryManager;

    /**
     * Receives each B/T/F triple with a zero amount after the B registry's balance is reset.
     */
    private final AssetTBFProcessing assets;

    public Sdf13Executor(ImdgProvider imdgProvider,
                         RegistryManager registryManager,
                         AssetTBFProcessing assets
    ) {
        // Each IMDG map is resolved by name once here and reused for every execute call.
        this.imdgProvider = imdgProvider;
        sdf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);

        this.registryManager = registryManager;
        this.assets = assets;
    }


    @Override
    public String exportTableName() {
        return "";
    }

    @Override
    public boolean isNeedToSendCommand() {
        return false;
    }

    @Override
    public void sendCommand(KafkaSender kafkaSender, Result result) {
        return;
    }

    @Override
    public Result execute(Collection<SDf13> sdf, StatementRequest statementRequest) {
        Result result = new Result();

        // A fresh id from the IMDG generator tags this batch as the child generation in the
        // result, whether or not the batch succeeds.
        var generationIdForGroup = imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);
        result.setAnyHasError(false); // наивно будем надеяться на success

        // The whole batch is checked before any registry is touched, so one record not marked
        // EXECUTED aborts everything. This includes a null result, since equals is called on the
        // literal. For example, with three records where the second is FAILED, the method returns
        // after the warning with anyHasError true and no balances changed.
        for (SDf13 sdf13 : sdf) {
            if (!"EXECUTED".equals(sdf13.getResult())) {
                log.warn("groupId={} stop execute cause: sdf13[{}].result=\"{}\" was not ok."
                        , statementRequest.getGroupId()
                        , sdf13.getId(), sdf13.getResult());
                result.setAnyHasError(true);
                return result;

            }
        }

        // At most one active session is expected here. With none, registry processing is skipped
        // and the result still reports no error.
        Session activeSession = this.sessionImdg.getSingleObjectByFieldValues(
                Map.of("workflowStatus", Status.Active.getKey()));

        Instant processingDatetime = Instant.now();

        if (activeSession != null) {
            Collection<Registry> registriesByActiveSessionId = selectASBRegistryBySessionId(activeSession.getId());
            //TODO принять решение про обрабатываему инфу и шаги которым нужно подвергнуть её
            registriesByActiveSessionId.forEach(registry -> {
                // The B registry's balance is reset to zero on the queried object before
                // AssetTBFProcessing receives it.
                registry.setBalance(BigDecimal.ZERO);
                // F and T registries are located by the same company, account and contract as the
                // B registry, with the B registry itself also passed in.
                Optional<Registry> registryUnitF = registryManager.findRegByUnit(
                            registry.getCompanyId(),
                            registry.getAccountId(),
                            registry.getContract(),
                            registry,
                            RegistryUnit.F);
                Optional<Registry> registryUnitT = registryManager.findRegByUnit(
                        registry.getCompanyId(),
                        registry.getAccountId(),
                        registry.getContract(),
                        registry,
                        RegistryUnit.T);

                // A B registry lacking either partner is skipped without logging. Only complete
                // triples are processed, in the order B, T, F, with a zero amount.
                if (registryUnitF.isPresent() && registryUnitT.isPresent()) {
                    assets.process(registry,
                            registryUnitT.get(),
                            registryUnitF.get(),
                            BigDecimal.ZERO);
                }


            });


        }


        return result;
    }

    /**
     * Matches registries with designation A, instrument type S and unit B that belong to the given
     * session. The inner and groups the three fixed conditions, and the outer one adds the
     * session.
     */
    protected Collection<Registry> selectASBRegistryBySessionId(Long sessionId) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        var query = pb.and(
                pb.and(
                        pb.equals("registryDesignation", RegistryDesignation.A.getKey()),
                        pb.equals("registryInstrumentType", RegistryInstrumentType.S.getKey()),
                        pb.equals("registryUnit", RegistryUnit.B.getKey())
                ),
                pb.equals("sessionId", sessionId)
        );
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(query);

        log.trace("Selected {} registry's by sql: {}",result.size(), query);
        return result;
    }


    /**
     * Ищет sdf12, у которого outDocument совпадает с inDocument переданного sdf13
     *
     * @param sDf13 sdf13
     * @return найденный sdf12 или null
     */
    protected SDf12 selectSdf12bySdf13(SDf13 sDf13) {
        // When several SDf12 share the outDocument, only the first match is returned.
        SDf12 sdf12 = sdf12Imdg.getFirstObjectByFieldValues(Map.of("outDocument", sDf13.getInDocument()));
        //TODO валидация: security, symbol, stacks

        return sdf12;
    }

    /**
     * Uses the same A/S/B filter as the session query, narrowed instead by account and security
     * code.
     */
    protected Collection<Registry> selectRegistryForSDF12(String account, String securityCode) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

        var query = pb.and(
                pb.and(
                        pb.equals("registryDesignation", RegistryDesignation.A.getKey()),
                        pb.equals("registryInstrumentType", RegistryInstrumentType.S.getKey()),
                        pb.equals("registryUnit", RegistryUnit.B.getKey())
                ),
                pb.equals("account", account),
                pb.equals("securityCode", securityCode)
        );

        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(query);
        log.trace("Selected {} registry's by sql: {}",result.size(), query);
        return result;

    }

    /**
     * Уменьшает баланс реестра на value; пустой баланс считается нулём
     */

    boolean unlockRegistry(Registry registry, BigDecimal value) {

        // Substituting zero keeps subtract from failing on a missing balance. For example, a null
        // balance with value 5 leaves -5, and a balance of 3 with value 5 leaves -2, since no
        // lower bound is checked. The result is always true.
        if (registry.getBalance() == null) {
            registry.setBalance(BigDecimal.ZERO);
        }

        registry.setBalance(registry.getBalance().subtract(value));

        return true;
    }




}
