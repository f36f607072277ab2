/*
 * Stand-in for the Keycloak sign-in server that 004_backendapi's Keycloak adapter trusts (a sign-in
 * service is not rebuilt). It holds a fresh RSA key pair, serves the realm's public key as JWKS at
 * /realms/{realm}/protocol/openid-connect/certs and issues RS256-signed access tokens at
 * /realms/{realm}/protocol/openid-connect/token (grant_type=password, username, client_id) for the
 * local users listed in users.properties (user=role,role,...); an unknown user is refused. For the
 * adapter's interactive login (/sso/login?login_hint=user) /auth redirects back with a one-time code
 * that the token endpoint exchanges (grant_type=authorization_code); /logout ends nothing. The
 * discovery document /realms/{realm}/.well-known/openid-configuration names these endpoints.
 * Run: java stubs/keycloak/KeycloakStandIn.java [port] [users file]   (default 8180)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Main loads the users and makes the RSA key once per run, then handle dispatches each /realms/
 * request by its path segments; token requests go through accessToken and sign, which produce an
 * RS256 JWT verifiable with the served JWKS key.
 */
public class KeycloakStandIn {

    private static final String KID = UUID.randomUUID().toString();
    private static KeyPair keys;
    private static Properties users = new Properties();
    private static int port;
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
        String usersFile = args.length > 1 ? args[1] : "stubs/keycloak/users.properties";
        try (FileReader r = new FileReader(usersFile, StandardCharsets.UTF_8)) {
            users.load(r);
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/realms/", KeycloakStandIn::handle);
        server.start();
        System.out.println("Keycloak stand-in on http://localhost:" + port + " users " + users.stringPropertyNames());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        if (path.length == 5 && ".well-known".equals(path[3]) && "openid-configuration".equals(path[4])) {
            // the adapter reads its endpoint URLs from this discovery document
            String oidc = "http://localhost:" + port + "/realms/" + path[2] + "/protocol/openid-connect";
            // The discovery document advertises a userinfo endpoint, but handle answers /userinfo
            // with 404 in this stub, unlike Keycloak, which serves the user's claims there.
            send(ex, 200, "{\"issuer\":\"http://localhost:" + port + "/realms/" + path[2] + "\",\"authorization_endpoint\":\"" + oidc
                    + "/auth\",\"token_endpoint\":\"" + oidc + "/token\",\"jwks_uri\":\"" + oidc + "/certs\",\"end_session_endpoint\":\""
                    + oidc + "/logout\",\"userinfo_endpoint\":\"" + oidc + "/userinfo\"}");
            return;
        }
        // /realms/{realm}/protocol/openid-connect/{certs|token}
        if (path.length != 6 || !"protocol".equals(path[3]) || !"openid-connect".equals(path[4])) {
            send(ex, 404, "{\"error\":\"not_found\"}");
            return;
        }
        String realm = path[2];
        if ("certs".equals(path[5])) {
            RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
            send(ex, 200, "{\"keys\":[{\"kid\":\"" + KID + "\",\"kty\":\"RSA\",\"alg\":\"RS256\",\"use\":\"sig\",\"n\":\""
                    + b64(unsigned(pub.getModulus())) + "\",\"e\":\"" + b64(unsigned(pub.getPublicExponent())) + "\"}]}");
        } else if ("auth".equals(path[5])) {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            String username = query.get("login_hint");
            if (username == null || users.getProperty(username) == null || query.get("redirect_uri") == null) {
                send(ex, 401, "{\"error\":\"access_denied\",\"error_description\":\"unknown user\"}");
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, username);
            // Any redirect_uri is accepted and client_id is not checked, unlike Keycloak, which
            // redirects only to URIs registered for the client.
            String redirect = query.get("redirect_uri");
            ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "state="
                    + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8) + "&code=" + code);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if ("token".equals(path[5]) && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String grant = form.get("grant_type");
            // The password grant never reads a password, so any username listed in the users file
            // gets a token; Keycloak checks the password and the client's credentials.
            String username = "password".equals(grant) ? form.get("username")
                    : "authorization_code".equals(grant) && form.get("code") != null ? codes.remove(form.get("code")) : null;
            if (username == null || users.getProperty(username) == null) {
                send(ex, 401, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid user credentials\"}");
                return;
            }
            // The response carries only an access token and no refresh_token, which Keycloak
            // returns for these grants by default.
            send(ex, 200, "{\"access_token\":\"" + accessToken(realm, username, form.getOrDefault("client_id", "backend-api"))
                    + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
        } else if ("logout".equals(path[5])) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            send(ex, 404, "{\"error\":\"not_found\"}");
        }
    }

    private static String accessToken(String realm, String username, String clientId) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        String roles = java.util.Arrays.stream(users.getProperty(username).split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).map(s -> "\"" + s + "\"").collect(Collectors.joining(","));
        String iss = "http://localhost:" + port + "/realms/" + realm;
        String payload = "{\"exp\":" + (now + 3600) + ",\"iat\":" + now + ",\"jti\":\"" + UUID.randomUUID() + "\",\"iss\":\"" + iss
                + "\",\"sub\":\"" + UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)) + "\",\"typ\":\"Bearer\",\"azp\":\""
                + clientId + "\",\"realm_access\":{\"roles\":[" + roles + "]},\"preferred_username\":\""
                + username + "\",\"email\":\"" + username + "@localhost\",\"given_name\":\"" + username + "\",\"family_name\":\"" + username + "\"}";
        return sign("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + KID + "\"}", payload);
    }

    private static String sign(String header, String payload) throws IOException {
        try {
            String input = b64(header.getBytes(StandardCharsets.UTF_8)) + "." + b64(payload.getBytes(StandardCharsets.UTF_8));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(keys.getPrivate());
            s.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + b64(s.sign());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
