/*
 * Maps a CODE and NAME row into a new AllowedDictionary, the same mapping that
 * ADictionaryRowMapper.forAllowedDictionary produces; SQL NULL in either column yields a null
 * field.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.AllowedDictionary;

public class AllowedDictionaryRowMapper implements RowMapper<AllowedDictionary> {
    @Override
    public AllowedDictionary mapRow(ResultSet rs, int rowNum) throws SQLException {
        AllowedDictionary allowedDictionary = new AllowedDictionary();
        allowedDictionary.setCode(rs.getString ("CODE"));
        allowedDictionary.setName(rs.getString ("NAME"));

        return allowedDictionary;
    }
}
