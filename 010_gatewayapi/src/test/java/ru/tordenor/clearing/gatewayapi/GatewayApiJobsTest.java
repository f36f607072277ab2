/*
 * Boots the whole gateway application on a random port, against an embedded Kafka broker and a
 * test grid, and checks each job end to end. A static initializer starts the grid and the stub
 * exchange gateway before any test runs, and publishes the stub's port as the system property
 * test.gateway.port. Each test triggers a job and then waits on its output through three helpers,
 * each giving up after 60 seconds: message() for Kafka payloads, post() for requests reaching the
 * stub, and journal() for Map_GatewayResult rows in the grid. POSTS and REFUSE are cleared before
 * every test. RECEIVED keeps every Kafka payload seen so far, so tests pick their messages by
 * predicates on ids or values.
 */
package ru.tordenor.clearing.gatewayapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.ReportPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendReportRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendTkrRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.Tkr;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.LimExportedRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.zennonia.classes.statics.data.user.UserRoleSession;

/**
 * The gateway API's jobs as their callers run them: the exchange's gateway calls the REST endpoints (here
 * over HTTP), the clearing services send Kafka messages, and the outbound requests go to an exchange gateway
 * that is a local HTTP server of this test (it answers 400 with {id, message} for the types in REFUSE).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1, topics = {"security-bond-gateway-request-new", "security-eqty-gateway-request-new",
        "money-gateway-market-security", "currency-pair-securities-gateway-new", "company-gateway-request",
        "trading-clearing-registry-check", "client-code-new-from-gateway", "client-code-update-from-gateway",
        "asset-operation-approval", "notification-new", "launcher-LOCM", "launcher-LOSC", "lim_exported", "asset-operation",
        "reports-to-gateway", "accounts-to-gateway"})
class GatewayApiJobsTest {

    static final ObjectMapper JSON = new ObjectMapper();
    static final HazelcastInstance GRID;
    // Bodies posted to the stub gateway. The HTTP server's thread adds them, and the test thread
    // takes them in post() or polls them directly, hence a blocking queue.
    static final BlockingQueue<JsonNode> POSTS = new LinkedBlockingQueue<>();
    // Maps a request type to the refusal message the stub answers with. It is read on the server's
    // thread, hence a concurrent map. Types not present get status 200 with message "ok".
    static final Map<String, String> REFUSE = new ConcurrentHashMap<>();

    static {
        GRID = TestGrid.start();
        try {
            // Binding to port 0 lets the OS pick a free port, which is read back after start.
            HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            gateway.createContext("/api/clearing", ex -> {
                // The stub parses and queues the body before it decides the answer, so refused
                // requests are still seen by post().
                JsonNode body = JSON.readTree(ex.getRequestBody());
                POSTS.add(body);
                String refusal = REFUSE.get(body.path("type").asText());
                // The answer echoes the posted id. With REFUSE holding FILL_LIMITS mapped to "file
                // not found", a FILL_LIMITS post gets {id, "file not found"} with status 400.
                byte[] answer = JSON.writeValueAsBytes(Map.of("id", body.path("id").asText(), "message", refusal == null ? "ok" : refusal));
                ex.getResponseHeaders().add("Content-Type", "application/json");
                // The length given is the exact byte count of the answer, which makes it a
                // fixed-length response body.
                ex.sendResponseHeaders(refusal == null ? 200 : 400, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            });
            gateway.start();
            System.setProperty("test.gateway.port", String.valueOf(gateway.getAddress().getPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // One consumer on all embedded topics, shared by every test. It is created in the first
    // reset() because the broker it needs is only injected into test instances.
    static Consumer<String, String> out;
    // Each entry pairs a topic, held as a text node, with the record's requestPayload. Entries are
    // never removed, so a payload sent during one test can still match a predicate in a later one.
    static final List<JsonNode[]> RECEIVED = new ArrayList<>();

    @LocalServerPort
    int port;
    @Autowired
    KafkaSender kafkaSender;
    @Autowired
    KafkaTemplate<String, Object> kafkaTemplate;
    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    EmbeddedKafkaBroker broker;

    @BeforeEach
    void reset() {
        if (out == null) {
            out = new KafkaConsumer<>(KafkaTestUtils.consumerProps("gateway-api-test-out", "false", broker),
                    new StringDeserializer(), new StringDeserializer());
            // Subscribes the consumer to every topic the embedded broker was created with.
            broker.consumeFromAllEmbeddedTopics(out);
        }
        // Without this, stale posts from an earlier test could be taken by post(), and old
        // refusals would change the stub's answers.
        POSTS.clear();
        REFUSE.clear();
    }

    // --- helpers: the caller's side and what comes out ---

    HttpResponse<String> call(String path, String body) throws Exception {
        // Every single quote in the body becomes a double quote, so bodies can be written in Java
        // strings with '...'. A literal apostrophe inside a value cannot be sent this way.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.replace('\'', '"'))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The payload of the first message on topic that matches, waiting for it. */
    static JsonNode message(String topic, Predicate<JsonNode> which) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // Looks through what has already been received before each 200 ms poll, so a message
            // taken in while waiting on another topic is still found.
            JsonNode found = received(topic, which);
            if (found != null) {
                return found;
            }
            out.poll(Duration.ofMillis(200)).forEach(r -> {
                try {
                    // Only the requestPayload field of the record value is kept. A value without
                    // it is stored as a missing node, which fails every path check.
                    RECEIVED.add(new JsonNode[]{JSON.getNodeFactory().textNode(r.topic()), JSON.readTree(r.value()).path("requestPayload")});
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        throw new AssertionError("no message on " + topic);
    }

    static JsonNode received(String topic, Predicate<JsonNode> which) {
        // Returns the first stored match in arrival order, or null. Called on its own, it checks
        // without waiting that something was not sent.
        return RECEIVED.stream().filter(m -> m[0].asText().equals(topic) && which.test(m[1])).map(m -> m[1]).findFirst().orElse(null);
    }

    /** The next request posted to the exchange's gateway with this type (others are passed over). */
    static JsonNode post(String type) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // Each poll removes the post, so a post of another type is thrown away here and a
            // later post() for that type will not see it.
            JsonNode p = POSTS.poll(200, TimeUnit.MILLISECONDS);
            if (p != null && type.equals(p.path("type").asText())) {
                return p;
            }
        }
        throw new AssertionError("no " + type + " posted to the gateway");
    }

    GatewayResult journal(String requestId, Predicate<GatewayResult> done) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // Checks Map_GatewayResult in the grid by requestId every 100 ms. With r -> true it
            // waits only for the row to exist; with r.getResult() != null it also waits for the
            // gateway's answer.
            GatewayResult row = imdgProvider.getImdg("Map_GatewayResult", GatewayResult.class)
                    .getFirstObjectByFieldValues(Map.of("requestId", requestId));
            if (row != null && done.test(row)) {
                return row;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no Map_GatewayResult row for " + requestId);
    }

    void launch(Task task, Long userId) {
        BaseRequest<LauncherCommandRequest> command = new BaseRequest<>();
        // nanoTime gives each command a distinct id within one run.
        command.setId(System.nanoTime());
        command.setActionType(ActionType.NEW);
        // The user id is set on both the envelope and the payload; null is passed through as it
        // is.
        command.setUserId(userId);
        LauncherCommandRequest payload = new LauncherCommandRequest();
        payload.setTaskName(task.getKey());
        payload.setUserId(userId);
        command.setRequestPayload(payload);
        // Sent with the KafkaTemplate to the topic task.topic() gives, with the command object as
        // the value.
        kafkaTemplate.send(task.topic(), command);
    }

    // Shared header for inbound bodies. The datetime carries milliseconds, and the answers are
    // expected to echo it unchanged.
    static final String HEAD = "'type':'ON_DEMAND','datetime':'17.12.2026 10:00:00:123','section':'FOND',";

    // --- REST jobs ---

    @Test
    void listingFondSendsBondsAndEquitiesWithTheirListingsAndRefusesAWrongDate() throws Exception {
        // Two securities. The BOND has a listing, a coupon period, a nominal and an issuer with an
        // INN symbol; the EQTY has none of these.
        String body = "{'id':'ef47f76c-bcea-11ed-afa1-0242ac120002'," + HEAD
                + "'security':[{'id':'11111111-0000-0000-0000-000000000001','instrument_type':'BOND','issuer_id':'22222222-0000-0000-0000-000000000001','security_symbol':'SU26238','workflow_status':'ACTV','maturity_date':'15.05.2041'},"
                + "{'id':'11111111-0000-0000-0000-000000000002','instrument_type':'EQTY','issuer_id':'22222222-0000-0000-0000-000000000002','security_symbol':'SBER','workflow_status':'ACTV'}],"
                + "'listing':[{'security_id':'11111111-0000-0000-0000-000000000001','symbol_code':'SU26238','start_date':'01.01.2024'}],"
                + "'coupon_schedule':[{'security_id':'11111111-0000-0000-0000-000000000001','period_start_date':'15.11.2026','period_end_date':'15.05.2027','coupon_number':12}],"
                + "'nominal':[{'security_id':'11111111-0000-0000-0000-000000000001','nominal':1000,'date':'15.05.2041'}],"
                + "'company':[{'id':'22222222-0000-0000-0000-000000000001','short_name':'Issuer One','workflow_status':'ACTV'}],"
                + "'company_symbols':[{'company_id':'22222222-0000-0000-0000-000000000001','company_symbol':'INN','company_symbol_value':'7702070139'}]}";
        HttpResponse<String> reply = call("/listing_fond", body);
        assertEquals(200, reply.statusCode());
        JsonNode answer = JSON.readTree(reply.body());
        assertEquals("ef47f76c-bcea-11ed-afa1-0242ac120002", answer.path("id").asText());
        assertEquals("17.12.2026 10:00:00:123", answer.path("datetime").asText());
        assertEquals(0, answer.path("code").asInt());

        JsonNode bond = message("security-bond-gateway-request-new", m -> "SU26238".equals(m.path("security").path("securitySymbol").asText()));
        assertEquals("22222222-0000-0000-0000-000000000001", bond.path("uuid").asText());
        // Dates come in as dd.MM.yyyy and leave as ISO dates: maturity_date 15.05.2041 becomes
        // 2041-05-15, and period_end_date 15.05.2027 becomes 2027-05-15.
        assertEquals("2041-05-15", bond.path("security").path("maturityDate").asText());
        assertEquals("SU26238", bond.path("listing").get(0).path("symbolCode").asText());
        assertEquals(12, bond.path("couponPeriods").get(0).path("number").asInt());
        assertEquals("2027-05-15", bond.path("couponPeriods").get(0).path("periodEndDate").asText());
        assertEquals(1000, bond.path("fixedIncomesCashFlow").get(0).path("nominalValue").asInt());
        JsonNode equity = message("security-eqty-gateway-request-new", m -> "SBER".equals(m.path("security").path("securitySymbol").asText()));
        assertEquals(0, equity.path("listing").size());
        // The issuer is found by its UUID in company.companySymbolValue, while its INN 7702070139
        // sits in companySymbols.
        JsonNode issuer = message("company-gateway-request", m -> "22222222-0000-0000-0000-000000000001".equals(m.path("company").path("companySymbolValue").asText()));
        assertEquals("Issuer One", issuer.path("company").path("shortName").asText());
        assertEquals("7702070139", issuer.path("companySymbols").get(0).path("companySymbolValue").asText());

        // The replace turns both maturity_date and the nominal date into ISO form, which the
        // endpoint is expected to refuse with 400.
        assertEquals(400, call("/listing_fond", body.replace("15.05.2041", "2041-05-15")).statusCode());
    }

    @Test
    void listingFondSendsASecurityWhenAListingEntryHasNoSecurityId() throws Exception {
        // The listing entry has no security_id, so it belongs to no security, and GAZP is expected
        // to go out with an empty listing.
        call("/listing_fond", "{'id':'ef47f76c-bcea-11ed-afa1-0242ac120003'," + HEAD
                + "'security':[{'id':'11111111-0000-0000-0000-000000000003','instrument_type':'EQTY','security_symbol':'GAZP','workflow_status':'ACTV'}],"
                + "'listing':[{'symbol_code':'GAZP','start_date':'01.01.2024'}]}");
        assertEquals(0, message("security-eqty-gateway-request-new", m -> "GAZP".equals(m.path("security").path("securitySymbol").asText()))
                .path("listing").size());
    }

    @Test
    void listingMmSendsCodesOfSixCharsOrMore() throws Exception {
        // ABC12 has five characters and is expected to be skipped; DSTAA10VX7 has ten.
        HttpResponse<String> reply = call("/listing_mm", "{'id':'ef47f76c-bcea-11ed-afa1-0242ac120010'," + HEAD + "'exchange_instrument':["
                + "{'id':'33333333-0000-0000-0000-000000000002','code':'ABC12','workflow_status':'ACTV'},"
                + "{'id':'33333333-0000-0000-0000-000000000001','code':'DSTAA10VX7','initiator_id':'44444444-0000-0000-0000-000000000001','specification_approval_date':'30.12.2023','workflow_status':'ACTV'}]}");
        assertEquals(200, reply.statusCode());
        // m -> true takes the first payload ever seen on this topic. That works because only this
        // test sends to it.
        JsonNode mm = message("money-gateway-market-security", m -> true);
        // The symbol is expected to be the first seven characters of the code (DSTAA10VX7 becomes
        // DSTAA10), while the full code becomes the convention.
        assertEquals("DSTAA10", mm.path("moneyMarketSecurityNewRequest").path("securitySymbol").asText());
        assertEquals("DSTAA10VX7", mm.path("moneyMarketSecurityNewRequest").path("convention").asText());
        assertEquals("RATE", mm.path("moneyMarketSecurityNewRequest").path("instrumentType").asText());
        // The uuid carried is the initiator_id, not the instrument's own id.
        assertEquals("44444444-0000-0000-0000-000000000001", mm.path("uuid").asText());
    }

    @Test
    void listingCurrSendsExchangeInstrumentsWithATicker() throws Exception {
        // Three entries: an off-exchange one, an exchange one without a ticker, and USDRUB_TOD,
        // the only one that is on exchange and has a ticker.
        call("/listing_curr", "{'id':'ef47f76c-bcea-11ed-afa1-0242ac120020'," + HEAD + "'currency_specification':["
                + "{'id':'55555555-0000-0000-0000-000000000002','ticker':'EURRUB_OTC','exchange_offexchange':'OFFEXCHANGE','workflow_status':'ACTV'},"
                + "{'id':'55555555-0000-0000-0000-000000000003','exchange_offexchange':'EXCHANGE','workflow_status':'ACTV'},"
                + "{'id':'55555555-0000-0000-0000-000000000001','ticker':'USDRUB_TOD','exchange_offexchange':'EXCHANGE','lot_currency_letter_code':'USD','start_trading_date':'01.02.2024','workflow_status':'ACTV'}]}");
        JsonNode pair = message("currency-pair-securities-gateway-new", m -> true);
        assertEquals("USDRUB_TOD", pair.path("currencySecurityNewRequest").path("securitySymbol").asText());
        assertEquals("CRNC", pair.path("currencySecurityNewRequest").path("instrumentType").asText());
        assertEquals("USD", pair.path("lotCurrencyLetterCode").asText());
        // Checked on what has arrived so far, after the USDRUB_TOD payload has been awaited.
        assertNull(received("currency-pair-securities-gateway-new", m -> m.toString().contains("EURRUB")), "an off-exchange instrument is not sent");
    }

    @Test
    void companiesSendsEachCompanyWithItsAccountsFromTheGrid() throws Exception {
        // Two accounts are put into the grid first, one of type BANK and one of type DEPO, so the
        // job can resolve the clients' account numbers to grid ids.
        Account money = new Account();
        money.setAccount("40701810000000000001");
        money.setAccountType("BANK");
        Long moneyId = imdgProvider.getImdg("Map_Account", Account.class).insert(money);
        Account depo = new Account();
        depo.setAccount("D0001");
        depo.setAccountType("DEPO");
        Long depoId = imdgProvider.getImdg("Map_Account", Account.class).insert(depo);
        String company = "66666666-0000-0000-0000-000000000001";
        // Three clients cover the account lookup. CL01 names both accounts, CL02 names a number
        // not in the grid, and CL03 gives the DEPO account as its money account.
        call("/companies", "{'id':'ef47f76c-bcea-11ed-afa1-0242ac120030'," + HEAD
                + "'company':[{'id':'" + company + "','short_name':'Broker One','trading_code':'MC0001'}],"
                + "'company_info':[{'company_id':'" + company + "','country_code':643,'legal_kind':'UL'}],"
                + "'company_symbols':[{'company_id':'" + company + "','company_symbol':'INN','company_symbol_value':'7701'}],"
                + "'contact':[],'company_clearing_category':[{'company_id':'" + company + "','category':'B'}],"
                + "'profile_document':[{'company_id':'" + company + "','document_type':'LIC','issue_date':'01.02.2020'}],"
                + "'client':[{'company_id':'" + company + "','client_code':'CL01','money_account':'40701810000000000001','depo_account':'D0001'},"
                + "{'company_id':'" + company + "','client_code':'CL02','money_account':'NO-SUCH'},"
                + "{'company_id':'" + company + "','client_code':'CL03','money_account':'D0001'}]}");
        JsonNode request = message("company-gateway-request", m -> company.equals(m.path("uuid").asText()));
        // The company's own symbol is expected to be its UUID, under symbol type UUID; the INN
        // from company_symbols moves to the list.
        assertEquals("UUID", request.path("company").path("companySymbol").asText());
        assertEquals(company, request.path("company").path("companySymbolValue").asText());
        assertEquals("INN", request.path("companySymbols").get(0).path("companySymbol").asText());
        assertEquals("2020-02-01", request.path("profileDocuments").get(0).path("issueDate").asText());
        // CL01 resolves to the ids the grid returned on insert.
        assertEquals(moneyId.longValue(), request.path("clientCodes").get(0).path("moneyAccountId").asLong());
        assertEquals(depoId.longValue(), request.path("clientCodes").get(0).path("depoAccountId").asLong());
        assertTrue(request.path("clientCodes").get(1).path("moneyAccountId").isNull(), "an unknown account leaves no id");
        assertTrue(request.path("clientCodes").get(2).path("moneyAccountId").isNull(), "a depo account is no money account");
    }

    @Test
    void memberRequestTkrSplitsAccountsByOperationAndDropsARequestWithErrors() throws Exception {
        // Five accounts: two CHECK (CL01 with a tkr_code and a money account, CL02 without), one
        // ADD without a tkr_code, and two UPD (CL01 with a tkr_code, CL04 without).
        String accounts = "'sent_info_accounts':["
                + "{'type_operation_client':'CHECK','company_id':'C1','trading_code':1001,'client_code':'CL01','tkr_code':'TKR01','money_account':[{'curr_code':'RUB','account':'40701'}]},"
                + "{'type_operation_client':'CHECK','company_id':'C1','trading_code':1001,'client_code':'CL02'},"
                + "{'type_operation_client':'ADD','company_id':'C1','trading_code':1001,'client_code':'CL03'},"
                + "{'type_operation_client':'UPD','company_id':'C1','trading_code':1001,'client_code':'CL01','tkr_code':'TKR01'},"
                + "{'type_operation_client':'UPD','company_id':'C1','trading_code':1001,'client_code':'CL04'}]";
        // Sent first, with a non-empty errors list and a datetime without milliseconds. Its id
        // ends in 0002, and it is expected to produce no message.
        call("/member_request_tkr", "{'id':'77777777-0000-0000-0000-000000000002','datetime':'17.12.2026 10:00:00','result':true," + accounts
                + ",'errors':[{'trading_code':1001,'client_code':'CL09','error_message':'unknown client'}]}");
        // The same accounts with no errors. Only this request's messages are picked, by requestId.
        HttpResponse<String> reply = call("/member_request_tkr", "{'id':'77777777-0000-0000-0000-000000000001','datetime':'17.12.2026 10:00:00:123','result':true," + accounts + ",'errors':[]}");
        assertEquals("77777777-0000-0000-0000-000000000001", JSON.readTree(reply.body()).path("id").asText());
        Predicate<JsonNode> ours = m -> "77777777-0000-0000-0000-000000000001".equals(m.path("requestId").asText());
        JsonNode check = message("trading-clearing-registry-check", ours);
        assertEquals(1, check.path("accounts").size(), "a CHECK without tkr_code is dropped");
        assertEquals("40701", check.path("accounts").get(0).path("moneyAccounts").get(0).path("account").asText());
        // CL03, the only ADD, goes to the new-client topic.
        assertEquals("CL03", message("client-code-new-from-gateway", ours).path("accounts").get(0).path("clientCode").asText());
        JsonNode updated = message("client-code-update-from-gateway", ours);
        assertEquals(1, updated.path("accounts").size(), "an UPD without tkr_code is dropped");
        assertEquals("TKR01", updated.path("accounts").get(0).path("tkrCode").asText());
        // Checked on what has arrived, after the later request's messages have been awaited.
        assertNull(received("trading-clearing-registry-check", m -> m.path("requestId").asText().endsWith("0002")), "a request with errors sends nothing");
    }

    @Test
    void memberRequestTkrAddsOnlyAClientCodeWithoutTkrCode() throws Exception {
        // Three ADDs: one without a tkr_code (CL05), one with a tkr_code (CL06), and one without
        // any client_code.
        call("/member_request_tkr", "{'id':'77777777-0000-0000-0000-000000000003','datetime':'17.12.2026 10:00:00:123','result':true,'sent_info_accounts':["
                + "{'type_operation_client':'ADD','company_id':'C1','trading_code':1001,'client_code':'CL05'},"
                + "{'type_operation_client':'ADD','company_id':'C1','trading_code':1001,'client_code':'CL06','tkr_code':'TKR06'},"
                + "{'type_operation_client':'ADD','company_id':'C1','trading_code':1001}],'errors':[]}");
        JsonNode added = message("client-code-new-from-gateway", m -> "77777777-0000-0000-0000-000000000003".equals(m.path("requestId").asText()));
        assertEquals(1, added.path("accounts").size(), "an ADD with a tkr_code or without a client_code is dropped");
        assertEquals("CL05", added.path("accounts").get(0).path("clientCode").asText());
    }

    @Test
    void apiDocsListTheEndpoints() throws Exception {
        // A plain GET. The whole body is passed as the assertion message, so a failure shows what
        // was listed.
        HttpResponse<String> docs = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/v2/api-docs?group=clearing-gateway-api")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, docs.statusCode());
        assertTrue(docs.body().contains("/listing_fond") && docs.body().contains("/operations"), docs.body());
    }

    // --- Kafka jobs, with the gateway's answers on /limits and /operations ---

    @Test
    void limitsExportedArePostedAndTheGatewaysAnswerIsJournaledAndNotified() throws Exception {
        // A limits export for section MKR is expected to reach the stub as one FILL_LIMITS post.
        LimExportedRequest exported = new LimExportedRequest();
        exported.setLimFileName("limits_money_1.lim");
        exported.setSection("MKR");
        kafkaSender.sendRequestToQueue("lim_exported", exported);
        JsonNode fill = post("FILL_LIMITS");
        assertEquals("MKR", fill.path("section").asText());
        assertEquals("limits_money_1.lim", fill.path("content").path("file").asText());
        // The outbound datetime has to match dd.MM.yyyy HH:mm:ss:SSS, for example 17.12.2026
        // 10:00:00:123.
        assertTrue(fill.path("datetime").asText().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3}"), fill.toString());
        // The posted id is the key that ties the journal row and the later /limits answer to this
        // post.
        String id = fill.path("id").asText();
        assertEquals("Лимиты по денежным средствам", journal(id, r -> true).getNameRequest());

        // An answer with a random id matches no post and is expected to raise no notification.
        call("/limits", "{'id':'" + UUID.randomUUID() + "','result':true,'description':'unknown id'}");
        // Result false with a description: the description becomes the notification's comment, and
        // the row's status becomes notSuccess.
        HttpResponse<String> reply = call("/limits", "{'id':'" + id + "','result':false,'log_file':'lim.log','description':'limits rejected'}");
        assertEquals(id, JSON.readTree(reply.body()).path("id").asText());
        JsonNode note = message("notification-new", m -> "limits rejected".equals(m.path("comment").asText()));
        assertEquals("HIGH", note.path("priority").asText());
        assertEquals("RGST", note.path("objectType").asText());
        assertEquals("notSuccess", journal(id, r -> r.getResult() != null).getGatewayResultStatus());
        // Checked without waiting, once the later notification has arrived.
        assertNull(received("notification-new", m -> "unknown id".equals(m.path("comment").asText())), "an unknown id is dropped");
    }

    @Test
    void assetOperationsArePostedAndApprovedOnceTheWholeBatchIsAnswered() throws Exception {
        // Two operations in one batch: money by amount with symbol RUB, and shares by quantity
        // with symbol SBER.
        AssetOperationRequest money = new AssetOperationRequest();
        money.setEntityId(501L);
        money.setAmount(new BigDecimal("12.34"));
        money.setSecuritySymbol("RUB");
        money.setTradingCode("MC0001");
        money.setCode("CL01");
        money.setDirection("in");
        AssetOperationRequest shares = new AssetOperationRequest();
        shares.setEntityId(502L);
        shares.setQuantity(BigDecimal.TEN);
        shares.setSecuritySymbol("SBER");
        shares.setTradingCode("MC0001");
        shares.setCode("CL01");
        shares.setDirection("out");
        AssetOperationListRequest batch = new AssetOperationListRequest();
        batch.setAssetOperationRequests(List.of(money, shares));
        // The id returned here is what the approval has to carry as initialRequestId.
        Long batchId = kafkaSender.sendRequestToQueue("asset-operation", batch);

        JsonNode first = post("ASSET_OPERATION");
        assertEquals("MKR", first.path("section").asText());
        // The money operation goes to section MKR. The test expects its amount of 12.34 as
        // "1234.00", a hundredfold.
        assertEquals("1234.00", first.path("content").path("amount").asText());
        assertEquals("in", first.path("content").path("direction").asText());
        JsonNode second = post("ASSET_OPERATION");
        // The shares go to FOND, with quantity 10 written as plain "10".
        assertEquals("FOND", second.path("section").asText());
        assertEquals("10", second.path("content").path("quantity").asText());
        assertEquals("Списание ценных бумаг", journal(second.path("id").asText(), r -> true).getNameRequest());
        Thread.sleep(500); // the batch is kept once all its requests are posted

        // One answer per posted id, true and then false. The approval is only expected after both
        // have been sent.
        call("/operations", "{'id':'" + first.path("id").asText() + "','result':true}");
        call("/operations", "{'id':'" + second.path("id").asText() + "','result':false}");
        JsonNode approval = message("asset-operation-approval", m -> m.path("initialRequestId").asLong() == batchId);
        // Approvals keep the batch order, 501 then 502, each with its answer as approved.
        assertEquals(501, approval.path("approvals").get(0).path("entityId").asInt());
        assertTrue(approval.path("approvals").get(0).path("approved").asBoolean());
        assertEquals(502, approval.path("approvals").get(1).path("entityId").asInt());
        assertTrue(!approval.path("approvals").get(1).path("approved").asBoolean());
        assertEquals("success", journal(first.path("id").asText(), r -> r.getResult() != null).getGatewayResultStatus());
    }

    @Test
    void locmIsPostedForAnAdminOnly() throws Exception {
        // User 0 gets an active Admin session; user 777 has none.
        UserRoleSession system = new UserRoleSession();
        system.setUserId(0L);
        system.setUserRole("Admin");
        system.setStatus("ACTV");
        imdgProvider.getImdg("Map_UserRoleSession", UserRoleSession.class).insert(system);
        // Three launches, two of them for user 0. Once two MEMBER_ON_DEMAND posts have been taken,
        // none may be left, which shows the launch for 777 posted nothing.
        launch(Task.loadParty_LOCM, 777L);
        launch(Task.loadParty_LOCM, 0L);
        post("MEMBER_ON_DEMAND");
        launch(Task.loadParty_LOCM, 0L);
        post("MEMBER_ON_DEMAND");
        // Gives a late post time to arrive before the final check.
        Thread.sleep(300);
        assertTrue(POSTS.stream().noneMatch(p -> "MEMBER_ON_DEMAND".equals(p.path("type").asText())), "user 777 is no Admin: nothing posted");
    }

    @Test
    void loscAsksForTheThreeSections() throws Exception {
        // LOSC with no user id is expected to post three ON_DEMAND requests, in the order FOND,
        // MKR, CURR.
        launch(Task.loadIssue_LOSC, null);
        assertEquals("FOND", post("ON_DEMAND").path("section").asText());
        assertEquals("MKR", post("ON_DEMAND").path("section").asText());
        assertEquals("CURR", post("ON_DEMAND").path("section").asText());
    }

    @Test
    void reportsArePostedWithTheirFilesUnderTheGatewaysKeys() throws Exception {
        // A report type the gateway has no key for; it is expected never to be posted.
        SendReportRequest unknown = new SendReportRequest();
        unknown.setType("PFX99");
        unknown.setReports(List.of(part("ks_br_pfx64_inftype_1", "x.xml")));
        kafkaSender.sendRequestToQueue("reports-to-gateway", unknown);
        SendReportRequest report = new SendReportRequest();
        report.setType("PFX64");
        // Three parts. The PFX64 type's key is expected to shrink to inftype_1, ks_rep_trades
        // stays as it is, and the nonsense type is left out.
        report.setReports(List.of(part("ks_br_pfx64_inftype_1", "a_000000000000007.xml"), part("ks_rep_trades", "t.csv"), part("nonsense", "n.csv")));
        kafkaSender.sendRequestToQueue("reports-to-gateway", report);
        // Waits up to 20 seconds for each post and skips any whose type does not start with PFX.
        // The first PFX post has to be PFX64, which shows that PFX99 was not sent.
        JsonNode posted = POSTS.poll(20, TimeUnit.SECONDS);
        while (posted != null && !posted.path("type").asText().startsWith("PFX")) {
            posted = POSTS.poll(20, TimeUnit.SECONDS);
        }
        assertEquals("PFX64", posted.path("type").asText(), "an unknown report type is not posted");
        assertEquals("FOND", posted.path("section").asText());
        // Map equality means the content holds exactly these two report keys with their file
        // names.
        assertEquals(Map.of("inftype_1", "a_000000000000007.xml", "ks_rep_trades", "t.csv"), JSON.convertValue(posted.path("content"), Map.class));
    }

    static ReportPart part(String type, String file) {
        ReportPart part = new ReportPart();
        part.setReportType(type);
        part.setFileName(file);
        return part;
    }

    @Test
    void tkrsFromTheAccountServiceArePostedUnderTheGatewaysRequestId() throws Exception {
        SendTkrRequest tkrs = new SendTkrRequest();
        UUID requestId = UUID.randomUUID();
        // This request id is expected to become both the id of the post and the journal key.
        tkrs.setRequestId(requestId);
        Tkr tkr = new Tkr();
        tkr.setTkrCode("TKR01");
        tkr.setClientCode("CL01");
        tkrs.setTkrs(List.of(tkr));
        kafkaSender.sendRequestToQueue("accounts-to-gateway", tkrs);
        JsonNode posted = post("MEMBER_RESPONSE_TKR");
        assertEquals(requestId.toString(), posted.path("id").asText());
        // The TKR list is expected under content.tkr_list, with snake_case keys.
        assertEquals("TKR01", posted.path("content").path("tkr_list").get(0).path("tkr_code").asText());
        assertEquals("Выгрузка ТКР", journal(requestId.toString(), r -> true).getNameRequest());
    }

    @Test
    void aRefusalOfTheGatewayIsNotified() throws Exception {
        // From here on the stub answers 400 with these messages for FILL_LIMITS and PFX65 posts.
        REFUSE.put("FILL_LIMITS", "file not found");
        REFUSE.put("PFX65", "no such report");
        LimExportedRequest exported = new LimExportedRequest();
        exported.setLimFileName("limits_security_2.lim");
        exported.setSection("FOND");
        kafkaSender.sendRequestToQueue("lim_exported", exported);
        String id = post("FILL_LIMITS").path("id").asText();
        // A refused FILL_LIMITS post is expected to raise a HIGH notification with the stub's
        // message as its comment, and to leave a notSuccess journal row.
        JsonNode note = message("notification-new", m -> "file not found".equals(m.path("comment").asText()));
        assertEquals("HIGH", note.path("priority").asText());
        assertEquals("notSuccess", journal(id, r -> r.getResult() != null).getGatewayResultStatus());

        SendReportRequest report = new SendReportRequest();
        report.setType("PFX65");
        report.setReports(List.of(part("ks_br_pfx65_deals", "deals_000000000000007.csv")));
        kafkaSender.sendRequestToQueue("reports-to-gateway", report);
        // A refused report raises a different notification: priority LOW, object type GATEWAY,
        // with the stub's message after a fixed prefix.
        JsonNode other = message("notification-new", m -> m.path("comment").asText().endsWith("no such report"));
        assertEquals("Ошибка : no such report", other.path("comment").asText());
        assertEquals("LOW", other.path("priority").asText());
        assertEquals("GATEWAY", other.path("objectType").asText());
    }
}
