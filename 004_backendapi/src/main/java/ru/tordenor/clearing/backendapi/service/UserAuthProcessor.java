/*
 * Publishes audit events for logins and logouts to the user-auth-success and user-logout-success
 * queues through IOperator without waiting for confirmation. Each method builds an action, fills
 * the request object that the action exposes, stamps it with the current time and sends the
 * action. Any error while sending is logged and not rethrown, so both security handlers can call
 * these methods without their own guards.
 */
package ru.tordenor.clearing.backendapi.service;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.backendapi.controller.request.cud.utilities.UserAuthSystemAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.utilities.UserLogoutAction;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserAuthRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserLogoutRequest;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class UserAuthProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final IOperator operator;
    /**
     * Cache for getServerAddress(); null means the address has not been looked up yet.
     */
    private String serverAddress;
    /**
     * Injected into the field from the server.port property after construction, so it is not yet
     * set inside the constructor.
     */
    @Value("${server.port}")
    private String serverPort;

    @Autowired
    public UserAuthProcessor(IOperator operator) {
        this.operator = operator;
    }

    /**
     * Отправка информации в режиме fire&forget, без ожидания подтвеждения очереди.
     * Логирование авторизации - задача вспомогательная и не должна поднимать ошибки.
     *
     * @param identifier имя аккаунта
     * @param roles      данные о ролях аккаунта
     * @param userIp     ip пользователя
     * @param serverIp   ip сервера
     * @param email      адрес электронной почты
     * @param name       имя
     * @param surname    фамилия
     * @param middleName отчество
     */
    public void sendAuthSuccessEvent(
            String identifier,
            Collection<String> roles,
            String userIp,
            String serverIp,
            String email,
            String name,
            String surname,
            String middleName
    ) {
        UserAuthSystemAction authEvent = new UserAuthSystemAction();
        // Fields are set on the request object taken from the action, and the action, not this
        // object, is what gets queued.
        UserAuthRequest requestData = authEvent.toRequest();
        requestData.setUsername(identifier);
        requestData.setTime(Instant.now());
        // Roles are copied into a new list, so later changes to the caller's set do not alter this
        // request; a null collection throws here, before the try.
        requestData.setRoles(new ArrayList<>(roles));
        requestData.setServerIp(serverIp + ":" + serverPort);
        requestData.setClientIp(userIp);
        requestData.setEmail(email);
        requestData.setName(name);
        requestData.setSurname(surname);
        requestData.setMiddleName(middleName);

        try {
            operator.sendRequestToQueue("user-auth-success", authEvent, false);
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Отправка информации в режиме fire&forget, без ожидания подтвеждения очереди.
     * Логирование авторизации - задача вспомогательная и не должна поднимать ошибки.
     *
     * @param identifier имя аккаунта
     */
    public void sendLogoutSuccessEvent(String identifier) {

        UserLogoutAction logoutEvent = new UserLogoutAction();
        UserLogoutRequest requestData = logoutEvent.getAuthRequest();
        requestData.setUsername(identifier);
        requestData.setTime(Instant.now());

        try {
            operator.sendRequestToQueue("user-logout-success", logoutEvent, false);
        } catch (Throwable e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Returns the cached value if set; otherwise takes the host address of the first address found
     * on the first interface that has one, caches it, and caches unknown when no address exists or
     * the lookup throws.
     */
    private String getServerAddress() {
        if (serverAddress != null) {
            return serverAddress;
        }

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress != null) {
                        return serverAddress = inetAddress.getHostAddress();
                    }
                }
            }
            serverAddress = "unknown";
        } catch (Throwable e) {
            log.error("cannot retrieve server address {}", ExceptionUtils.getStackTrace(e));
            serverAddress = "unknown";
        }
        return serverAddress;
    }
}
