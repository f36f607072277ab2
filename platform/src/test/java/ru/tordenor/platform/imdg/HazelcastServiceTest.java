/*
 * Exercises a HazelcastService client against the in-JVM member that TestGrid.start returns:
 * storing, reading, updating and deleting objects and generating ids; queries by field maps,
 * predicates and SQL with aggregates and a projection; validation rules that look objects up in
 * the grid; transactions; and waitAvailable blocking on the storage flag. Each test writes to its
 * own map name, so the shared client and member carry no entries from one test into another. start
 * opens one client and waits until it is usable; the last test builds a second client and restores
 * the flag in a finally block.
 */
package ru.tordenor.platform.imdg;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.listener.EntryRemovedListener;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.imdg.validation.rule.CurrencyCodeValidationRule;
import ru.tordenor.platform.imdg.validation.rule.PresentById;
import ru.tordenor.platform.test.TestGrid;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.ValidatorImpl;
import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;

/**
 * The data grid operations the parts' jobs rest on, through a client built as the parts build it, on an in-JVM member.
 */
class HazelcastServiceTest {

    /**
     * Kept so tests can register listeners on the member itself and switch its storage flag
     * directly.
     */
    private static HazelcastInstance member;
    private static ExecutorService executor;
    private static HazelcastService service;

    @BeforeAll
    static void start() {
        member = TestGrid.start();
        executor = Executors.newCachedThreadPool();
        service = newService();
        // Tests run only after the client reports the storage available.
        service.waitAvailable();
    }

    @AfterAll
    static void stop() {
        // Closes the client before shutting down the executor it was built with.
        service.destroy();
        executor.shutdownNow();
    }

    /**
     * Client parameters come from the running grid: members address from a system property, group
     * name as login and password.
     */
    private static HazelcastService newService() {
        HazelcastClientParams params = new HazelcastClientParams();
        params.setClusterMembers(System.getProperty(TestGrid.MEMBERS_PROPERTY));
        params.setLogin(TestGrid.GROUP);
        params.setPassword(TestGrid.GROUP);
        return new HazelcastService(executor, executor, params);
    }

    private static Registry registry(Long accountId, String unit, String code, long balance) {
        Registry registry = new Registry();
        registry.setAccountId(accountId);
        registry.setRegistryUnit(unit);
        registry.setRegistryCode(code);
        registry.setBalance(BigDecimal.valueOf(balance));
        return registry;
    }

    /**
     * Sorted ids, so containsExactly does not depend on the order the grid returns values in.
     */
    private static List<Long> ids(Collection<Registry> registries) {
        return registries.stream().map(Registry::getId).sorted().collect(Collectors.toList());
    }

    @Test
    void storeReadBackUpdateDeleteAndIdGeneration() throws Exception {
        Imdg<Registry> imdg = service.getImdg("Map_Registry_store", Registry.class);
        Registry registry = registry(1L, "T", "T-1", 10);

        // insert writes the generated id into the object and returns it; here generated ids are
        // above 1000.
        Long id = imdg.insert(registry);
        assertThat(id).isEqualTo(registry.getId()).isGreaterThan(1000L);
        // The service generator and the map's nextIDSequenceFor each return values past the last
        // one issued, so ids keep growing across both.
        Long next = service.getImdgIdGenerator().nextId();
        assertThat(next).isGreaterThan(id);
        assertThat(imdg.nextIDSequenceFor()).isGreaterThan(next);

        Registry read = imdg.getSingleObjectByID(id);
        assertThat(read.getRegistryCode()).isEqualTo("T-1");
        assertThat(read.getBalance()).isEqualByComparingTo("10");

        read.setBalance(BigDecimal.ONE);
        assertThat(imdg.update(read)).isEqualTo(id);
        assertThat(imdg.getSingleObjectByID(id).getBalance()).isEqualByComparingTo("1");

        // An object that already carries id 7 keeps it on insert instead of getting a generated
        // one, giving two entries.
        Registry withId = registry(2L, "B", "B-1", 0);
        withId.setId(7L);
        assertThat(imdg.insert(withId)).isEqualTo(7L);
        assertThat(imdg.size()).isEqualTo(2);

        // 012_imdg writes the DELT history row from the value that the remove event carries
        CompletableFuture<Registry> removed = new CompletableFuture<>();
        // includeValue is true, so the remove event carries the old value and its id can be
        // checked.
        member.getMap("Map_Registry_store").addEntryListener((EntryRemovedListener<Long, Registry>) e -> removed.complete(e.getOldValue()), true);
        imdg.delete(read);
        assertThat(imdg.getSingleObjectByID(id)).isNull();
        assertThat(removed.get(10, TimeUnit.SECONDS)).extracting(Registry::getId).isEqualTo(id);
        assertThat(ids(imdg.getAllValues())).containsExactly(7L);
        // update of an object whose id was never set throws NullPointerException rather than
        // inserting it.
        assertThatThrownBy(() -> imdg.update(registry(3L, "T", "x", 0))).isInstanceOf(NullPointerException.class);
    }

