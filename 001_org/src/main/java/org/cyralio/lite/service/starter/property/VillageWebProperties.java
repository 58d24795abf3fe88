/*
 * Groups the web settings under village.web into static-resource and CORS settings. Both groups
 * are created up front, so their defaults apply when no keys are present.
 */
package org.cyralio.lite.service.starter.property;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

public class VillageWebProperties {

	@NestedConfigurationProperty
	private VillageWebResourceProperties resource = new VillageWebResourceProperties();

	@NestedConfigurationProperty
	private VillageWebCorsProperties cors = new VillageWebCorsProperties();


	public VillageWebResourceProperties getResource() {

		return resource;
	}

	public VillageWebCorsProperties getCors() {

		return cors;
	}

	public void setResource(final VillageWebResourceProperties resource) {

		this.resource = resource;
	}

	public void setCors(final VillageWebCorsProperties cors) {

		this.cors = cors;
	}
}
