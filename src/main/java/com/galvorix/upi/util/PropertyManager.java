package com.galvorix.upi.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Spring configuration bean that looks up keys in the application Environment.
 */
@Configuration
public class PropertyManager {
	@Autowired
	private Environment env;
	
	 public String getProperty(String pPropertyKey){
	        // Environment.getProperty returns null when the key cannot be resolved.
	        return env.getProperty(pPropertyKey);
	    }
	
}