    @Test
    void queriesByFieldsAndByPredicate() {
        Imdg<Registry> imdg = service.getImdg("Map_Registry_query", Registry.class);
        // Three rows: t1 (account 1, unit T, balance 10), b1 (account 1, unit B, 30) and t2
        // (account 2, unit T, 20, comment "c").
        Long t1 = imdg.insert(registry(1L, "T", "T-1", 10));
        Long b1 = imdg.insert(registry(1L, "B", "B-1", 30));
        Registry withComment = registry(2L, "T", "T-2", 20);
        withComment.setComment("c");
        Long t2 = imdg.insert(withComment);
        ImdgPredicateBuilder pb = imdg.predicateBuilder();

        // A field map is an AND of equalities: account 1 with unit T matches only t1, an unknown
        // account matches nothing, and an empty map matches all three.
        assertThat(ids(imdg.getCollectionObjectsByFieldValues(Map.of("accountId", 1L, "registryUnit", "T")))).containsExactly(t1);
        assertThat(imdg.getCollectionObjectsByFieldValues(Map.of("accountId", 3L))).isEmpty();
        assertThat(imdg.getCollectionObjectsByFieldValues(Map.of())).hasSize(3);
        assertThat(imdg.getSingleObjectByFieldValues(Map.of("registryCode", "T-2")).getId()).isEqualTo(t2);
        assertThat(imdg.getFirstObjectByFieldValues(Map.of("registryCode", "none"))).isNull();

        // Unit T with balance above 15: t1 has 10 and t2 has 20, so only t2.
        assertThat(ids(imdg.getCollectionObjectsByPredicate(pb.and(pb.equals("registryUnit", "T"), pb.greater("balance", BigDecimal.valueOf(15))))))
                .containsExactly(t2);
        // in matches B-1 and T-2, ilike "t-_" matches T-1 and T-2 ignoring case, and the or of
        // both gives all three.
        assertThat(ids(imdg.getCollectionObjectsByPredicate(pb.or(pb.in("registryCode", "B-1", "T-2"), pb.ilike("registryCode", "t-_")))))
                .containsExactly(t1, b1, t2);
        // Only t2 has an account other than 1.
        assertThat(ids(imdg.getCollectionObjectsByPredicate(pb.not(pb.equals("accountId", 1L))))).containsExactly(t2);
        // Only t2 has a comment, so isNull gives t1 and b1 and notNull gives t2.
        assertThat(ids(imdg.getCollectionObjectsByPredicate(pb.isNull("comment")))).containsExactly(t1, b1);
        assertThat(ids(imdg.getCollectionObjectsByPredicate(pb.notNull("comment")))).containsExactly(t2);
        // This query returns ids directly, so no ids helper is needed.
        assertThat(imdg.getCollectionIdsByPredicate(pb.sql("accountId = 1 and registryUnit = 'B'"))).containsExactly(b1);
        // Balances 30 and 20 are at least 20, 10 is not, giving b1 and t2.
        assertThat(ids(imdg.getCollectionObjectsBySQL("balance >= 20"))).containsExactly(b1, t2);

        // aggregateByMax returns the whole object with the largest balance, b1 with 30 among
        // account 1, and null when the predicate matches nothing.
        assertThat(imdg.aggregateByMax("balance", pb.equals("accountId", 1L)).getId()).isEqualTo(b1);
        assertThat(imdg.aggregateByMax("balance", pb.alwaysFalse())).isNull();
        // Largest accountId over all three rows is 2.
        assertThat(imdg.aggregateLongMax("accountId", pb.alwaysTrue())).isEqualTo(2L);
        // Projection order is not fixed, hence the order-free check.
        assertThat(imdg.<String>projectSingleAttribute("registryCode")).containsExactlyInAnyOrder("T-1", "B-1", "T-2");
    }

    /**
     * Single error id used by both rules; expected messages pair it with the value that failed.
     */
    enum Err implements IErrorEnumId {
        NotFound;

        @Override
        public Long getId() {
            return 404L;
        }
    }

