/*
 * Builds the primary DataSource as a DynamicDataSource. The default pool comes from
 * spring.datasource, and a lookup function builds another pool for a name when
 * example.datasources.<name>.url is set.
 */
package org.cyralio.lite.example.config;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.cyralio.lite.service.starter.ds.DynamicDataSource;

/**
 * spring.datasource is the default database; DynamicDataSourceHelper.useDataSource(name) switches
 * to the database at example.datasources.&lt;name&gt;.url (same user and password).
 */
@Configuration
public class DataSourceConfiguration {

    @Bean
    @Primary
    public DataSource dataSource(DataSourceProperties properties, Environment environment) {
        return new DynamicDataSource(properties.initializeDataSourceBuilder().build(), name -> {
            String url = environment.getProperty("example.datasources." + name + ".url");
            // The builder keeps spring.datasource's user and password and replaces only the URL.
            // An unset URL yields null for that name.
            return url == null ? null : properties.initializeDataSourceBuilder().url(url).build();
        });
    }
}
