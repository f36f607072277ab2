/*
 * Builds the importer's JDBC beans from the database section of the settings. The DataSource is
 * tested while it is created by opening and closing one connection. A wrong URL, driver or login
 * therefore stops startup with ModuleInitializeException instead of failing at first use. The
 * JdbcTemplate is then built on that tested DataSource.
 */
package ru.tordenor.clearing.trade.importer.config;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.tordenor.clearing.trade.importer.config.settings.DatabaseSettings;
import ru.tordenor.clearing.trade.importer.config.settings.ImportTradeServiceSettings;
import ru.tordenor.clearing.trade.importer.error.ModuleInitializeException;

@Configuration
public class DbConnectionConfig {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final DatabaseSettings settings;


    public DbConnectionConfig(ImportTradeServiceSettings settings) {
        // Only the database section is kept. If that section is not configured, getDatabase()
        // returns null and dataSource() fails on its first getter call.
        this.settings = settings.getDatabase();
    }

    @Bean
    public DataSource dataSource() {
        String login = settings.getLogin();
        String password = settings.getPassword();
        String dbUrl = settings.getUrl();
        String driver = settings.getDriver();

        DriverManagerDataSource ds = new DriverManagerDataSource();
        // A driver class that cannot be loaded is rethrown unchecked, which ends bean creation
        // before any connection is tried.
        try {
            ds.setDriverClassName(driver);
        } catch (Exception ue) {
            throw new RuntimeException(ue);
        }
        ds.setUrl(dbUrl);
        ds.setUsername(login);
        ds.setPassword(password);

        String OPERATION_DATABASE_CONNECTION_CHECK = String.format("Database [%s] connection check", dbUrl);
        try {
            // DriverManagerDataSource opens a new physical connection on every call, so the test
            // connection is closed at once.
            Connection conn = ds.getConnection();
            DataSourceUtils.doCloseConnection(conn, ds);
            log.info("{}: success", OPERATION_DATABASE_CONNECTION_CHECK);
            return ds;
        } catch (Throwable e) {
            String msg = String.format("%s: failed: %s -> %s", OPERATION_DATABASE_CONNECTION_CHECK, e.getClass().getSimpleName(), e.getMessage());
            log.error(msg);
            throw new ModuleInitializeException(msg, e);
        }
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate;
    }
}
