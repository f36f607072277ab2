/*
 * Builds the DataSource as a HikariCP pool on the PostgreSQL JDBC driver, taking URL, login and
 * password from the database settings.
 */
package ru.tordenor.clearing.tester.config;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;

@Configuration
public class DataSourceConfig {

  @Bean
  public DataSource dataSource(ApplicationSettings applicationSettings) {
    HikariConfig config = new HikariConfig();
    // Naming the driver class makes the PostgreSQL driver a hard requirement on the classpath;
    // without it, creating this bean fails at startup.
    config.setDriverClassName("org.postgresql.Driver");
    config.setJdbcUrl(applicationSettings.getDatabase().getUrl());
    config.setUsername(applicationSettings.getDatabase().getLogin());
    config.setPassword(applicationSettings.getDatabase().getPassword());
    return new HikariDataSource(config);
  }
}
