/*
 * Root configuration bound from keys under the prefix village. Its web, crypt and log groups are
 * created eagerly, so the getters return the defaults even when no key is set. They return null
 * only if a setter is given null.
 */
package org.cyralio.lite.service.starter.property;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@ConfigurationProperties(prefix = "village")
public class VillageSpringProperties {

	/**
	 * This nested annotation makes the nested classes' keys, such as village.web.cors.max-age,
	 * show up in Spring Boot configuration metadata.
	 */
	@NestedConfigurationProperty
	private VillageWebProperties web = new VillageWebProperties();

	@NestedConfigurationProperty
	private VillageCryptProperties crypt = new VillageCryptProperties();

	@NestedConfigurationProperty
	private VillageLogProperties log = new VillageLogProperties();


	public VillageWebProperties getWeb() {

		return web;
	}

	public VillageCryptProperties getCrypt() {

		return crypt;
	}

	public VillageLogProperties getLog() {

		return log;
	}

	public void setWeb(final VillageWebProperties web) {

		this.web = web;
	}

	public void setCrypt(final VillageCryptProperties crypt) {

		this.crypt = crypt;
	}

	public void setLog(final VillageLogProperties log) {

		this.log = log;
	}
}
