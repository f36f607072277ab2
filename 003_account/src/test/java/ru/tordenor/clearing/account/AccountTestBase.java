/*
 * Shared setup for the account handler tests: one Spring context, an embedded Kafka broker and the
 * in-JVM grid. Requests reach the services through send, which seeds the grid once, and ok and
 * refused wrap it with the expected outcome. account inserts rows directly, bypassing the
 * services, and sentTo reads back what handlers published to Kafka. The seeded dictionaries,
 * currencies, company, company symbols and relation are what the handlers look up when they check
 * or enrich a request.
 */
package ru.tordenor.clearing.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.Topics;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.zennonia.platform.dictionary.ClearingAccountTypeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;

/**
 * One Spring context for all tests of the part: the in-JVM grid with the dictionaries and one company, the embedded
 * broker. Requests go to the handler registered for their topic.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
abstract class AccountTestBase {

    /**
     * Id of the one seeded company; account() and most requests use it.
     */
    static final long COMPANY = 100L;
    /**
     * Seeded as the company's trading code; tests pass it as the deal or gateway trading code that
     * must match this company.
     */
    static final String TRADING_CODE = "100";

    static {
        // Starts the in-JVM grid once, when the class is initialized.
        TestGrid.start();
    }

    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    EmbeddedKafkaBroker broker;

    /**
     * Static, so the first seed() call from any test class in the JVM fills the grid and every
     * later call returns at once.
     */
    private static boolean seeded;

    <T extends TordenorObjectBase> Imdg<T> map(String name, Class<T> type) {
        return imdgProvider.getImdg(name, type);
    }

    /**
     * Seeds first so that every request, whichever test sends it first, meets the dictionaries and
     * the company; the answer may be null.
     */
    RequestInfoUpdate send(QueueConsumer service, String topic, Object payload) {
        seed();
        return Topics.send(service, topic, payload);
    }

    /**
     * Passes when there is no answer or the answer carries no message; the topic is the assertion
     * message.
     */
    void ok(QueueConsumer service, String topic, Object payload) {
        RequestInfoUpdate answer = send(service, topic, payload);
        assertEquals(null, answer == null ? null : answer.getMessage(), topic);
    }

    /**
     * Needs an answer with Status.Error; a null answer compares as null and fails.
     */
    void refused(QueueConsumer service, String topic, Object payload) {
        RequestInfoUpdate answer = send(service, topic, payload);
        assertEquals(Status.Error, answer == null ? null : answer.getStatus(), topic);
    }

    /** The messages sent to a topic so far, as their JSON text. */
    String sentTo(String topic) {
        // A fresh group id on each call plus earliest offset reset makes the consumer read the
        // topic from its start, so earlier messages, also those from other tests, are included;
        // the third argument turns auto commit off.
        Map<String, Object> props = KafkaTestUtils.consumerProps(broker.getBrokersAsString(), "test-" + System.nanoTime(), "false");
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            StringBuilder text = new StringBuilder();
            // At most 20 polls of 500 ms, about 10 seconds; it stops at the first empty poll after
            // something was read, while an empty topic uses all 20 polls and returns an empty
            // string.
            for (int i = 0; i < 20; i++) {
                ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(500));
                if (records.isEmpty() && text.length() > 0) {
                    break;
                }
                records.forEach(r -> text.append(r.value()).append('\n'));
            }
            return text.toString();
        }
    }

    /**
     * Builds an active account of the seeded company and inserts it into Map_Account directly;
     * callers read its id afterwards.
     */
    Account account(String number, String type, String currency) {
        seed();
        Account a = new Account();
        a.setAccount(number);
        a.setAccountType(type);
        a.setCurrency(currency);
        a.setStatus("ACTV");
        a.setCompanyId(COMPANY);
        map("Map_Account", Account.class).insert(a);
        return a;
    }

    private synchronized void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        // Only these codes count as known: a status, account type, currency or clearing type
        // outside them is what the refusal tests rely on.
        dict("Map_ServiceStatusDictionary", ServiceStatusDictionary::new, "ACTV", "BLKD", "CLOS");
        dict("Map_AccountTypeDictionary", AccountTypeDictionary::new, "CORR", "INFO", "BANK", "CLRN", "DEPO");
        dict("Map_CurrencyCodeDictionary", CurrencyCodeDictionary::new, "RUB", "USD");
        dict("Map_ClearingAccountTypeDictionary", ClearingAccountTypeDictionary::new, "CLRN");
        // Each pair is stored as a Currency row with the numeric code as id and the letter code as
        // currency code; the SDF_01 test expects an account number containing 840 to come out as
        // USD and one with 999 to be skipped.
        for (String[] c : new String[][]{{"643", "RUB"}, {"840", "USD"}}) {
            Currency currency = new Currency();
            currency.setId(Long.valueOf(c[0]));
            currency.setCurrencyCode(c[1]);
            map("Map_Currency", Currency.class).insert(currency);
        }
        Company company = new Company();
        company.setId(COMPANY);
        company.setTradingCode(TRADING_CODE);
        company.setWorkflowStatus("ACTV");
        company.setClearingCode("CC0100");
        map("Map_Company", Company.class).insert(company);
        CompanySymbols clrc = new CompanySymbols();
        clrc.setCompanyId(COMPANY);
        clrc.setCompanySymbol("CLRC");
        // The registry test expects register codes to begin with this value followed by C.
        clrc.setCompanySymbolValue("0100");
        map("Map_CompanySymbols", CompanySymbols.class).insert(clrc);
        CompanySymbols uuid = new CompanySymbols();
        uuid.setCompanyId(COMPANY);
        uuid.setCompanySymbol("UUID");
        uuid.setCompanySymbolValue("company-100");
        map("Map_CompanySymbols", CompanySymbols.class).insert(uuid);
        ClearingMemberCategory category = new ClearingMemberCategory();
        category.setCompanyId(COMPANY);
        category.setClearingMemberCategory("B");
        map("Map_ClearingMemberCategory", ClearingMemberCategory.class).insert(category);
        // The correspondent-account test expects its new account to get a relation id, which this
        // relation of the company supplies.
        Relation relation = new Relation();
        relation.setConsumerId(COMPANY);
        relation.setService("MKR");
        map("Map_Relation", Relation.class).insert(relation);
    }

    /**
     * One instance made by the supplier serves only to get the runtime class for the map lookup;
     * each code becomes a row whose name equals its code. The cast is unchecked because getClass()
     * yields a wildcard class type.
     */
    private <D extends AbstractDictionary> void dict(String name, Supplier<D> maker, String... codes) {
        @SuppressWarnings("unchecked")
        Imdg<D> imdg = (Imdg<D>) map(name, maker.get().getClass());
        for (String code : codes) {
            D row = maker.get();
            row.setCode(code);
            row.setName(code);
            imdg.insert(row);
        }
    }
}
