/*
 * Maps VERIFICATION_RESULT rows to VerificationResult objects and back for Map_VerificationResult,
 * supplying the TemplateMapStore hooks. objectReader fills twelve fields by column label, and
 * objectToField returns them in getFields order. Only the CREATED_AT and UPDATED_AT instants are
 * converted, through TimeUtil. The four sum columns travel as BigDecimal and are copied as stored,
 * and no relation between them is computed here.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.clearing.VerificationResult;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class VerificationResultMapStore extends TemplateMapStore<VerificationResult> {

  public VerificationResultMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_VerificationResult";
  }

  @Override
  public String getTableName() {
    return "VERIFICATION_RESULT";
  }

  @Override
  public String[] getFields() {
    // The record id is the tenth name, so objectToField places getId() at index 9, with the two
    // timestamps at 10 and 11. A column added here needs the same slot there and a read in
    // objectReader.
    return new String[]{"CLEARING_CODE","ACCOUNT_ID","IN_SUM","OUT_INT_SUM","OUT_EXT_SUM","DIFF_SUM","GENERATION_ID","GENERATION_STATUS","RESULT_STATUS","ID","CREATED_AT","UPDATED_AT"};
  }

  @Override
  public VerificationResult objectReader(ResultSet resultSet) throws SQLException {
    var object = new VerificationResult();
    object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
    object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
    // The sums are read as BigDecimal, so the stored scale is kept exactly, and a NULL sum stays
    // null.
    object.setInSum(resultSet.getObject("IN_SUM", BigDecimal.class));
    object.setOutIntSum(resultSet.getObject("OUT_INT_SUM", BigDecimal.class));
    object.setOutExtSum(resultSet.getObject("OUT_EXT_SUM", BigDecimal.class));
    object.setDiffSum(resultSet.getObject("DIFF_SUM", BigDecimal.class));
    object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class));
    object.setGenerationStatus(resultSet.getObject("GENERATION_STATUS", String.class));
    object.setResultStatus(resultSet.getObject("RESULT_STATUS", String.class));
    object.setId(resultSet.getObject("ID", Long.class));
    object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
    object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
    return object;
  }

  @Override
  public Object[] objectToField(VerificationResult object) {
    Object[] args = {object.getClearingCode(),object.getAccountId(),object.getInSum(),object.getOutIntSum(),object.getOutExtSum(),object.getDiffSum(),object.getGenerationId(),object.getGenerationStatus(),object.getResultStatus(),object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated())};
    return args;
  }

}
