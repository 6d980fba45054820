package com.galvorix.upi.jwt;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

@Component
public class JWTUtils {

	@Value("${app.service.jwt.secret}")
	private String jwtSecret;

	/**
	 * Verify an HS256 session token and its expiry
	 * 
	 * @param token session token
	 * @return the token's subject, the customer's mobile number
	 */
	public String validateJwtToken(String token) {
		// Throws on a bad signature, another algorithm or a past expiry; returns null when the
		// token has no subject.
		return JWT.require(Algorithm.HMAC256(jwtSecret)).build().verify(token).getSubject();
	}
}
