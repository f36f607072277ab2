/*
 * Maps USER_CLS rows to User objects and back for the map Map_User. Besides the column hooks, it
 * overrides getIndexingField, which no other store shown here does, and returns identifier from
 * it. objectReader and objectToField follow the nine-column order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.User;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class UserMapStore extends TemplateMapStore<User> {

    public UserMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_User";
    }

    @Override
    public String getTableName() {
        // The table name differs from the map and class names: rows come from USER_CLS.
        return "USER_CLS";
    }

    @Override
    public String[] getFields() {
        return new String[] {"ID", "CREATED_AT", "UPDATED_AT", "IDENTIFIER", "NAME", "FIRST_NAME", "LAST_NAME", "MIDDLE_NAME", "EMAIL"};
    }

    @Override
    public String[] getIndexingField() {
        // This is a single lowercase entry, unlike the uppercase column names in getFields; the
        // caller of this hook decides how the name is used.
        return new String[] {"identifier"};
    }

    @Override
    public User objectReader(ResultSet rs) throws SQLException {
        User user = new User();
        user.setId(rs.getObject("ID", Long.class));
        user.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        user.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        user.setIdentifier(rs.getObject("IDENTIFIER", String.class));
        user.setName(rs.getObject("NAME", String.class));
        user.setFirstName(rs.getObject("FIRST_NAME", String.class));
        user.setLastName(rs.getObject("LAST_NAME", String.class));
        user.setMiddleName(rs.getObject("MIDDLE_NAME", String.class));
        user.setEmail(rs.getObject("EMAIL", String.class));
        return user;
    }

    @Override
    public Object[] objectToField(User u) {
        // Only created and updated are converted; the identifier, name and email fields at indexes
        // 3 to 8 go out unchanged.
        Object[] p = {
            u.getId(),
            TimeUtil.toDateFromInstant(u.getCreated()),
            TimeUtil.toDateFromInstant(u.getUpdated()),
            u.getIdentifier(),
            u.getName(),
            u.getFirstName(),
            u.getLastName(),
            u.getMiddleName(),
            u.getEmail()
        };
        return p;
    }
}
