package org.cyralio.lite.service.starter.property;

/**
 * Bound under village.crypt. The secret keys CryptUtil's default provider (see CryptConfiguration).
 */
public class VillageCryptProperties {

	private String secret;


	public String getSecret() {

		return secret;
	}

	public void setSecret(final String secret) {

		this.secret = secret;
	}
}
