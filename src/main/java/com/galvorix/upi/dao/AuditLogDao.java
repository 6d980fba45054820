/*
 * Registers an empty Spring service bean with no fields or methods, so component scanning creating
 * it is all it does.
 */
package com.galvorix.upi.dao;

import org.springframework.stereotype.Service;

@Service
public class AuditLogDao {

	
}
