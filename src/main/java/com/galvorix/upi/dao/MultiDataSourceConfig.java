/*
 * Defines two independent JDBC connection sources, "master" and "slave", each built from its own
 * set of spring properties, and a JdbcTemplate bound to each one. Because there are two DataSource
 * beans, each template factory picks its source by qualifier name; injection points elsewhere must
 * do the same or Spring cannot choose between them. DriverManagerDataSource opens a fresh physical
 * connection on every getConnection call, so neither source pools connections.
 */
package com.galvorix.upi.dao;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@Configuration
public class MultiDataSourceConfig {
	
	/**
	 * None of these placeholders has a default, so a missing property key stops the context from
	 * starting.
	 */
	@Value("${spring.master.datasource.driverClassName}")
	private String masterDatasourceDriverClassName;
	
	@Value("${spring.master.datasource.url}")
	private String masterDatasourceUrl;
	
	@Value("${spring.master.datasource.username}")
	private String masterDatasourceUsername;
	
	@Value("${spring.master.datasource.password}")
	private String masterDatasourcePassword;
	
	@Value("${spring.slave.datasource.driverClassName}")
	private String slaveDatasourceDriverClassName;
	
	@Value("${spring.slave.datasource.url}")
	private String slaveDatasourceUrl;
	
	@Value("${spring.slave.datasource.username}")
	private String slaveDatasourceUsername;
	
	@Value("${spring.slave.datasource.password}")
	private String slaveDatasourcePassword;

	@Bean(name = "master")
	public DataSource masterDataSource() {
		// Settings are applied to a new instance on each bean creation; as a singleton bean this
		// runs once per context.
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(masterDatasourceDriverClassName);
		dataSource.setUrl(masterDatasourceUrl);
		dataSource.setUsername(masterDatasourceUsername);
		dataSource.setPassword(masterDatasourcePassword);
		return dataSource;
	}

	@Bean(name = "slave")
	public DataSource slaveDataSource() {
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(slaveDatasourceDriverClassName);
		dataSource.setUrl(slaveDatasourceUrl);
		dataSource.setUsername(slaveDatasourceUsername);
		dataSource.setPassword(slaveDatasourcePassword);
		return dataSource;
	}

	@Bean(name = "masterJdbcTemplate")
	public JdbcTemplate masterJdbcTemplate(@Qualifier("master") DataSource master) {
		return new JdbcTemplate(master);
	}

	@Bean(name = "slaveJdbcTemplate")
	public JdbcTemplate slaveJdbcTemplate(@Qualifier("slave") DataSource slave) {
		return new JdbcTemplate(slave);
	}
}
