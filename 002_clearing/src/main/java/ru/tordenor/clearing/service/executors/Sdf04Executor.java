/*
 * Applies a batch of SDf04 records to A/M/B registry balances, then clamps negative balances in
 * the active session. execute first checks every record's import result and stops with an error
 * flag if any is not OK. Only then does it draw one generation id for the group. For each record
 * it resolves the debit and credit accounts and picks the registry search by account type. It
 * passes the matching registries to AssetTBFProcessing with the parsed debit sum. Finally it
 * zeroes negative A/M/B balances of the active session, realigning their F and T unit registries,
 * and sends no Kafka command.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class Sdf04Executor extends AbstractExecutor<SDf04> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ImdgProvider imdgProvider;
    private final Imdg<Registry> registryImdg;
    private final Imdg<Account> accountImdg;
    private final AnltSearcher anltSearcher;
    private final IMessageResolver msgRslv;
    protected final Imdg<Session> sessionImdg;
    private RegistryManager registryManager;
    private final AssetTBFProcessing assets;

    public Sdf04Executor( ImdgProvider imdgProvider,
                          AnltSearcher anltSearcher,
                          IMessageResolver msgRslv,
                          RegistryManager registryManager,
                          AssetTBFProcessing assets ) {

        this.imdgProvider = imdgProvider;
        // Grid handles are fetched once here by map name and reused for every query and update in
        // this class.
        registryImdg = imdgProvider.getImdg( "Map_Registry", Registry.class );
        accountImdg = imdgProvider.getImdg( "Map_Account", Account.class );
        sessionImdg = imdgProvider.getImdg( "Map_Session", Session.class );
        this.anltSearcher = anltSearcher;
        this.msgRslv = msgRslv;
        this.registryManager = registryManager;
        this.assets = assets;
    }

    @Override
    public String exportTableName() {
        return "";
    }

    @Override
    public boolean isNeedToSendCommand() {
        // Reports that this executor has no command to send, which is why sendCommand below does
        // nothing.
        return false;
    }

    @Override
    public void sendCommand( KafkaSender kafkaSender,
                             Result result ) {
        // noop
    }

    @Override
    public Result execute( Collection<SDf04> sdf,
                           StatementRequest statementRequest ) {

        Result result = new Result();

        for ( var sdf04 : sdf ) {

            // The check runs over the whole batch before anything is changed, so one bad record
            // leaves all registries untouched. StringUtils.contains is a null-safe substring test:
            // a null import result counts as not OK, and any value containing "OK" passes.
            if ( !StringUtils.contains( sdf04.getImp_result(), "OK" ) ) {

                log.warn( "groupId={} stop execute, cause: sdf04[{}].Imp_result=\"{}\" was not ok.", statementRequest.getGroupId(), sdf04.getId(), sdf04.getImp_result() );


                // Returning here skips the generation id, so the result carries only the error
                // flag.
                result.setAnyHasError( true );

                return result;
            }

        }

        // One id is drawn per group, and only after the whole batch has passed validation.
        var generationIdForGroup = imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId( generationIdForGroup );

        for ( SDf04 sdf04 : sdf ) {

            log.debug( "Process sdf04 record; sdf04.id: {}", sdf04.getId() );

            // findAccount yields null for a null account number or when nothing matches. isType
            // then returns false for that side, and the debit search falls into its error branch.
            Account accDeb = findAccount( sdf04.getC_acc_deb() );

            Account accCred = findAccount( sdf04.getC_acc_cred() );

            // The null check lets callers pass an unresolved account without a separate guard.
            BiFunction<Account, AccountType, Boolean> isType = ( acc,
                                                                 type ) -> ( acc != null ) && type.equalsByKey( acc.getAccountType() );

            // Clrn and Tran accounts are searched by their own account number. Anlt accounts are
            // first resolved through specif_1 and pay_val, and the registries of the resolved
            // account are used. Any other type, or a null account, is logged and yields no
            // registries.
            Function<Account, Collection<Registry>> srch = acc -> {
                Collection<Registry> registries;

                if ( isType.apply( acc, AccountType.Clrn ) || isType.apply( acc, AccountType.Tran ) ) {
                    registries = selectRegistryForSDF04( acc.getAccount() );
                }
                else if ( isType.apply( acc, AccountType.Anlt ) ) {
                    var anltSearch = anltSearcher.loadByAnlt( sdf04.getSpecif_1(), sdf04.getPay_val() );

                    if ( !anltSearch.isFound() ) {

                        log.error( "sdf04.id={} search by specif1 failed {}", sdf04.getId(), msgRslv.resolve( anltSearch.getError() ) );

                        registries = Collections.emptyList();
                    }
                    else {
                        registries = selectRegistryForSDF04( anltSearch.getAccount().getAccount() );
                    }
                }
                else {

                    log.error( "FATAL error: no registry search defined for '{}' account type", acc != null ? acc.getAccountType() : null );

                    registries = Collections.emptyList();
                }

                return registries;
            };

            // Both sides use sum_deb. For example, a sum_deb of "150.00" adds 150.00 through each
            // debit registry and passes -150.00 to each Tran credit registry. An unparsable sum is
            // applied as zero.
            srch.apply( accDeb )
                .forEach( am_b -> assets.processByAm_b( am_b, parseString( sdf04.getSum_deb() ) ) );

            // Credit accounts are touched only when they are Tran. Clrn and Anlt credit accounts
            // receive nothing.
            if ( isType.apply( accCred, AccountType.Tran ) )
                srch.apply( accCred )
                    .forEach( am_b -> assets.processByAm_b( am_b, parseString( sdf04.getSum_deb() ).negate() ) );
        }

        // The session is matched by its workflowStatus key; if none is found, the clamping step
        // below is skipped.
        Session activeSession = sessionImdg.getSingleObjectByFieldValues( Map.of(
                "workflowStatus", Status.Active.getKey() ) );
        // A single timestamp is shared by every registry updated in this pass.
        var now = Instant.now();

        if ( activeSession != null ) {

            // reset negative balances of the active session's A/M/B registries
            Collection<Registry> registriesByActiveSessionId = selectAMBRegistryBySessionId( activeSession.getId() );
            // Only registries whose balance is below zero are touched. For example, a balance of
            // -20 becomes 0 and one of 5 is left as is.
            registriesByActiveSessionId.stream().filter( r -> r.getBalance()
                                                               .compareTo( BigDecimal.ZERO ) < 0 )
                                       .forEach( registry -> {
                                           registry.setBalance( BigDecimal.ZERO );

                                           // The F and T unit registries are looked up for the
                                           // same company, account and contract. assets.process
                                           // runs only when both are found. The zeroed balance and
                                           // timestamp are saved either way.
                                           var registryUnitF = registryManager.findRegByUnit(
                                                   registry.getCompanyId(), registry.getAccountId(), registry.getContract(), registry,
                                                   RegistryUnit.F );
                                           var registryUnitT = registryManager.findRegByUnit(
                                                   registry.getCompanyId(), registry.getAccountId(), registry.getContract(), registry,
                                                   RegistryUnit.T );
                                           if ( registryUnitF.isPresent() && registryUnitT.isPresent() ) {
                                               assets.process( registry, registryUnitT.get(),
                                                       registryUnitF.get(), BigDecimal.ZERO );
                                           }

                                           registry.setUpdated( now );
                                           // The write-back is needed because the registry was
                                           // changed in memory after being read from the grid.
                                           registryImdg.update( registry );
                                       } );
        }

        return result;
    }

    /**
     * Only the first match is returned; the order among duplicate account numbers is whatever the
     * grid returns.
     */
    private Account findAccount( String account ) {
        if ( account == null )
            return null;

        ImdgPredicateBuilder pb = accountImdg.predicateBuilder();
        return accountImdg.getCollectionObjectsByPredicate( pb.equals( "account", account ) )
                          .stream()
                          .findFirst()
                          .orElse( null );
    }

    /**
     * Restricts the search to registries with designation A, instrument type M and unit B that
     * belong to the given account number.
     */
    protected Collection<Registry> selectRegistryForSDF04( String account ) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate query = pb.and(
                pb.and(
                        pb.equals( "registryDesignation", RegistryDesignation.A.getKey() ),
                        pb.equals( "registryInstrumentType", RegistryInstrumentType.M.getKey() ),
                        pb.equals( "registryUnit", RegistryUnit.B.getKey() )
                ),
                pb.equals( "account", account )
        );

        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate( query );

        log.trace( "Selected {} registry's by sql: {}", result.size(), query );
        return result;
    }

    /**
     * Uses the same A/M/B filter as selectRegistryForSDF04 but keys on the session id instead of
     * the account.
     */
    protected Collection<Registry> selectAMBRegistryBySessionId( Long sessionId ) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate query = pb.and( pb.and(
                        pb.equals( "registryDesignation", RegistryDesignation.A.getKey() ),
                        pb.equals( "registryInstrumentType", RegistryInstrumentType.M.getKey() ),
                        pb.equals( "registryUnit", RegistryUnit.B.getKey() )
                ),
                pb.equals( "sessionId", sessionId )
        );

        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate( query );

        log.trace( "Selected {} registry's by sql: {}", result.size(), query );
        return result;
    }

    /**
     * Treats a missing balance as zero, subtracts the value, stamps the update time and writes the
     * registry back. For example, a balance of 100 and a value of 30 leave 70. The result is true
     * in every case where no exception is thrown.
     */
    boolean unlockRegistry( Registry registry,
                            BigDecimal value ) {
        if ( registry.getBalance() == null )
            registry.setBalance( BigDecimal.ZERO );

        registry.setBalance( registry.getBalance().subtract( value ) );
        registry.setUpdated( Instant.now() );

        registryImdg.update( registry );

        return true;
    }

    /**
     * Any failure, including a null string, which makes the BigDecimal constructor throw, is
     * logged as a warning with its stack trace and turned into zero, so processing continues.
     */
    private BigDecimal parseString( String str ) {

        try {
            return new BigDecimal( str );
        }
        catch ( Throwable e ) {

            log.warn( ExceptionUtils.getStackTrace( e ) );

            return BigDecimal.ZERO;
        }
    }
}
