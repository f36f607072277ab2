/*
 * Maps COMPANY_SYMBOLS rows to CompanySymbols objects and back for Map_CompanySymbols through the
 * TemplateMapStore hooks. Its column names are lower case. JDBC matches column labels without
 * regard to case, so objectReader finds them just as it would upper-case names. getFields and
 * objectToField share the order id, company_id, company_symbol, company_symbol_value.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class CompanySymbolsMapStore extends TemplateMapStore<CompanySymbols> {

    public CompanySymbolsMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CompanySymbols";
    }

    @Override
    public String getTableName() {
        return "COMPANY_SYMBOLS";
    }

    @Override
    public String[] getFields() {
        return new String[]{"id","company_id","company_symbol","company_symbol_value"};
    }

    @Override
    protected CompanySymbols objectReader(ResultSet resultSet) throws SQLException {
        CompanySymbols object = new CompanySymbols();
        object.setId(resultSet.getObject("id", Long.class));
        object.setCompanyId(resultSet.getObject("company_id", Long.class));
        object.setCompanySymbol(resultSet.getObject("company_symbol", String.class));
        object.setCompanySymbolValue(resultSet.getObject("company_symbol_value", String.class));

        return object;
    }

    @Override
    protected Object[] objectToField(CompanySymbols resultSet) {
        Object[] args = {
                resultSet.getId(),
                resultSet.getCompanyId(),
                resultSet.getCompanySymbol(),
                resultSet.getCompanySymbolValue()
        };
        return args;
    }
}
