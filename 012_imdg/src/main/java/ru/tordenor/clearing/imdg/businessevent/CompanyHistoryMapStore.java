/*
 * Persists CompanyHistory events into two tables. Every event gives a 13-value COMPANY_HISTORY
 * row, and an event whose company has a profile also gives a 15-value COMPANY_INFO_HISTORY row.
 * This store extends BusinessEventMapStore rather than the template base, builds the company row
 * inline in store, and checks neither row's length. Both insert statements are built once when the
 * instance is created. store passes the company batch before the profile batch.
 */
package ru.tordenor.clearing.imdg.businessevent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyHistory;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;
import ru.tordenor.clearing.imdg.base.BusinessEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CompanyHistoryMapStore extends BusinessEventMapStore<CompanyHistory> {

    public CompanyHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }


    @Override
    public String getTableName() {
        return "COMPANY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Lower-case names; store fills the company row in exactly this order, event type before
        // user id.
        return new String[]{
                "id", "event_time", "event_type", "event_user_id", "company_id",
                "created_at", "updated_at", "trading_code", "clearing_code",
                "registration_code", "workflow_status", "short_name", "full_name"
        };
    }

    /**
     * Columns of the profile row; companyInfoToSQLArgs returns its values in this order.
     */
    public String[] getFieldsForCompanyInfo() {
        return new String[]{
                "id", "event_time", "event_type", "event_user_id", "company_info_id",
                "company_id", "corporation_sole_type", "country_code",
                "description", "professional_sign", "legal_kind", "organization_type",
                "residence", "short_name_eng", "full_name_eng"
        };
    }


    /**
     * Initialized after super(jdbcTemplate) from getTableName and getFields, so editing either
     * changes the generated SQL.
     */
    protected final String insertStatement
            = makeInsertSql(getTableName(), getFields(), "id");

    protected final String insertCompanyInfoStatement
            = makeInsertSql("COMPANY_INFO_HISTORY", getFieldsForCompanyInfo(), "id");


    @Override
    public void store(Map<Long, CompanyHistory> map) {
        List<Object[]> batchArgs = new ArrayList<>();
        List<Object[]> batchCompanyInfoArgs = new ArrayList<>();

        for (Map.Entry<Long, CompanyHistory> entry : map.entrySet()) {
            var companyHistory = entry.getValue();
            Company company = companyHistory.getObject();
            // Thirteen values: four event fields, then the company id, its created and updated
            // instants via TimeUtil, and six company attributes.
            Object[] args = {
                    companyHistory.getId(), TimeUtil.toDateFromInstant(companyHistory.getEventTime()),
                    companyHistory.getEventType(), companyHistory.getUserId(), company.getId(),
                    TimeUtil.toDateFromInstant(company.getCreated()), TimeUtil.toDateFromInstant(company.getUpdated()),
                    company.getTradingCode(), company.getClearingCode(),
                    company.getRegistrationCode(), company.getWorkflowStatus(), company.getShortName(), company.getFullName()
            };
            batchArgs.add(args);
            // A company without a profile contributes only the main row, so the profile batch can
            // be shorter than the main one or empty; both rows carry the same event id as their
            // first value.
            if (company.getProfile() != null) {
                // The profile object is changed in place: its id and company id are both set to
                // the company id. So for company 42 the profile row gets company_info_id 42 and
                // company_id 42, whatever they held before.
                company.getProfile().setId(company.getId());
                company.getProfile().setCompanyId(company.getId());
                List<Object> companyInfoArgs = new ArrayList<>(companyInfoToSQLArgs(company.getProfile(), companyHistory));
                batchCompanyInfoArgs.add(companyInfoArgs.toArray());
            }
        }
        batchInsertUpdate(insertStatement, batchArgs);
        // An empty map, or one whose companies have no profiles, still reaches this call with an
        // empty list.
        batchInsertUpdate(insertCompanyInfoStatement, batchCompanyInfoArgs);
    }


    /**
     * The caller checks getProfile for null before calling. The result is a mutable list of four
     * event values followed by eleven profile values, built from a Serializable array, so every
     * getter here must return a serializable type.
     */
    protected List<Object> companyInfoToSQLArgs(@NonNull CompanyInfo companyInfo, CompanyHistory rootUpdate) {
        return new ArrayList<>(Arrays.asList(new Serializable[]{
                rootUpdate.getId(), TimeUtil.toDateFromInstant(rootUpdate.getEventTime()),
                rootUpdate.getEventType(), rootUpdate.getUserId(), companyInfo.getId(),
                companyInfo.getCompanyId(), companyInfo.getCorporationSoleType(),
                companyInfo.getCountryCode(), companyInfo.getDescription(), companyInfo.getProfessionalSign(),
                companyInfo.getLegalKind(), companyInfo.getOrganizationType(), companyInfo.getResidence(),
                companyInfo.getShortNameEng(), companyInfo.getFullNameEng()}));
    }
}
