/*
 * Persists Company objects across two tables: COMPANY holds the main fields and COMPANY_INFO holds
 * the optional profile, keyed by the same id as the company. load selects all requested COMPANY
 * rows in one named-parameter query and then, for each row, runs a second query through
 * getCompanyInfo to attach the profile. store builds one batch per table, stamping each profile's
 * id and company id with the company id before converting it with companyInfoToSQLArgs, then
 * writes COMPANY before COMPANY_INFO. Because store and getCompanyInfo share this id rule, a saved
 * profile is found again on load.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;
import ru.tordenor.clearing.imdg.base.BusinessObjectMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CompanyMapStore extends BusinessObjectMapStore<Company> {
    /**
     * Both statements are built once from the column lists below, with "id" given as the key
     * column, so getFields and getFieldsForCompanyInfo fix the argument order that store and
     * companyInfoToSQLArgs must follow.
     */
    protected final String insertStatement = makeInsertSql(getTableName(), getFields(), "id");
    protected final String insertCompanyInfoStatement = makeInsertSql("COMPANY_INFO", getFieldsForCompanyInfo(), "id");

    public CompanyMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "COMPANY";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "id"
                , "created_at"
                , "updated_at"
                , "trading_code"
                , "clearing_code"
                , "registration_code"
                , "workflow_status"
                , "short_name"
                , "full_name"
        };
    }

    /**
     * Column order for COMPANY_INFO; companyInfoToSQLArgs produces its eleven values in this same
     * order.
     */
    public String[] getFieldsForCompanyInfo() {
        return new String[]{
                "id"
                , "company_id"
                , "corporation_sole_type"
                , "country_code"
                , "description"
                , "professional_sign"
                , "legal_kind"
                , "organization_type"
                , "residence"
                , "short_name_eng"
                , "full_name_eng"
        };
    }

    @Override
    public Collection<Company> load(Collection<Long> keys){
        // The key collection is bound to :ids, which the named-parameter template expands into one
        // placeholder per key.
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query("select * from "
                        +getTableName()+" where id in (:ids)"
                , paramMap, (resultSet, i) -> {
                            final Company company = new Company();
                            company.setId(resultSet.getObject("ID", Long.class));
                            company.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
                            company.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
                            company.setTradingCode(resultSet.getObject("TRADING_CODE", String.class));
                            company.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
                            company.setRegistrationCode(resultSet.getObject("REGISTRATION_CODE", String.class));
                            company.setWorkflowStatus(resultSet.getObject("WORKFLOW_STATUS", String.class));
                            company.setShortName(resultSet.getObject("SHORT_NAME", String.class));
                            company.setFullName(resultSet.getObject("FULL_NAME", String.class));
                                // Runs one extra query per company row; the profile is looked up
                                // by the company's id, matching the ids store assigns.
                                company.setProfile(getCompanyInfo(company.getId()));
                            return company;
                        });
    }

    /**
     * Unlike the security stores, these argument arrays are not length-checked, so the literal
     * below must be kept in step with getFields by hand.
     */
    @Override
    public void store(Map<Long, Company> map){
        List<Object[]> batchArgs = new ArrayList<>();
        List<Object[]> batchCompanyInfoArgs = new ArrayList<>();
        for (Map.Entry<Long, Company> entry : map.entrySet()){
            Company company = entry.getValue();
            Object[] args = new Object[]{
                    company.getId(),
                    TimeUtil.toDateFromInstant(company.getCreated()),
                    TimeUtil.toDateFromInstant(company.getUpdated()),
                    company.getTradingCode(),
                    company.getClearingCode(),
                    company.getRegistrationCode(),
                    company.getWorkflowStatus(),
                    company.getShortName(),
                    company.getFullName()
            };
            batchArgs.add(args);

            // A company without a profile produces no COMPANY_INFO row. When a profile is present,
            // the profile object itself is modified so that its id and companyId both equal the
            // company id; e.g. company 42 yields a profile row with id 42 and company_id 42.
            if (company.getProfile()!=null) {
                company.getProfile().setId(company.getId());
                company.getProfile().setCompanyId(company.getId());
                List<Object> companyInfoArgs = new ArrayList<>();
                companyInfoArgs.addAll(companyInfoToSQLArgs(company.getProfile()));
                batchCompanyInfoArgs.add(companyInfoArgs.toArray());
            }



        }
        // COMPANY is written before COMPANY_INFO.
        batchInsertUpdate(insertStatement, batchArgs);
        batchInsertUpdate(insertCompanyInfoStatement,batchCompanyInfoArgs);
    }

    /**
     * Returns null for a null id; otherwise loads the COMPANY_INFO row with that id. If no row
     * exists, it logs a warning and returns an empty profile whose id and companyId are the given
     * id, so load attaches a profile to every company that has an id. More than one row makes
     * DataAccessUtils.singleResult throw.
     */
    protected CompanyInfo getCompanyInfo(Long id){
        if (id==null){
            return null;
        }

        List<CompanyInfo> results = jdbcTemplate.query("SELECT * FROM COMPANY_INFO WHERE id = ?",
                new Object[]{id},
                (rs, rowNum) -> {
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setId(rs.getObject("Id", Long.class));
            companyInfo.setCompanyId(rs.getObject("COMPANY_ID", Long.class));
            companyInfo.setCorporationSoleType(rs.getString("CORPORATION_SOLE_TYPE"));
            companyInfo.setCountryCode(rs.getString("COUNTRY_CODE"));
            companyInfo.setDescription(rs.getString("DESCRIPTION"));
            companyInfo.setProfessionalSign(rs.getString("PROFESSIONAL_SIGN"));
            companyInfo.setLegalKind(rs.getString("LEGAL_KIND"));
            companyInfo.setOrganizationType(rs.getString("ORGANIZATION_TYPE"));
            companyInfo.setResidence(rs.getString("RESIDENCE"));
            companyInfo.setShortNameEng(rs.getString("SHORT_NAME_ENG"));
            companyInfo.setFullNameEng(rs.getString("FULL_NAME_ENG"));
            return companyInfo;
        });
        CompanyInfo onceObject =  DataAccessUtils.singleResult(results);
        if (onceObject==null) {
            log.warn("No row in table COMPANY_INFO where id={}. Create empty ", id);
            onceObject = new CompanyInfo();
            onceObject.setId(id);
            onceObject.setCompanyId(id);
        }
        return onceObject;
    }
    /**
     * Returns a new mutable list of the eleven profile values in getFieldsForCompanyInfo order;
     * store turns it into an array for the batch.
     */
    protected List<Object> companyInfoToSQLArgs(@NonNull CompanyInfo companyInfo){


            List<Object> companyInfoArgs =  new ArrayList<>(Arrays.asList(new Serializable[]{
                    companyInfo.getId(),
                    companyInfo.getCompanyId(),
                    companyInfo.getCorporationSoleType(),
                    companyInfo.getCountryCode(),
                    companyInfo.getDescription(),
                    companyInfo.getProfessionalSign(),
                    companyInfo.getLegalKind(),
                    companyInfo.getOrganizationType(),
                    companyInfo.getResidence(),
                    companyInfo.getShortNameEng(),
                    companyInfo.getFullNameEng()
            }));

        return companyInfoArgs;
    }


}