    @Test
    void validationRulesReadTheGridAndStoreWhatTheyFound() {
        Imdg<Registry> registries = service.getImdg("Map_Registry_valid", Registry.class);
        Registry stored = registry(1L, "T", "V-1", 1);
        registries.insert(stored);
        ImdgValidationContext<Registry> context = new ImdgValidationContext<>();
        context.addImdg("Map_Registry_valid", registries);
        context.setValidatedObject(stored);
        ValidatorImpl<ImdgValidationContext<Registry>> validator =
                new ValidatorImpl<>(context, new PresentById("Map_Registry_valid", Err.NotFound, true));
        assertThat(validator.tillFirstError()).isEmpty();
        assertThat(validator.<Registry>getStored(Stored.PresentById).getRegistryCode()).isEqualTo("V-1");
        Registry missing = registry(1L, "T", "V-2", 1);
        // Id -1 is not in the map, so the rule yields one error carrying that id.
        missing.setId(-1L);
        context.setValidatedObject(missing);
        assertThat(validator.allErrors()).containsExactly(new EnumMessage<>(Err.NotFound, -1L));

        Imdg<Currency> currencies = service.getImdg("Map_Currency", Currency.class);
        Currency usd = new Currency();
        usd.setCurrencyCode("USD");
        currencies.insert(usd);
        // The context supplies the currency map by name; the rule itself is given only the error
        // id.
        ImdgValidationContext<WithCurrency> currencyContext = new ImdgValidationContext<>();
        currencyContext.addImdg("Map_Currency", currencies);
        ValidatorImpl<ImdgValidationContext<WithCurrency>> currencyValidator =
                new ValidatorImpl<>(currencyContext, CurrencyCodeValidationRule.get(Err.NotFound));
        // WithCurrency is supplied as a lambda returning the currency code; USD is stored, so the
        // found Currency is kept under Stored.currency.
        currencyContext.setValidatedObject(() -> "USD");
        assertThat(currencyValidator.tillFirstError()).isEmpty();
        assertThat(currencyValidator.<Currency>getStored(Stored.currency).getId()).isEqualTo(usd.getId());
        currencyContext.setValidatedObject(() -> "XXX");
        // An unknown code gives an error carrying that code.
        assertThat(currencyValidator.tillFirstError()).contains(new EnumMessage<>(Err.NotFound, "XXX"));
        currencyContext.setValidatedObject(() -> null);
        // A null code gives no error.
        assertThat(currencyValidator.tillFirstError()).isEmpty();
    }

    @Test
    void transactionCommittedAndRolledBack() {
        ImdgTransaction transaction = service.newTransaction();
        // A transactional view and a plain view of the same map, to compare what each can see.
        Imdg<Registry> txImdg = transaction.getImdg("Map_Registry_tx", Registry.class);
        Imdg<Registry> plain = service.getImdg("Map_Registry_tx", Registry.class);

        transaction.beginTransaction();
        Long committed = txImdg.insert(registry(1L, "T", "C", 1));
        // Inside the transaction its own insert is visible to reads by id and by field, but the
        // plain view sees nothing until commit.
        assertThat(txImdg.getSingleObjectByID(committed)).isNotNull();
        assertThat(txImdg.getCollectionObjectsByFieldValues(Map.of("registryCode", "C"))).hasSize(1);
        assertThat(plain.getSingleObjectByID(committed)).isNull();
        transaction.commitTransaction();
        assertThat(plain.getSingleObjectByID(committed).getRegistryCode()).isEqualTo("C");

        transaction.beginTransaction();
        Long rolledBack = txImdg.insert(registry(1L, "T", "R", 2));
        // The rollback undoes both the second insert and the delete of the committed row.
        txImdg.delete(plain.getSingleObjectByID(committed));
        transaction.rollbackTransaction();
        assertThat(plain.getSingleObjectByID(rolledBack)).isNull();
        assertThat(plain.getSingleObjectByID(committed)).isNotNull();
        // Committing again without a new beginTransaction throws IllegalStateException.
        assertThatThrownBy(transaction::commitTransaction).isInstanceOf(IllegalStateException.class);
    }

    @Test
    void waitAvailableBlocksUntilTheStorageFlagIsRaised() throws Exception {
        // Storage flag is lowered before the second client exists, so its waitAvailable has to
        // block.
        HazelcastHelper.imdgSystem_setStorageState(false, member);
        HazelcastService waiting = newService();
        try {
            CompletableFuture<Void> waited = CompletableFuture.runAsync(waiting::waitAvailable, executor);
            // A 1.5 s timeout shows the wait is still blocked while the flag is down.
            assertThatThrownBy(() -> waited.get(1500, TimeUnit.MILLISECONDS)).isInstanceOf(TimeoutException.class);
            // Raising the flag must release the wait within 10 s, after which the client generates
            // ids.
            HazelcastHelper.imdgSystem_setStorageState(true, member);
            waited.get(10, TimeUnit.SECONDS);
            assertThat(waiting.getImdgIdGenerator().nextId()).isGreaterThan(1000L);
        } finally {
            // Restored even when an assertion fails, so the flag is never left down on the shared
            // member.
            HazelcastHelper.imdgSystem_setStorageState(true, member);
            waiting.destroy();
        }
    }
}
