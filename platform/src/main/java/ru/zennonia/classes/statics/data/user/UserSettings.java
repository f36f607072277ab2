/*
 * Mutable bean that keeps a user's settings as one JSON string beside a version string; Lombok
 * supplies the accessors and a toString that includes the BusinessObject part.
 */
package ru.zennonia.classes.statics.data.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The settings of a user (table USER_SETTINGS, Map_UserSettings).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class UserSettings extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long userId;
    private String version;
    private String json;
}
