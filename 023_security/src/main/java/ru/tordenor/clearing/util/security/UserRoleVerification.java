/*
 * Checks whether the user behind a request holds an active role by querying a distributed map of
 * user-role sessions. Both public constructors bind the map named "Map_UserRoleSession" and the
 * error id. The role to check comes either from the four-argument constructor or later from
 * setRoleForVerification, and it must be set before either validate method runs, since each begins
 * with requireNonNull on it. validateRoleAndThrow reports a missing role by throwing, while
 * validateRoleAndGetResult returns an error result or null.
 */
package ru.tordenor.clearing.util.security;

import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;

public class UserRoleVerification {
    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Sessions map is obtained once per instance in the constructor and then only read through
     * SQL-like predicate queries.
     */
    protected Imdg<UserRoleSession> userRoleSessions;
    protected UserRole roleForVerification;
    protected IErrorEnumId roleVerificationError;
    protected IMessageResolver messageResolver;

    /**
     * Инициализация верификатора. Роль устанавливается позже
     * @param imdg
     * @param messageResolver
     * @param roleVerificationError
     */
    public UserRoleVerification(ImdgProvider imdg, IMessageResolver messageResolver, IErrorEnumId roleVerificationError) {
        Objects.requireNonNull(roleVerificationError);
        Objects.requireNonNull(messageResolver);
        // The provider itself is not null-checked, so a null provider fails here with a
        // NullPointerException.
        this.userRoleSessions = imdg.getImdg("Map_UserRoleSession", UserRoleSession.class);
        this.messageResolver = messageResolver;
        this.roleVerificationError = roleVerificationError;
    }

    /**
     * Leaves every field except log null, so an instance built this way cannot run any check.
     */
    private UserRoleVerification() {}

    /**
     * Инициализация верификатора
     * @param imdg
     * @param messageResolver
     * @param roleForVerification
     * @param roleVerificationError
     */
    public UserRoleVerification(ImdgProvider imdg, IMessageResolver messageResolver, UserRole roleForVerification, IErrorEnumId roleVerificationError) {
        Objects.requireNonNull(roleForVerification);
        Objects.requireNonNull(roleVerificationError);
        Objects.requireNonNull(messageResolver);
        Objects.requireNonNull(roleForVerification);
        this.userRoleSessions = imdg.getImdg("Map_UserRoleSession", UserRoleSession.class);
        this.messageResolver = messageResolver;
        this.roleVerificationError = roleVerificationError;
        this.roleForVerification = roleForVerification;
    }

    /**
     * @param userId
     * @param role
     * @return есть ли у пользователя роль
     */
    public boolean userHasRole(Long userId, IEnumKey role){
        // A null role sends a null key on, which String.format renders as the text "null" in the
        // query.
        return userHasRole(userId, (role == null) ? null : role.getKey());
    }

    protected boolean userHasRole(Long userId, String userRole){
        // For userId 42 and role key ADMIN the query becomes "userId=42 and userRole=ADMIN and
        // status=" followed by the active status key, with values inserted unquoted.
        String query = String.format("userId=%s and userRole=%s and status=%s", userId, userRole, Status.Active.getKey());
        Collection<Long> roles = userRoleSessions.getCollectionIdsBySQL(query);
        log.trace("userHasRole: found {} roles by query: {}", roles.size(), query);
        // Any number of matching active sessions above zero counts as having the role.
        return !roles.isEmpty();
    }

    /**
     * Проверка, что у пользователя есть роль
     * @param req
     * @throws ValidationException
     */
    public void validateRoleAndThrow(BaseRequest<?> req) throws ValidationException {
        Objects.requireNonNull(roleForVerification);
        Long requesterId = req.getUserId();
        // A request with no user id is only logged and passes the check without an exception.
        if(requesterId == null){
            log.trace("Request without userId");
        } else {
            if(!userHasRole(requesterId, roleForVerification)){
                log.trace("User {} has no role to allow this action", requesterId);
                throw new ValidationException(roleVerificationError);
            }
        }

    }

    /**
     * Проверка роли: при её отсутствии возвращает результат с ошибкой, иначе null
     */
    public RequestInfoUpdate validateRoleAndGetResult(BaseRequest<?> req){
        Objects.requireNonNull(roleForVerification);
        Long requesterId = req.getUserId();
        if(requesterId == null){
            log.debug("Request without userId");
        } else {
            if(!userHasRole(requesterId, roleForVerification)){
                // The requester id is passed as the message argument, so the resolved text can
                // name the user.
                String errMsg = messageResolver.resolve(new EnumMessage(roleVerificationError, requesterId));
                log.info("User {} has no role: {}", requesterId, errMsg);
                // The request id is copied so the caller can tie the error to its request.
                return new RequestInfoUpdate()
                        .setId(req.getId())
                        .setStatus(ru.tordenor.clearing.platform.messaging.service.Status.Error)
                        .setMessage(errMsg);
            } else {
                log.trace("Request validateRoleAndGetResult for userId={} success", requesterId);
            }
        }
        // Null means either the role was found or the request had no user id, and callers must
        // read null as allowed.
        return null;
    }

    /**
     * Returns this for chaining, and it does not reject null, so a null role fails only when a
     * validate method runs. The change applies to every later check on this instance.
     */
    public UserRoleVerification setRoleForVerification(UserRole roleForVerification) {
        log.debug("{} configure to check role {}", this, roleForVerification);
        this.roleForVerification = roleForVerification;
        return this;
    }
}
