/*
 * Holds CORS settings bound under village.web.cors. They are on by default and allow any header,
 * method and origin with the wildcard. Each allow setting is a single string, not a list.
 */
package org.cyralio.lite.service.starter.property;

public class VillageWebCorsProperties {

	private boolean enabled = true;

	private String allowHeaders = "*";

	private String allowMethods = "*";

	private String allowedOrigins = "*";

	/**
	 * This default is used as it stands, with no conversion in this class.
	 */
	private int maxAge = 1800;


	public boolean isEnabled() {

		return enabled;
	}

	public String getAllowHeaders() {

		return allowHeaders;
	}

	public String getAllowMethods() {

		return allowMethods;
	}

	public String getAllowedOrigins() {

		return allowedOrigins;
	}

	public int getMaxAge() {

		return maxAge;
	}

	public void setEnabled(final boolean enabled) {

		this.enabled = enabled;
	}

	public void setAllowHeaders(final String allowHeaders) {

		this.allowHeaders = allowHeaders;
	}

	public void setAllowMethods(final String allowMethods) {

		this.allowMethods = allowMethods;
	}

	public void setAllowedOrigins(final String allowedOrigins) {

		this.allowedOrigins = allowedOrigins;
	}

	public void setMaxAge(final int maxAge) {

		this.maxAge = maxAge;
	}
}
