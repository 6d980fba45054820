/*
 * Checks that the two named JdbcTemplate beans reach different databases, master on PostgreSQL and
 * slave on MariaDB. It also checks that each one can create a table, insert and read back.
 */
package com.galvorix.upi.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class MultiDataSourceConfigTest {

	@Autowired
	@Qualifier("masterJdbcTemplate")
	JdbcTemplate master;

	@Autowired
	@Qualifier("slaveJdbcTemplate")
	JdbcTemplate slave;

	@Test
	void masterRunsOnPostgresqlAndSlaveOnMariadb() {
		assertTrue(master.queryForObject("select version()", String.class).startsWith("PostgreSQL"));
		assertTrue(slave.queryForObject("select version()", String.class).contains("MariaDB"));
		for (JdbcTemplate jdbc : new JdbcTemplate[] { master, slave }) {
			// Dropping first clears any table left by an aborted run, so the create cannot clash.
			jdbc.execute("drop table if exists upi_datasource_test");
			jdbc.execute("create table upi_datasource_test (id int primary key, name varchar(20))");
			try {
				jdbc.update("insert into upi_datasource_test values (?, ?)", 1, "row");
				assertEquals("row", jdbc.queryForObject("select name from upi_datasource_test where id = ?", String.class, 1));
			} finally {
				jdbc.execute("drop table upi_datasource_test");
			}
		}
	}
}
