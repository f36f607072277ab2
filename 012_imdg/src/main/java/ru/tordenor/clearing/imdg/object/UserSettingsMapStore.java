/*
 * Maps USER_SETTINGS rows to UserSettings objects and back for Map_UserSettings. The four columns
 * are copied without conversion in both directions.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.UserSettings;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class UserSettingsMapStore extends TemplateMapStore<UserSettings> {

  public UserSettingsMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_UserSettings";
  }

  @Override
  public String getTableName() {
    return "USER_SETTINGS";
  }

  @Override
  public String[] getFields() {
    // The order ID, USER_ID, VERSION, JSON matches the argument order in objectToField.
    return new String[]{"ID","USER_ID","VERSION","JSON"};
  }

  @Override
  public UserSettings objectReader(ResultSet resultSet) throws SQLException {
    var object = new UserSettings();
    object.setId(resultSet.getObject("ID", Long.class));
    object.setUserId(resultSet.getObject("USER_ID", Long.class));
    object.setVersion(resultSet.getObject("VERSION", String.class));
    // JSON is read and written as a plain String, so its content is neither parsed nor checked
    // here. VERSION is likewise a String, not a number.
    object.setJson(resultSet.getObject("JSON", String.class));
    return object;
  }

  @Override
  public Object[] objectToField(UserSettings object) {
    Object[] args = {object.getId(),object.getUserId(),object.getVersion(),object.getJson()};
    return args;
  }

}
