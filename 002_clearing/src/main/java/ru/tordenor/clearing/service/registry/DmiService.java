/*
 * Keeps registry records of the D__I type in step with clearing events, reading and writing them
 * in the shared registry map. Each public setter first looks up a D__I by trading clearing
 * registry id, security symbol and either contract or comment, then changes its status or contract
 * and writes it back with update. When setProcContract or setProcComment finds no match, it builds
 * a new D__I from the matching AM_T record through createDmi and inserts it. setContract also
 * checks, through the sDf57 and Statement maps, whether the linked statement has been executed
 * before marking the record OK.
 */
package ru.tordenor.clearing.service.registry;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Component
public class DmiService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Registry map read and written by every method here; the sDf57 and Statement maps are used
     * only by setContract.
     */
    private final Imdg<Registry> rgsImdg;
    private final Imdg<SDf57> sDf57Imdg;
    private final Imdg<Statement> statementImdg;

    private final RegistryManager rgsMng;

    /**
     * All three maps are resolved once here by fixed map names, so each call reuses the same
     * handles.
     */
    public DmiService(ImdgProvider imdgProvider,
                      RegistryManager rgsMng) {
        rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        sDf57Imdg = imdgProvider.getImdg("Map_sDf57", SDf57.class);
        statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.rgsMng = rgsMng;
    }

    /**
     * Marks the D__I that carries this contract as PROC, or creates a new PROC record holding the
     * contract; balance is used only when creating.
     */
    public void setProcContract(Long tcrId, String securitySymbol, BigDecimal balance, String contract) {
        findDmiByContract(tcrId, securitySymbol, contract)
                .ifPresentOrElse(dmi -> {
                    dmi.setRegistryStatus(RegistryStatus.PROC.getKey());
                    dmi.setUpdated(Instant.now());
                    log.trace("updating D**I status to {}", dmi.getRegistryStatus());
                    rgsImdg.update(dmi);
                }, () -> {
                    // If no AM_T exists, createDmi returns empty and nothing is inserted; the miss
                    // is visible only through createDmi's error log.
                    createDmi(tcrId, securitySymbol, balance)
                            .ifPresent(dmi -> {
                                dmi.setContract(contract);
                                // New records go through insert, while found ones go through
                                // update.
                                rgsImdg.insert(dmi);
                                log.debug("created {}.id={}", dmi.getRegistryCode(), dmi.getId());
                            });
                });
    }

    /**
     * Same flow as setProcContract, but matches and stamps the comment field instead of contract.
     */
    public void setProcComment(Long tcrId, String securitySymbol, BigDecimal balance, String comment) {
        findDmiByComment(tcrId, securitySymbol, comment)
                .ifPresentOrElse(dmi -> {
                    dmi.setRegistryStatus(RegistryStatus.PROC.getKey());
                    dmi.setUpdated(Instant.now());
                    log.trace("updating D**I status to {}", dmi.getRegistryStatus());
                    rgsImdg.update(dmi);
                }, () -> {
                    createDmi(tcrId, securitySymbol, balance)
                            .ifPresent(dmi -> {
                                dmi.setComment(comment);
                                rgsImdg.insert(dmi);
                                log.debug("created {}.id={}", dmi.getRegistryCode(), dmi.getId());
                            });
                });
    }

    /**
     *
     * @param tcrId trading clearing registry id
     */
    public void setContract(Long tcrId, String securitySymbol, String comment, String contract) {
        // A D__I found by comment gets the contract, and is marked OK only when the statement
        // linked to the contract is executed; otherwise its status is left as it was.
        findDmiByComment(tcrId, securitySymbol, comment)
                .ifPresentOrElse(dmi -> {
                    dmi.setContract(contract);
                    dmi.setUpdated(Instant.now());
                    try {
                        // The contract is read as a numeric dbfId, so a non-numeric contract
                        // throws here and skips straight to the catch block.
                        Long dbfId = Long.valueOf(contract);
                        SDf57 sdf57 = sDf57Imdg.getFirstObjectBySQL("dbfId=%d".formatted(dbfId));
                        if(sdf57 != null){
                            ImdgPredicateBuilder pb = statementImdg.predicateBuilder();
                            // Statement is matched by the sDf57 id as its inbound document and by
                            // inOutSDfType type57.
                            ImdgPredicate stmtPrdct = pb.and(
                                    pb.equals("inSDfId", sdf57.getId()),
                                    pb.equals("inOutSDfType", InOutSDfType.type57.getKey())
                            );
                            Statement stmt = statementImdg.getFirstObjectByPredicate(stmtPrdct);
                            // A missing statement and a non-executed one both fall to the warning
                            // branch, which logs null for id and status when stmt is null.
                            if(stmt != null && OperationStatus.Executed.equalsByKey(stmt.getOperationStatus())){
                                dmi.setRegistryStatus(RegistryStatus.OK.getKey());
                            } else {
                                log.warn("tcrId={} securitySymbol={} comment={} sdf57 dbfId={} found, stmt.id={} status {}. d**i status will not be updated",
                                        tcrId, securitySymbol, comment, dbfId, stmt!=null? stmt.getId(): null, stmt!=null ? stmt.getOperationStatus(): null);
                            }
                        }

                    } catch(Throwable e) {
                        // The error is only logged; execution continues below, so the new contract
                        // is still stored even when the status check failed.
                        log.error("sdf57 search by {}: error {}", contract, ExceptionUtils.getStackTrace(e));
                    }
                    // Runs on every found record, whether or not the status was changed, so the
                    // contract and updated time are always persisted.
                    rgsImdg.update(dmi);
                    log.trace("set {}.id={} contract {}", dmi.getRegistryCode(), dmi.getId(), contract);
                }, () -> {
                    log.trace("didn't find DM*I by tcr.id={} securitySymbol={} comment={}", tcrId, securitySymbol, comment);
                });
    }

    /**
     *
     * @param tcrId trading clearing registry id
     */
    public Optional<BigDecimal> setOk(Long tcrId, String securitySymbol, String contract) {
        // One-element array because the lambda below cannot assign a local variable; it stays null
        // when no record is found.
        BigDecimal[] dmiBalance = {null};
        findDmiByContract(tcrId, securitySymbol, contract)
                .ifPresentOrElse(dmi -> {
                    dmi.setRegistryStatus(RegistryStatus.OK.getKey());
                    dmi.setUpdated(Instant.now());
                    log.trace("updating {} status to {}", dmi.getRegistryCode(), dmi.getRegistryStatus());
                    rgsImdg.update(dmi);
                    // The balance is captured after update, so callers get the balance of the
                    // record that was just set to OK.
                    dmiBalance[0] = BigDecimalUtil.safeBD(dmi.getBalance());
                }, () -> {
                    log.trace("didn't find DM*I by tcr.id={} securitySymbol={} contract={}", tcrId, securitySymbol, contract);
                });
        // Empty when no D__I matched, otherwise the value produced by safeBD for that record's
        // balance.
        return Optional.ofNullable(dmiBalance[0]);
    }

    /**
     * Filter combines the D__I registry-code SQL with equality on tcr id, symbol and contract;
     * only the first match is returned, so duplicates are not detected.
     */
    private Optional<Registry> findDmiByContract(Long tcrId, String securitySymbol, String contract) {
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        RegistryTradingParams rgsCde = RegistryTradingParams.D__I;
        ImdgPredicate prdct = pb.and(
                pb.sql(RegistryCodeSqlBuilder
                        .getInstance(rgsCde)
                        .build()),
                pb.equals("tradingClearingRegistryId", tcrId),
                pb.equals("securitySymbol", securitySymbol),
                pb.equals("contract", contract)
        );
        log.trace("searching D**I by {}", prdct);
        Registry dmi = rgsImdg.getFirstObjectByPredicate(prdct);
        return Optional.ofNullable(dmi);
    }

    /**
     * Identical to findDmiByContract except the last filter is on comment.
     */
    private Optional<Registry> findDmiByComment(Long tcrId, String securitySymbol, String comment) {
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        RegistryTradingParams rgsCde = RegistryTradingParams.D__I;
        ImdgPredicate prdct = pb.and(
                pb.sql(RegistryCodeSqlBuilder
                        .getInstance(rgsCde)
                        .build()),
                pb.equals("tradingClearingRegistryId", tcrId),
                pb.equals("securitySymbol", securitySymbol),
                pb.equals("comment", comment)
        );
        log.trace("searching D**I by {}", prdct);
        Registry dmi = rgsImdg.getFirstObjectByPredicate(prdct);
        return Optional.ofNullable(dmi);
    }

    /**
     * Looks up the AM_T record for the same tcr id and symbol and uses it as the template for the
     * new D__I; amountT becomes the new balance.
     */
    public Optional<Registry> createDmi(Long tcrId, String securitySymbol, BigDecimal amountT) {
        RegistryTradingParams rgsCde = RegistryTradingParams.AM_T;
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.equals("tradingClearingRegistryId", tcrId),
                pb.equals("securitySymbol", securitySymbol),
                pb.sql(RegistryCodeSqlBuilder
                        .getInstance(rgsCde)
                        .build())
        );
        // getSingleObjectByPredicate is used here, unlike the D__I lookups which take the first
        // match.
        Registry amT = rgsImdg.getSingleObjectByPredicate(prdct);
        if(amT == null){
            log.error("AM*T not found for tcr.id={} security.symbol={}", tcrId, securitySymbol);
            return Optional.empty();
        }

        return Optional.of(createDmi(amountT, amT));
    }

    /**
     * Builds the record but does not store it; callers must insert it themselves.
     */
    public Registry createDmi(BigDecimal amountT, Registry amT) {
        // Working on a clone leaves the AM_T record in the map unchanged.
        Registry rgsD = amT.clone();
        // zeroState runs first, so the fields set after it are not reset by it.
        RegistryManager.zeroState(rgsD);
        rgsD.setOpenBalance(BigDecimal.ZERO);
        rgsD.setCloseBalance(BigDecimal.ZERO);
        rgsD.setRegistryDesignation(RegistryDesignation.D.getKey());
        rgsD.setRegistryUnit(RegistryUnit.I.getKey());
        rgsD.setRegistryCode(RegistryUtil.clearingCode(rgsD));
        // Balance is set after the open and close balances are zeroed, so only the current balance
        // carries amountT.
        rgsD.setBalance(amountT);
        // New records start in PROC; only setOk or setContract move them to OK.
        rgsD.setRegistryStatus(RegistryStatus.PROC.getKey());
        return rgsD;
    }
}
