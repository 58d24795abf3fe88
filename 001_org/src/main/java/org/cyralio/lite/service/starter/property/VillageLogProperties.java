/*
 * Holds logging settings bound under village.log, with the defaults INFO level, path /log and SQL
 * logging off. Spring's relaxed binding maps enabledSql from a key such as
 * village.log.enabled-sql.
 */
package org.cyralio.lite.service.starter.property;

public class VillageLogProperties {

	private String level = "INFO";

	private String path = "/log";

	private boolean enabledSql = false;


	public String getLevel() {

		return level;
	}

	public String getPath() {

		return path;
	}

	public boolean isEnabledSql() {

		return enabledSql;
	}

	public void setLevel(final String level) {

		this.level = level;
	}

	public void setPath(final String path) {

		this.path = path;
	}

	public void setEnabledSql(final boolean enabledSql) {

		this.enabledSql = enabledSql;
	}
}
