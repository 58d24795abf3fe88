/*
 * getConnection() wraps a connection from the default DataSource in a DynamicConnection. That
 * wrapper calls back getConnection(name) when a named data source is active. Named DataSources are
 * obtained from the provider and cached in a concurrent map. Log writer and login timeout settings
 * go to the default DataSource only.
 */
package org.cyralio.lite.service.starter.ds;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.cyralio.lite.common.data.result.ServiceError;

/**
 * A DataSource that hands out connections routed between a default DataSource
 * and DataSources obtained by name from a provider.
 */
public class DynamicDataSource implements DataSource {

	private final DataSource defaultDataSource;
	private final DataSourceProvider provider;
	private final Map<String, DataSource> dynamicDataSources;

	public DynamicDataSource(DataSource defaultDataSource, DataSourceProvider provider) {
		this.defaultDataSource = defaultDataSource;
		this.provider = provider;
		dynamicDataSources = new ConcurrentHashMap<>(256);
	}

	@Override
	public Connection getConnection() throws SQLException {
		Connection connection = this.defaultDataSource.getConnection();
		return new DynamicConnection(this, connection);
	}

	/**
	 * Cache hits skip the lock; misses are serialized, so each name reaches the provider once
	 * while it returns non-null. If the provider returns null, nothing is cached and ServiceError
	 * is thrown, and the next request for that name asks the provider again.
	 */
	Connection getConnection(String dataSourceName) throws SQLException {
		DataSource dataSource = dynamicDataSources.get(dataSourceName);
		if (dataSource == null) {
			synchronized (dynamicDataSources) {
				dataSource = dynamicDataSources.computeIfAbsent(dataSourceName, provider::get);
			}
			if (dataSource == null) {
				throw new ServiceError("no such datasource: " + dataSourceName);
			}
		}
		return dataSource.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		// credentials are ignored; the default data source's connection is used
		return getConnection();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return this.defaultDataSource.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.defaultDataSource.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		this.defaultDataSource.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return this.defaultDataSource.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return this.defaultDataSource.getParentLogger();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return (T) this;
		} else {
			String className = getClass().getName();
			throw new SQLException(
					"DataSource of type [" + className + "] cannot be unwrapped as [" + iface.getName() + "]");
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
