/*
 * Maps SESSION table rows to Session objects and back for Map_Session, supplying the table name,
 * column list, row reader and flattener to TemplateMapStore. objectToField emits its eleven values
 * in the same order as getFields. clearing_date is converted from a LocalDate, created_at and
 * updated_at from Instant, and the rest are copied as they are.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SessionMapStore extends TemplateMapStore<Session> {

  public SessionMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getTableName() {
    return "SESSION";
  }

  @Override
  public String getMapName() {
    return "Map_Session";
  }

  @Override
  public String[] getFields() {
    // These names are lower case, while objectReader asks for upper-case labels. JDBC matches
    // column labels case-insensitively, so the two still meet. Index 3, clearing_date, pairs with
    // the converted clearing date in objectToField, so the two arrays must stay aligned.
    return new String[]{"id","created_at","updated_at","clearing_date","session_status","company_id","security_id","user_id","section","session_type","workflow_status"};
  }

  @Override
  protected Session objectReader(ResultSet resultSet) throws SQLException {
    var object = new Session();
    object.setId(resultSet.getObject("ID", Long.class));
    object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
    object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
    object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
    object.setSessionStatus(resultSet.getObject("SESSION_STATUS", String.class));
    object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
    object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
    // user_id is read as a Long here, unlike the String USER_ID of the trade rows.
    object.setUserId(resultSet.getObject("USER_ID", Long.class));
    object.setSection(resultSet.getObject("SECTION", String.class));
    object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
    object.setWorkflowStatus(resultSet.getObject("WORKFLOW_STATUS", String.class));
    return object;
  }

  @Override
  protected Object[] objectToField(Session object) {
    Object[] args = {object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated()),TimeUtil.toDateFromLocalDate(object.getClearingDate()),object.getSessionStatus(), object.getCompanyId(), object.getSecurityId(), object.getUserId(), object.getSection(), object.getSessionType(), object.getWorkflowStatus()};
    return args;
  }

}
