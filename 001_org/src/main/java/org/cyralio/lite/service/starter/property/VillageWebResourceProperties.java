/*
 * Holds static-resource settings bound under village.web.resource. By default it serves from
 * classpath:/web/ and maps status 404 to one error page path.
 */
package org.cyralio.lite.service.starter.property;

import java.util.Map;

public class VillageWebResourceProperties {

	private boolean enabled = true;

	private String path = "classpath:/web/";

	/**
	 * Map.of yields an immutable map, so calling put on the default from getErrors throws. Use
	 * setErrors to replace it.
	 */
	private Map<Integer, String> errors = Map.of(404, "/error/404.html");


	public boolean isEnabled() {

		return enabled;
	}

	public String getPath() {

		return path;
	}

	public Map<Integer, String> getErrors() {

		return errors;
	}

	public void setEnabled(final boolean enabled) {

		this.enabled = enabled;
	}

	public void setPath(final String path) {

		this.path = path;
	}

	public void setErrors(final Map<Integer, String> errors) {

		this.errors = errors;
	}
}
