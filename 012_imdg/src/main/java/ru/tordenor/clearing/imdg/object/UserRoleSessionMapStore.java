/*
 * Maps USER_ROLE_SESSION rows to UserRoleSession objects and back for Map_UserRoleSession, with
 * one rule applied on read: a missing or zero company id is replaced by 1.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class UserRoleSessionMapStore extends TemplateMapStore<UserRoleSession> {

  public UserRoleSessionMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_UserRoleSession";
  }

  @Override
  public String getTableName() {
    return "USER_ROLE_SESSION";
  }

  @Override
  public String[] getFields() {
    return new String[]{"ID","USER_ID","USER_ROLE","COMPANY_ID","STATUS"};
  }

  @Override
  public UserRoleSession objectReader(ResultSet resultSet) throws SQLException {
    var object = new UserRoleSession();
    Long companyId = resultSet.getObject("COMPANY_ID", Long.class);

    object.setId(resultSet.getObject("ID", Long.class));
    object.setUserId(resultSet.getObject("USER_ID", Long.class));
    object.setUserRole(resultSet.getObject("USER_ROLE", String.class));
    // Worked cases: a NULL COMPANY_ID gives 1, 0 gives 1, and 7 stays 7. The null check comes
    // first so equals is never called on null. The 0L literal matters, because a Long never equals
    // an Integer 0.
    object.setCompanyId(companyId == null || companyId.equals(0L) ? 1L : companyId);
    object.setStatus(resultSet.getObject("STATUS", String.class));
    return object;
  }

  @Override
  public Object[] objectToField(UserRoleSession object) {
    // The company id written here is the substituted value, not the original null or 0 from the
    // row.
    Object[] args = {object.getId(),object.getUserId(),object.getUserRole(), object.getCompanyId(), object.getStatus()};
    return args;
  }

}
