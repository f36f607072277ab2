/*
 * Keeps users, their role sessions and their connection records in the in-memory maps in step with
 * three message streams: successful authentication, user update and successful logout.
 * Authentication and update both find or create the User by identifier, then reconcile its stored
 * role sessions against the role names in the message through defineAllRoleChanges. Authentication
 * also refreshes personal details and marks the user connected. Logout only marks an existing
 * connection as disconnected and stops with an error log if the user or connection is missing.
 * Login and logout both act on the first UserConnect found for the user id, so one record is
 * reused across sessions.
 */
package ru.tordenor.clearing.utility.service;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.classes.statics.data.user.UserConnect;
import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserAuthRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserLogoutRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.ConnectionState;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Service
public class UserService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<User> userMap;
    private final Imdg<UserRoleSession> userRoleSessionImdg;
    private final Imdg<UserConnect> userConnectImdg;


    @Autowired
    public UserService(Consumer<String, Object> kafkaQueue, ImdgProvider imdgProvider) {
        super(kafkaQueue);
        this.userMap = imdgProvider.getImdg("Map_User", User.class);
        this.userRoleSessionImdg = imdgProvider.getImdg("Map_UserRoleSession", UserRoleSession.class);
        this.userConnectImdg = imdgProvider.getImdg("Map_UserConnect", UserConnect.class);
    }

    /**
     * Computes the status changes without touching any map, and unknown role names are dropped
     * first. For stored roles: Active and listed is left alone, Active and not listed becomes
     * Blocked, Blocked and listed becomes Active, Blocked and not listed is left alone, and any
     * other status becomes Active. Listed names matching no stored role become create actions.
     * Example: stored A Active, B Blocked, C Active with incoming "a", "B", "D" gives B to Active,
     * C to Blocked, and creates D. Duplicate new names each yield their own create.
     */
    static Collection<RoleAction> defineAllRoleChanges(Collection<UserRoleSession> presentRoles, Collection<String> authRoles) {
        Collection<String> finalAuthRoles = authRoles.stream()
                .flatMap(s -> {
                    // A null from getEnumByKey marks an unknown key, so the flatMap acts as a
                    // filter keeping only recognised role keys.
                    if (IEnumKey.getEnumByKey(UserRole.class, s) != null) {
                        return Stream.of(s);
                    } else {
                        return Stream.empty();
                    }
                })
                .collect(Collectors.toList());
        return Stream.concat(
                presentRoles.stream()
                        .filter(presentRole -> !Status.Active.equalsByKey(presentRole.getStatus()) || !contain(presentRole, finalAuthRoles))
                        .filter(presentRole -> !Status.Blocked.equalsByKey(presentRole.getStatus()) || contain(presentRole, finalAuthRoles))
                        .map(role -> {
                            RoleAction roleAction = new RoleAction();
                            roleAction.roleToChange = role;
                            if (Status.Active.equalsByKey(role.getStatus())) {
                                roleAction.newStatus = Status.Blocked;
                            } else {
                                roleAction.newStatus = Status.Active;
                            }
                            return roleAction;
                        }),
                finalAuthRoles.stream()
                        .filter(authRole -> !contain(authRole, presentRoles))
                        .map(authRole -> {
                            RoleAction action = new RoleAction();
                            action.newStatus = Status.Active;
                            action.roleName = authRole;
                            return action;
                        })
        ).toList();
    }

    /**
     * Names match ignoring case, so a stored role and an incoming name that differ only in case
     * count as the same role.
     */
    private static boolean contain(UserRoleSession role, Collection<String> authRoles) {
        return authRoles.stream().anyMatch(authRole -> authRole.equalsIgnoreCase(role.getUserRole()));
    }

    /**
     * Matches against stored roles of any status, so a name matching a Blocked role reactivates it
     * rather than creating a duplicate session.
     */
    private static boolean contain(String authRole, Collection<UserRoleSession> presentRoles) {
        return presentRoles.stream().anyMatch(role -> role.getUserRole().equalsIgnoreCase(authRole));
    }

    @Override
    public void afterPropertiesSet() {
        // Three topics map to three handlers on the same consumer; all are registered before
        // init() is called.
        callback(UserAuthRequest.class).setConsumer(this::userAuthSuccess)
                .forDestination("user-auth-success", callbacks::put);
        callback(UserUpdateRequest.class).setConsumer(this::userUpdate)
                .forDestination("user-update", callbacks::put);
        callback(UserLogoutRequest.class).setConsumer(this::usersLogoutSuccess)
                .forDestination("user-logout-success", callbacks::put);
        init();
    }

    private void userUpdate(BaseRequest<UserUpdateRequest> updateEvent) {
        UserUpdateRequest updateInfo = updateEvent.getRequestPayload();
        log.debug("user name={} update request", updateInfo.getUsername());
        // An update for an unknown user still creates the user and its role sessions, and the
        // warning is only logged. Personal details and connection state are not touched on this
        // path.
        UserInfo userInfo =  createUserIfNeeded(updateInfo.getUsername());
        if(userInfo.isNew) {
            log.warn("update for non-existent user");
        }
        changeRoles(userInfo.userId, userInfo.isNew, updateInfo.getRoles());
    }

    private void userAuthSuccess(BaseRequest<UserAuthRequest> authEvent) {
        UserAuthRequest authInfo = authEvent.getRequestPayload();
        log.debug("user name={} authenticated", authInfo.getUsername());
        // The user is created first so that its id exists before role sessions and the connection
        // record reference it.
        UserInfo userInfo = createUserIfNeeded(authInfo.getUsername());
        updatePersonalInfoIfNeeded(userInfo, authInfo.getEmail(), authInfo.getName(), authInfo.getSurname(), authInfo.getMiddleName());
        changeRoles(userInfo.userId, userInfo.isNew, authInfo.getRoles());
        connected(userInfo.userId, authInfo.getTime(), authInfo.getClientIp(), authInfo.getServerIp());
    }

    /**
     * Writes only when at least one of the four fields differs, with nulls compared through
     * Objects.equals. A brand-new user gets no updated stamp, but the update call still stores the
     * details on the record just inserted.
     */
    private void updatePersonalInfoIfNeeded(UserInfo userInfo, String email, String name, String surname, String middleName) {
        User user = userInfo.user;
        if(!Objects.equals(user.getEmail(), email) || !Objects.equals(user.getName(), name)
                || !Objects.equals(user.getLastName(), surname) || !Objects.equals(user.getMiddleName(), middleName)) {
            user.setEmail(email);
            user.setName(name);
            user.setLastName(surname);
            user.setMiddleName(middleName);
            if(!userInfo.isNew)
                user.setUpdated(Instant.now());
            userMap.update(user);
        }
    }

    private void usersLogoutSuccess(BaseRequest<UserLogoutRequest> logoutEvent) {
        UserLogoutRequest logoutInfo = logoutEvent.getRequestPayload();
        log.debug("user name={} logout", logoutInfo.getUsername());
        // Looked up by the identifier field, which createUserIfNeeded fills with the username.
        User user = userMap.getFirstObjectByFieldValues(Map.of("identifier", logoutInfo.getUsername()));
        if(user == null) {
            log.error("coudln't find user {}", logoutInfo.getUsername());
            return;
        }
        UserConnect userConnect = userConnectImdg.getFirstObjectByFieldValues(Map.of("userId", user.getId()));
        if(userConnect == null) {
            log.error("coudln't find UserConnect for {}", logoutInfo.getUsername());
            return;
        }
        // The logout time fills both disconnection time and updated, while the clearing date comes
        // from the server's current local date.
        userConnect.setDisconnectionTime(logoutInfo.getTime());
        userConnect.setUpdated(logoutInfo.getTime());
        userConnect.setConnectionState(ConnectionState.Disconnected.getKey());
        userConnect.setClearingDate(LocalDate.now());
        userConnectImdg.update(userConnect);
    }

    /**
     * Returns the user plus whether it was just inserted; the id is read only after insert, so any
     * id assigned during insert is captured.
     */
    private UserInfo createUserIfNeeded(String username) {
        User user = userMap.getFirstObjectByFieldValues(Map.of("identifier", username));
        if(user == null) {
            user = new User();
            user.setCreated(Instant.now());
            user.setIdentifier(username);
            userMap.insert(user);
            return new UserInfo(true, user.getId(), user);
        }
        return new UserInfo(false, user.getId(), user);
    }

    private void changeRoles(Long userId, boolean isNew, Collection<String> authRoles) {
        Collection<UserRoleSession> presentRoles;
        // A user inserted moments ago cannot have stored sessions under its id, so the lookup is
        // skipped and the set treated as empty.
        if(isNew)
            presentRoles = Collections.emptyList();
        else
            presentRoles = userRoleSessionImdg.getCollectionObjectsByFieldValues(Map.of("userId", userId));
        Collection<RoleAction> roleActions = defineAllRoleChanges(presentRoles, authRoles);
        if (roleActions.size() > 0) {
            for (RoleAction roleAction : roleActions) {
                // Create actions insert a new Active session for the user. Every other action
                // updates the stored session in place with its new status key.
                if(roleAction.create()) {
                    UserRoleSession role = new UserRoleSession();
                    role.setUserRole(roleAction.roleName);
                    role.setUserId(userId);
                    role.setStatus(Status.Active.getKey());
                    userRoleSessionImdg.insert(role);
                } else {
                    UserRoleSession role = roleAction.roleToChange;
                    role.setStatus(roleAction.newStatus.getKey());
                    userRoleSessionImdg.update(role);
                }
            }
        }
    }

    /**
     * Upserts the first UserConnect for the user: created is set only on first insert, and updated
     * only on later logins. Connection time, IPs, Connected state and the server's current date
     * are written every time. A disconnection time left by a previous logout is not cleared.
     */
    private void connected(Long userId, Instant time, String clientIp, String serverIp) {
        UserConnect userConnect = userConnectImdg.getFirstObjectByFieldValues(Map.of("userId", userId));
        boolean isNew = false;
        if(userConnect == null) {
            userConnect = new UserConnect();
            userConnect.setUserId(userId);
            userConnect.setCreated(time);
            isNew = true;
        } else {
            userConnect.setUpdated(time);
        }
        userConnect.setConnectionTime(time);
        userConnect.setServerIp(serverIp);
        userConnect.setClientIp(clientIp);
        userConnect.setConnectionState(ConnectionState.Connected.getKey());
        userConnect.setClearingDate(LocalDate.now());
        if(isNew)
            userConnectImdg.insert(userConnect);
        else
            userConnectImdg.update(userConnect);
    }

    /**
     * Describes one change. A create has roleName set and roleToChange null; a status change holds
     * the stored session in roleToChange. create() tells the two apart.
     */
    public static class RoleAction {
        String roleName;
        Status newStatus;
        UserRoleSession roleToChange;

        boolean create() {
            return roleToChange == null;
        }
    }

    /**
     * Result of createUserIfNeeded; isNew lets callers skip the role lookup and the updated stamp
     * for a user inserted in the same call.
     */
    private static class UserInfo {

        boolean isNew;
        Long userId;
        User user;
        public UserInfo(boolean isNew, Long userId, User user) {
            this.isNew = isNew;
            this.userId = userId;
            this.user = user;
        }
    }
}
