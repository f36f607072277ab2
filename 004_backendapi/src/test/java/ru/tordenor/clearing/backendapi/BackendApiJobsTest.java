/*
 * Runs the backend end to end in one Spring Boot context on a random port. Calls go over
 * java.net.http with tokens from a local OpenID token endpoint. Test data are written straight
 * into a shared in-JVM grid, and Kafka messages are read back with fresh consumers. The grid and
 * the token-server process are static, so they are created once for the class and shared by all
 * tests, and data left by one test stays visible to the next. ok goes through call as admin, call
 * fetches a token for each request, and received waits for one record on a topic.
 */
package ru.tordenor.clearing.backendapi;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.zennonia.platform.dictionary.TaskDictionary;

/**
 * The jobs over HTTP as the web UI calls them, with a bearer token from the Keycloak stand-in
 * (stubs/keycloak, started on port 18180 as test/resources/keycloak.json names it), against an
 * in-JVM grid member and an embedded Kafka broker.
 */
@EmbeddedKafka(partitions = 1, topics = {"correspondent-account-new", "launcher-new", "request-info-update",
        "user-auth-success", "user-logout-success"})
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.config.location=config/",
        "keycloak.configurationFile=classpath:keycloak.json",
        "backend-api.hazelcast.cluster-members=${test.hazelcast.members}",
        "backend-api.hazelcast-search.cluster-members=${test.hazelcast.members}",
        "backend-api.hazelcast-search.login=clearing",
        "backend-api.hazelcast-search.password=clearing",
        "backend-api.kafka-producer.bootstrap-servers=${spring.embedded.kafka.brokers}",
        "backend-api.kafka-consumer.bootstrap-servers=${spring.embedded.kafka.brokers}",
        "backend-api.kafka-consumer.group-id=backend-api-test",
        "backend-api.kafka-consumer.auto-offset-reset=earliest",
        "backend-api.security.allowed-origins=http://ui.example"})
class BackendApiJobsTest {

    // Parses every response body and token reply.
    private static final ObjectMapper JSON = new ObjectMapper();
    // Its members are fed to the context through ${test.hazelcast.members} in the properties
    // above.
    private static final HazelcastInstance GRID = TestGrid.start();
    // A separate JVM that nobody waits on, so token retries until the server listens.
    private static final Process KEYCLOAK = startKeycloak();

    @LocalServerPort
    private int port;

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Autowired
    private Producer<String, Object> producer;

    private static Process startKeycloak() {
        try {
            // Launches the server's source file with the same Java installation, port 18180 and a
            // users file. Output and errors go to one log file under target. The relative paths
            // assume the working directory is the module directory.
            String java = System.getProperty("java.home") + "/bin/java";
            return new ProcessBuilder(java, "../stubs/keycloak/KeycloakStandIn.java", "18180", "../stubs/keycloak/users.properties")
                    .redirectErrorStream(true).redirectOutput(new File("target/keycloak-stand-in.log")).start();
        } catch (Exception e) {
            // A static initialiser cannot throw checked exceptions, so the failure is wrapped and
            // the class fails to initialise.
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopKeycloak() {
        // destroy asks the process to end without waiting for it.
        KEYCLOAK.destroy();
    }

    private static String token(String user) throws Exception {
        // Retries only on ConnectException, 200 ms apart, until i exceeds 100: 102 attempts with
        // about 20 s of sleeping. Any other failure ends the call, and a reply without
        // access_token throws NullPointerException.
        for (int i = 0; ; i++) {
            try {
                // Password grant with only a client id and a user name in the form.
                HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                                URI.create("http://localhost:18180/realms/clearing/protocol/openid-connect/token"))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString("grant_type=password&client_id=backend-api&username=" + user)).build(),
                        HttpResponse.BodyHandlers.ofString());
                return JSON.readTree(r.body()).get("access_token").asText();
            } catch (java.net.ConnectException e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
    }

    // Fetches a new token for every authenticated call. A null user sends no Authorization header,
    // and a null body sends an empty one.
    private HttpResponse<String> call(String method, String path, String body, String user) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (user != null) {
            b.header("Authorization", "Bearer " + token(user));
        }
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonNode ok(String method, String path, String body) throws Exception {
        HttpResponse<String> r = call(method, path, body, "admin");
        // The body is attached as the assertion's description, so a failed status shows the
        // server's message.
        assertThat(r.statusCode()).as(r.body()).isEqualTo(200);
        return JSON.readTree(r.body());
    }

    private ConsumerRecord<String, Object> received(String topic) {
        // Nothing is committed, so each call reads the topic from its beginning under a group
        // named after the topic.
        Map<String, Object> props = KafkaTestUtils.consumerProps("test-" + topic, "false", broker);
        props.put("auto.offset.reset", "earliest");
        // Keys are read as strings, and values are decoded by MessageMapper's JsonDeserializer,
        // which the tests then cast to JsonNode.
        try (Consumer<String, Object> c = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(),
                new MessageMapper.JsonDeserializer()).createConsumer()) {
            broker.consumeFromAnEmbeddedTopic(c, topic);
            // Waits up to 10000 ms for the record.
            return KafkaTestUtils.getSingleRecord(c, topic, 10000);
        }
    }

