/*
 * Builds the JDBC beans from the database section of the module settings. dataSource loads the
 * configured driver and sets URL and credentials. It then opens and closes one connection, so a
 * wrong URL, bad login or unreachable database stops startup with ModuleInitializeException
 * instead of failing on the first query. jdbcTemplate wraps whichever DataSource bean the context
 * supplies.
 */
package ru.tordenor.clearing.extdb.importer.config;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.tordenor.clearing.extdb.importer.config.settings.DatabaseSettings;
import ru.tordenor.clearing.extdb.importer.config.settings.ImportExtDBServiceSettings;
import ru.tordenor.clearing.extdb.importer.error.ModuleInitializeException;

@Configuration
public class DbConnectionConfig {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final DatabaseSettings settings;

    public DbConnectionConfig(ImportExtDBServiceSettings settings) {
        // Keeps only the database section; if that section is null, dataSource fails with
        // NullPointerException on its first getter call.
        this.settings = settings.getDatabase();
    }

    @Bean
    public DataSource dataSource() {
        String login = settings.getLogin();
        String password = settings.getPassword();
        String dbUrl = settings.getUrl();
        String driver = settings.getDriver();

        DriverManagerDataSource ds = new DriverManagerDataSource();

        try {
            // A driver class that cannot be loaded is rethrown as a plain RuntimeException naming
            // the class, before any connection is tried.
            ds.setDriverClassName(driver);
        } catch (Exception ue) {
            throw new RuntimeException("JDBC driver not loaded: " + driver, ue);
        }

        ds.setUrl(dbUrl);
        ds.setUsername(login);
        ds.setPassword(password);

        String OPERATION_DATABASE_CONNECTION_CHECK = String.format("Database [%s] connection check", dbUrl);
        try {
            // The probe connection is closed at once; DriverManagerDataSource opens a fresh
            // connection on every call and pools none.
            Connection conn = ds.getConnection();
            DataSourceUtils.doCloseConnection(conn, ds);

            log.info("{}: success", OPERATION_DATABASE_CONNECTION_CHECK);
            return ds;
        }
        catch (Throwable e) {
            String msg = String.format("%s: failed: %s -> %s", OPERATION_DATABASE_CONNECTION_CHECK, e.getClass().getSimpleName(), e.getMessage());
            log.error(msg);
            throw new ModuleInitializeException(msg, e);
        }
    }

   @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate;
    }
}
