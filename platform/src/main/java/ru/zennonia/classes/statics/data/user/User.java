/*
 * Holds one user as mutable String fields with Lombok getters, setters and a toString that
 * includes the BusinessObject part.
 */
package ru.zennonia.classes.statics.data.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A user (table USER_CLS, Map_User).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class User extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String identifier;
    private String name;
    private String firstName;
    private String lastName;
    private String middleName;
    /**
     * email is a plain String, and nothing in this class checks its form.
     */
    private String email;
}
