/*
 * Builds a c3p0 connection pool for PostgreSQL from the database part of the settings, and checks
 * it by opening and closing one connection before Spring gets it. If that check fails, the error
 * is logged, the pool is closed and startup stops with ModuleInitializeException. The JdbcTemplate
 * bean wraps the injected DataSource, which here is that pool.
 */
package ru.tordenor.clearing.historyimdg.config;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.tordenor.clearing.historyimdg.config.element.DatabaseSettings;
import ru.tordenor.clearing.historyimdg.config.element.ImdgSettings;
import ru.tordenor.clearing.imdg.error.ModuleInitializeException;

/**
 * Spring Конфиг для подключения к историческим таблицам
 */
@Configuration
public class HistoryDbConnectionConfig {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final DatabaseSettings settings;

    public HistoryDbConnectionConfig(ImdgSettings settings) {
        this.settings = settings.getDatabase();
    }

    /**
     * Spring calls close on the pool when the context shuts down, which releases its connections
     * and helper threads.
     */
    @Bean(destroyMethod = "close")
    public ComboPooledDataSource dataSource() {
        String login = settings.getLogin();
        String password = settings.getPassword();

        String logTimeoutPart = "";
        String dbPath = settings.getUrl();

        // One value drives both the checkout timeout (30 s becomes 30000 ms below) and the timeout
        // note in the failure message.
        int timeoutSec = 30;

        //Create DataSource
        ComboPooledDataSource cpds = new ComboPooledDataSource();
        try {
            // setDriverClass declares a checked exception, so it is rethrown unchecked and fails
            // bean creation.
            cpds.setDriverClass("org.postgresql.Driver");
        } catch (Exception ue) {
            throw new RuntimeException(ue);
        }
        cpds.setJdbcUrl(dbPath);
        cpds.setUser(login);
        cpds.setPassword(password);
        // The pool opens 10 connections up front, never drops below 10, and grows on demand to at
        // most 30.
        cpds.setInitialPoolSize(10);
        cpds.setMinPoolSize(10);
        cpds.setMaxPoolSize(30);
        // For example, 4 available processors give 8 helper threads.
        int numHelperThreads = Runtime.getRuntime().availableProcessors() * 2;
        cpds.setNumHelperThreads(numHelperThreads);
        // A caller waiting longer than 30000 ms for a free connection gets an SQLException instead
        // of blocking indefinitely.
        cpds.setCheckoutTimeout(timeoutSec * 1000);
        logTimeoutPart = String.format(" (timeout=%ds)", timeoutSec);

        String OPERATION_DATABASE_CONNECTION_CHECK = String.format("Database [%s] connection check", dbPath);
        try {
            // Borrowing one connection forces a real connect, so a wrong URL or bad credentials
            // fail startup now rather than on the first query.
            Connection conn = cpds.getConnection();
            conn.close();
            log.info("{}: success", OPERATION_DATABASE_CONNECTION_CHECK);

        } catch (Throwable e) {
            String msg = String.format("%s%s: failed: %s -> %s",
                    OPERATION_DATABASE_CONNECTION_CHECK,
                    logTimeoutPart,
                    e.getClass().getSimpleName(),
                    e.getMessage());
            log.error(msg);
            // The half-built pool is closed before throwing, so its threads do not outlive the
            // failed bean.
            cpds.close();
            throw new ModuleInitializeException(msg, e);
        }
        return cpds;
    }

    @Bean
    public JdbcTemplate jdbcTemplate (DataSource dataSource) {

        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate;
    }
}