    private static User admin() {
        // Returns whichever user the map yields first and creates user 77 with identifier admin
        // only when the map is empty. Checks for userId 77 hold only in that case or when that
        // first user is 77.
        User user = GRID.<Long, User>getMap("Map_User").values().stream().findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.setId(77L);
            user.setIdentifier("admin");
            GRID.getMap("Map_User").put(77L, user);
        }
        return user;
    }

    @Test
    void writeIsSentAsRequestAndItsOutcomeIsShown() throws Exception {
        // Ensures a grid user exists before the write.
        admin();
        JsonNode sent = ok("POST", "/accounting/accounts",
                "{\"companyId\":5,\"account\":\"30101111111111111776\",\"status\":\"ACTV\",\"accountType\":\"CLRN\",\"currency\":\"RUB\"}");
        // The server's id for the request comes back in the payload and must equal the id carried
        // on Kafka.
        long id = sent.get("payload").get("id").asLong();
        assertThat(sent.get("payload").get("action").asText()).isEqualTo("NEW");

        JsonNode request = (JsonNode) received("correspondent-account-new").value();
        assertThat(request.get("id").asLong()).isEqualTo(id);
        assertThat(request.get("userId").asLong()).isEqualTo(77L);
        assertThat(request.get("requestPayload").get("account").asText()).isEqualTo("30101111111111111776");
        // Before any answer arrives, the stored status is Processing.
        assertThat(ok("GET", "/requests/" + id, null).get("payload").get("status").asText()).isEqualTo("Processing");

        // the consuming part answers on request-info-update
        BaseRequest<RequestInfoUpdate> answer = new BaseRequest<>();
        // The answer reuses the request id so the server can match it.
        answer.setId(id);
        answer.setActionType(ActionType.SYSTEM);
        answer.setRequestPayload(new RequestInfoUpdate(id, Status.Success, "done"));
        producer.send(new ProducerRecord<>("request-info-update", answer)).get();
        JsonNode info = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), because the answer is consumed
        // asynchronously. A timeout shows up as a wrong status in the assertion below.
        for (int i = 0; i < 100; i++) {
            info = ok("GET", "/requests/" + id, null);
            if ("Success".equals(info.get("payload").get("status").asText())) break;
            Thread.sleep(100);
        }
        assertThat(info.get("payload").get("status").asText()).isEqualTo("Success");
        assertThat(info.get("message").asText()).isEqualTo("done");
        // An unknown id still returns HTTP 200, with code -1 in the body.
        assertThat(ok("GET", "/requests/123456", null).get("code").asLong()).isEqualTo(-1);
    }

    @Test
    void writesThatTheCodeRefusesAreRefused() throws Exception {
        // A call without a token is refused with 401 even though its Origin is not configured.
        HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/companies"))
                .header("X-Requested-With", "XMLHttpRequest").header("Origin", "http://ui.example.other").build(), HttpResponse.BodyHandlers.ofString());
        assertThat(anonymous.statusCode()).isEqualTo(401);
        // only a configured origin is answered with the CORS headers that let a page read the response
        assertThat(anonymous.headers().firstValue("Access-Control-Allow-Origin")).isNotEqualTo(Optional.of("http://ui.example.other"));
        // The configured origin, on an open path, gets its own origin echoed back.
        assertThat(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/system/ping"))
                .header("Origin", "http://ui.example").build(), HttpResponse.BodyHandlers.discarding())
                .headers().firstValue("Access-Control-Allow-Origin")).contains("http://ui.example");
        // A company body without a short name gives 400 and code 9000.
        HttpResponse<String> r = call("POST", "/companies", "{\"fullName\":\"no short name\"}", "admin");
        assertThat(r.statusCode()).isEqualTo(400);
        assertThat(JSON.readTree(r.body()).get("code").asLong()).isEqualTo(9000);
        // A missing balance is refused with 400 naming the field. A known-shaped body for id
        // 424242 then gives 404.
        r = call("POST", "/registries/returnDeposit/5", "{}", "admin");
        assertThat(r.statusCode()).isEqualTo(400);
        assertThat(r.body()).contains("balance");
        r = call("POST", "/registries/returnDeposit/424242", "{\"balance\":10}", "admin");
        assertThat(r.statusCode()).isEqualTo(404);
        // Malformed JSON gives 400 with a fixed message.
        r = call("POST", "/accounting/accounts", "{not json", "admin");
        assertThat(r.statusCode()).isEqualTo(400);
        assertThat(JSON.readTree(r.body()).get("message").asText()).isEqualTo("Не удалось прочитать запрос");
        // A repeated role is reported by message. The status is not checked here.
        r = call("PUT", "/users", "{\"username\":\"admin\",\"roles\":[\"Admin\",\"Admin\"]}", "admin");
        assertThat(JSON.readTree(r.body()).get("message").asText()).isEqualTo("Повторяющиеся роли");
    }

    @Test
    void readsReturnWhatIsInTheGrid() throws Exception {
        // Written straight into the grid, so the GET must see it with no Kafka round trip.
        Company company = new Company();
        company.setId(501L);
        company.setShortName("Beta");
        GRID.getMap("Map_Company").put(501L, company);
        JsonNode items = ok("GET", "/companies", null).get("payload").get("items");
        assertThat(items).anySatisfy(i -> assertThat(i.get("shortName").asText()).isEqualTo("Beta"));
        // Beta has no profile: the profiles' list leaves it out instead of holding a null
        assertThat(ok("GET", "/company-infos", null).get("payload").get("items")).noneMatch(JsonNode::isNull);

        // One fond settles yesterday and one today, and only today's (id 2) is expected. Keys 1
        // and 2 overwrite whatever earlier tests stored under them.
        ExecutionFond old = new ExecutionFond();
        old.setId(1L);
        old.setSettlementDate(LocalDate.now().minusDays(1));
        ExecutionFond due = new ExecutionFond();
        due.setId(2L);
        due.setSettlementDate(LocalDate.now());
        GRID.getMap("Map_ExecutionFond").putAll(Map.of(1L, old, 2L, due));
        items = ok("GET", "/execution-fonds", null).get("payload").get("items");
        assertThat(items).hasSize(1);
        assertThat(items.get(0).get("id").asLong()).isEqualTo(2L);

        CurrencyPairSecurity pair = new CurrencyPairSecurity();
        pair.setId(601L);
        pair.setCurrencyPairId(7L);
        GRID.getMap("Map_CurrencyPairSecurity").put(601L, pair);
        items = ok("GET", "/securities", null).get("payload").get("items");
        // path rather than get, so items without currencyPairId give 0 instead of throwing.
        assertThat(items).anySatisfy(i -> assertThat(i.path("currencyPairId").asLong()).isEqualTo(7L));
    }

    @Test
    void myIdComesFromTheSignedInUser() throws Exception {
        // The id of the grid user admin() returns.
        long id = admin().getId();
        assertThat(ok("GET", "/users/get-my-id", null).get("payload").get("id").asLong()).isEqualTo(id);
        // No test stores a grid user for operator, whose valid token gets 500 here.
        assertThat(call("GET", "/users/get-my-id", null, "operator").statusCode()).isEqualTo(500);
    }

    @Test
    void dictionariesAreReadByNameIdAndCode() throws Exception {
        // Stored under id 3 with code CLRN. It is then read by code and by id, an unknown code
        // gives 404, and an unknown dictionary name gives 400 with code 9004.
        AccountTypeDictionary clrn = new AccountTypeDictionary();
        clrn.setId(3L);
        clrn.setCode("CLRN");
        clrn.setName("Clearing");
        GRID.getMap("Map_AccountTypeDictionary").put(3L, clrn);
        assertThat(ok("GET", "/dictionaries/accountType/code/CLRN", null).get("payload").get("name").asText()).isEqualTo("Clearing");
        assertThat(ok("GET", "/dictionaries/accountType/3", null).get("payload").get("code").asText()).isEqualTo("CLRN");
        assertThat(call("GET", "/dictionaries/accountType/code/NONE", null, "admin").statusCode()).isEqualTo(404);
        HttpResponse<String> r = call("GET", "/dictionaries/noSuch", null, "admin");
        assertThat(r.statusCode()).isEqualTo(400);
        assertThat(JSON.readTree(r.body()).get("code").asLong()).isEqualTo(9004);
    }

    @Test
    void launcherSendsAKnownTaskOnly() throws Exception {
        admin();
        // Before task 9 is in Map_TaskDictionary, an unknown task name gives 404.
        assertThat(call("POST", "/launchers/noSuchTask", null, "admin").statusCode()).isEqualTo(404);
        TaskDictionary task = new TaskDictionary();
        task.setId(9L);
        task.setCode("getAllBalance");
        GRID.getMap("Map_TaskDictionary").put(9L, task);
        long id = ok("POST", "/launchers/getAllBalance", null).get("payload").get("id").asLong();
        JsonNode request = (JsonNode) received("launcher-new").value();
        assertThat(request.get("id").asLong()).isEqualTo(id);
        assertThat(request.get("requestPayload").get("taskName").asText()).isEqualTo("getAllBalance");
        // The user id in the task payload is the grid user's, 77 under the rule in admin().
        assertThat(request.get("requestPayload").get("userId").asLong()).isEqualTo(77L);
    }

    @Test
    void interactiveLoginAndLogoutAreAudited() throws Exception {
        // The cookie manager and redirect following let the login round trip through the token
        // server end with a session cookie, which the logout below reuses.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager())
                .followRedirects(HttpClient.Redirect.ALWAYS).build();
        HttpResponse<String> login = browser.send(HttpRequest.newBuilder(URI.create(
                "http://localhost:" + port + "/sso/login?login_hint=admin")).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(login.statusCode()).isEqualTo(200);
        // The login handler's event carries the user name and, first among the roles, Admin.
        JsonNode auth = ((JsonNode) received("user-auth-success").value()).get("requestPayload");
        assertThat(auth.get("username").asText()).isEqualTo("admin");
        assertThat(auth.get("roles").get(0).asText()).isEqualTo("Admin");

        // Same client and cookie, so this logout ends the session opened above.
        assertThat(browser.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/sso/logout")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode()).isEqualTo(200);
        assertThat(((JsonNode) received("user-logout-success").value()).get("requestPayload").get("username").asText())
                .isEqualTo("admin");
    }

    @Test
    void historyReadsTheSearchMapThenTheFullHistory() throws Exception {
        // Neither from nor to is given, and the request is refused with 400.
        assertThat(call("GET", "/history?destination=session", null, "admin").statusCode()).isEqualTo(400);
        Session s = new Session();
        s.setId(31L);
        s.setClearingDate(LocalDate.now());
        s.setSessionStatus("OPEN");
        // The same Session goes under id 31 into both the search map and the full map.
        GRID.getMap("Map_SearchSession").put(31L, s);
        GRID.getMap("Map_Session").put(31L, s);
        // A range from yesterday includes today's session.
        JsonNode items = ok("GET", "/history?destination=session&from=" + LocalDate.now().minusDays(1), null)
                .get("payload").get("items");
        assertThat(items).hasSize(1);
        assertThat(items.get(0).get("sessionStatus").asText()).isEqualTo("OPEN");
        // A range ending yesterday excludes it.
        assertThat(ok("GET", "/history?destination=session&to=" + LocalDate.now().minusDays(1), null)
                .get("payload").get("items")).isEmpty();
    }
}
