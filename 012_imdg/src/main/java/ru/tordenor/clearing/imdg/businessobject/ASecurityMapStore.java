/*
 * Base for map stores whose value type is a Security subtype and whose data spans two tables: a
 * child table chosen by each subclass and the shared SECURITY table. store turns each map value
 * into two argument arrays, objectToField for the child table and securityField for SECURITY,
 * checks each array's length, and writes the child batch before the SECURITY batch. fillBySecurity
 * goes the other way, copying one SECURITY row onto an object a subclass has already built. Column
 * order in getFieldsSecurity and value order in securityField must stay aligned, because the
 * insert statement is built from the former and fed by the latter.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public abstract class ASecurityMapStore<S extends Security> extends TemplateMapStore<S> {

    /**
     * Expected length of every securityField array; it is set once from getFieldsSecurity,
     * currently 13.
     */
    protected final int validateSecuritySize;
    public ASecurityMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
        // getFieldsSecurity is called during construction, before subclass fields are initialized,
        // so an override must not depend on subclass state.
        validateSecuritySize = getFieldsSecurity().length;
    }

    public String[] getFieldsSecurity() {
        return new String[]{"ID", "CREATED_AT","UPDATED_AT","INSTRUMENT_TYPE","ISSUER_ID","SHORT_NAME","FULL_NAME","SHORT_NAME_ENG","FULL_NAME_ENG",
                "SECURITY_SYMBOL","ISIN","WORKFLOW_STATUS","UUID"};
    }
    /**
     * Built once at construction from the same column list, with "id" passed as the key column;
     * the order of these columns fixes the order securityField must produce.
     */
    private final String insertToSecurityStatement=makeInsertSql("SECURITY", getFieldsSecurity(), "id");


    /**
     * Copies the SECURITY row whose id equals securityId onto object in place; ID itself is not
     * set here. The row mapper returns the same instance for each row, so with two rows the later
     * one wins and with none the object is left unchanged, and either case only logs a warning.
     * Column labels are mixed in case, relying on JDBC's case-insensitive lookup.
     */
    protected void fillBySecurity(S object, Long securityId) {
        List<S> resouts = jdbcTemplate.query("SELECT * FROM SECURITY WHERE id = ?", new Object[]{securityId},
                (rs, rowNum) -> {
                    object.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
                    object.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
                    object.setInstrumentType(rs.getObject("INSTRUMENT_TYPE", String.class));
                    object.setIssuerId(rs.getObject("issuer_id", Long.class));
                    object.setShortName(rs.getObject("short_name", String.class));
                    object.setFullName(rs.getObject("FULL_NAME", String.class));
                    object.setShortNameEng(rs.getObject("short_name_eng", String.class));
                    object.setFullNameEng(rs.getObject("full_name_eng", String.class));
                    object.setSecuritySymbol(rs.getObject("SECURITY_SYMBOL", String.class));
                    object.setIsin(rs.getObject("ISIN", String.class));
                    object.setWorkflowStatus(rs.getObject("workflow_status", String.class));
                    object.setUuid(rs.getObject("UUID", String.class));
                    return object;
                });

        if (resouts.size()!=1)
            log.warn("Result size={} not expected for table SECURITY, {} where id={}"
                    , resouts.size(), getTableName(), securityId);

    }

    /**
     * Values follow getFieldsSecurity order: ID, the two instants converted by TimeUtil, then the
     * descriptive columns through UUID, 13 in all.
     */
    protected Object[] securityField(S object) {
        Object[] args = new Object[]{
                object.getId()
                , TimeUtil.toDateFromInstant(object.getCreated())
                , TimeUtil.toDateFromInstant(object.getUpdated())
                , object.getInstrumentType()
                , object.getIssuerId()
                , object.getShortName()
                ,object.getFullName()
                ,object.getShortNameEng()
                ,object.getFullNameEng()
                ,object.getSecuritySymbol()
                ,object.getIsin()
                ,object.getWorkflowStatus()
                ,object.getUuid()

        };
        return args;
    }

    /**
     * Collects both batches before writing anything, then writes them through batchInsertUpdate,
     * child table first and SECURITY second.
     */
    @Override
    public void store(Map<Long, S> map) {
        List<Object[]> childTableArgs = new ArrayList<>();
        List<Object[]> securityArgs = new ArrayList<>();
        for (Map.Entry<Long, S> entry : map.entrySet()) {
            // Only the map value is used; the key is not compared with the object's id.
            final S obj = entry.getValue();
            Object[] args = objectToField(obj);
            // A mismatch throws before either batch runs, so one bad entry stops the whole map
            // from being written.
            if (args.length !=validateSize)
                throw new IllegalArgumentException("objectToField return "+args.length+" arguments, but expected "+validateSize);

            //обновление дочерней таблицы
            childTableArgs.add(args);

            //общие данные по бумаге записываем в таблицу SECURITY
            Object[] argsSecurityItem = securityField(obj);
            if (argsSecurityItem.length!=validateSecuritySize)
                throw new IllegalArgumentException("securityField return "+argsSecurityItem.length+" " +
                        "arguments, but expected "+validateSecuritySize);
            securityArgs.add(argsSecurityItem);
        }
        //обновление дочерней таблицы
        batchInsertUpdate(insertStatement, childTableArgs);
        //обновляем информацию об бумагах
        batchInsertUpdate(insertToSecurityStatement,securityArgs);
    }

}
