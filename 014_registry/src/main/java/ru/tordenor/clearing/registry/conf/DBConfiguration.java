/*
 * Builds a c3p0 pooled DataSource from the clearing database settings in AProperties and the pool
 * sizes in DevProperties. It then wraps that pool in a NamedParameterJdbcTemplate, so queries can
 * use named parameters.
 */
package ru.tordenor.clearing.registry.conf;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.conf.properties.DevProperties;

@Configuration
public class DBConfiguration {

    /**
     * The qualifier picks the pool by its bean name, clearingDataSource, which differs from the
     * name of the factory method that builds it.
     */
    @Bean("indicJdbcTemplate")
    public NamedParameterJdbcTemplate indicJdbcTemplate(
            @Qualifier("clearingDataSource")
            DataSource indicDataSource
    ) {
        return new NamedParameterJdbcTemplate(indicDataSource);
    }

    @Bean("clearingDataSource")
    public DataSource indicDataSource(AProperties properties, DevProperties devProperties) throws PropertyVetoException {
        ComboPooledDataSource clearingDataSource = new ComboPooledDataSource();
        clearingDataSource.setDriverClass(properties.getDbClearing().getDriver());
        clearingDataSource.setJdbcUrl(properties.getDbClearing().getUrl());
        clearingDataSource.setUser(properties.getDbClearing().getUsername());
        clearingDataSource.setPassword(properties.getDbClearing().getPassword());
        // Pool growth step and initial, minimum and maximum sizes all come from DevProperties
        // rather than the database settings.
        clearingDataSource.setAcquireIncrement(devProperties.getC3p0AcquireIncrement());
        clearingDataSource.setInitialPoolSize(devProperties.getC3p0InitialPoolSize());
        clearingDataSource.setMinPoolSize(devProperties.getC3p0MinPoolSize());
        clearingDataSource.setMaxPoolSize(devProperties.getC3p0MaxPoolSize());
        return clearingDataSource;
    }
}
