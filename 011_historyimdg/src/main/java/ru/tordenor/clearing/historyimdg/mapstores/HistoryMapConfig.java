/*
 * Spring configuration class that receives the JdbcTemplate through its autowired constructor and
 * keeps it in a final field. It declares no bean methods.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
public class HistoryMapConfig {

    private final JdbcTemplate jdbcTemplate;


    @Autowired
    public HistoryMapConfig(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
