/*
 * Builds a pooled PostgreSQL data source from the database section of ImdgSettings and checks it
 * by borrowing and returning one connection before Spring gets the bean. If that check fails, the
 * pool is closed and a ModuleInitializeException stops context startup. A JdbcTemplate is then
 * built on top of the data source, and Spring closes the pool on shutdown through the declared
 * destroy method.
 */
package ru.tordenor.clearing.imdg.config;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.tordenor.clearing.imdg.config.element.DatabaseSettings;
import ru.tordenor.clearing.imdg.config.element.ImdgSettings;
import ru.tordenor.clearing.imdg.error.ModuleInitializeException;

/**
 * Конфигурация соединения с БД
 * 
 */
@Configuration
public class DbConnectionConfig {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final DatabaseSettings settings;


    /**
     * Only the database section is kept, so every pool parameter below comes from imdg.database.*
     * properties.
     */
    public DbConnectionConfig(ImdgSettings settings) {
        this.settings = settings.getDatabase();
    }


    /**
     * Источник соединений
     */
    @Bean(destroyMethod = "close")
    public ComboPooledDataSource dataSource() {
        final String login = settings.getLogin();
        final String password = settings.getPassword();
        String logTimeoutPart = "";
        final String dbPath = settings.getUrl();
        // Checkout timeout in seconds; it feeds both the pool setting (as milliseconds) and the
        // failure message.
        final int timeoutSec = 30;

        final ComboPooledDataSource cpds = new ComboPooledDataSource();
        try {
            // Any checked exception from driver setup is rethrown unchecked, so the bean method
            // needs no throws clause.
            cpds.setDriverClass("org.postgresql.Driver"); // loads the jdbc backend
        } catch (Exception ue) {
            throw new RuntimeException(ue);
        }
        cpds.setJdbcUrl(dbPath);
        cpds.setUser(login);
        cpds.setPassword(password);
        // The initial size equals the minimum, so the pool opens at its floor and never starts
        // below it.
        cpds.setInitialPoolSize(settings.getMinPoolSize());
        cpds.setMinPoolSize(settings.getMinPoolSize());
        cpds.setMaxPoolSize(settings.getMaxPoolSize());
        // Helper threads scale with the CPU count, e.g. 4 cores give 8 threads.
        final int numHelperThreads = Runtime.getRuntime().availableProcessors() * 2;
        cpds.setNumHelperThreads(numHelperThreads);
        // 30 * 1000 = 30000 ms is the longest a caller waits for a free connection when the pool
        // is exhausted before getConnection fails.
        cpds.setCheckoutTimeout(timeoutSec * 1000);

        logTimeoutPart = String.format(" (timeout=%ds)", timeoutSec);

        final String OPERATION_DATABASE_CONNECTION_CHECK = String.format("Database [%s] connection check",
                dbPath);
        // An eager check makes a wrong URL, bad credentials or an unreachable server fail at
        // startup instead of on first use.
        try {
            Connection conn = cpds.getConnection();
            conn.close();
            log.info("{}: success", OPERATION_DATABASE_CONNECTION_CHECK);
        } catch (Throwable e) {
            String msg = String.format("%s%s: failed: %s -> %s", OPERATION_DATABASE_CONNECTION_CHECK,
                    logTimeoutPart, e.getClass().getSimpleName(), e.getMessage());
            log.error(msg);
            cpds.close();
            throw new ModuleInitializeException(msg, e);
        }

        return cpds;
    }


    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate;
    }

}
