package ru.zennonia.classes.statics.data.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A role of a user in a company (table USER_ROLE_SESSION, Map_UserRoleSession).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class UserRoleSession extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long userId;
    private String userRole;
    private Long companyId;
    private String status;
}
