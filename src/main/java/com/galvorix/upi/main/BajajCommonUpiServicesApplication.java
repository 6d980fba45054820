/*
 * Starts the Spring Boot application, scanning every component under com.galvorix.upi and turning
 * off DataSource auto-configuration so only the explicitly declared master and slave sources
 * exist.
 */
package com.galvorix.upi.main;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;

@SpringBootApplication(scanBasePackages = "com.galvorix.upi", exclude = {
		DataSourceAutoConfiguration.class })
public class BajajCommonUpiServicesApplication {

	public static void main(String[] args) {
		try {
			SpringApplication.run(BajajCommonUpiServicesApplication.class, args);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}
}
