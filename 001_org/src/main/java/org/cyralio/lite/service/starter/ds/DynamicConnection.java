/*
 * A Connection that sends each call either to the default connection or to a connection for the
 * data source named on top of the thread's DynamicDataSourceHelper stack. Named connections are
 * opened on first use and cached for the life of this wrapper. Each gets the wrapper's current
 * autoCommit and readOnly. autoCommit, readOnly, commit, rollback, savepoints and close act on the
 * default connection first, then on every cached named connection in opening order. Type map,
 * isolation, holdability and metadata use the default connection only.
 */
package org.cyralio.lite.service.starter.ds;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.data.KeyValue;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.collection.DynamicArray;

import lombok.SneakyThrows;

public class DynamicConnection extends AbstractConnectionWrapper {

	private final DynamicDataSource dataSource;
	private final Connection defaultConnection;
	/**
	 * Stays null until a named data source is first used; holds at most one entry per name because
	 * getConnection searches before adding.
	 */
	private DynamicArray<KeyValue<String, Connection>> dynamicConnections;

	/**
	 * Cached copies of the default connection's settings at construction. The getters report them,
	 * and they are applied to each newly opened named connection.
	 */
	private boolean autoCommit;
	private boolean readOnly;

	public DynamicConnection(DynamicDataSource dataSource, Connection defaultConnection) throws SQLException {
		this.dataSource = dataSource;
		this.defaultConnection = defaultConnection;
		this.autoCommit = defaultConnection.getAutoCommit();
		this.readOnly = defaultConnection.isReadOnly();
	}

	@Override
	@SneakyThrows
	protected Connection getConnection() {
		String dsName = DynamicDataSourceHelper.currentDataSource();
		if (StringUtils.isEmpty(dsName)) {
			return defaultConnection;
		}
		Connection conn = findConnection(dsName);
		if (conn == null) {
			if (dynamicConnections == null) {
				dynamicConnections = new DynamicArray<>(2, 2);
			}
			conn = this.getConnectionFromDS(dsName);
			dynamicConnections.add(new KeyValue<>(dsName, conn));
		}
		return conn;
	}

	/**
	 * Linear search in opening order, skipping null slots; returns null when nothing is cached
	 * yet.
	 */
	private Connection findConnection(String dsName) {
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			final int size = conns.size();
			for (int i = 0; i < size; i++) {
				KeyValue<String, Connection> e = conns.directGet(i);
				if (e != null && StringUtils.equals(e.getKey(), dsName)) {
					return e.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * After setAutoCommit(false), a connection opened later for b also starts with autoCommit
	 * false, so it joins the same transaction mode.
	 */
	private Connection getConnectionFromDS(String dsName) throws SQLException {
		Connection conn = this.dataSource.getConnection(dsName);
		conn.setAutoCommit(autoCommit);
		conn.setReadOnly(readOnly);
		return conn;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Returns early when the value is unchanged, so no connection is touched.
		if (this.autoCommit == autoCommit) {
			return;
		}
		this.autoCommit = autoCommit;
		this.defaultConnection.setAutoCommit(autoCommit);
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			final int size = conns.size();
			for (int i = 0; i < size; i++) {
				KeyValue<String, Connection> e = conns.directGet(i);
				e.getValue().setAutoCommit(autoCommit);
			}
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		if (this.readOnly == readOnly) {
			return;
		}
		this.readOnly = readOnly;
		this.defaultConnection.setReadOnly(readOnly);
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			final int size = conns.size();
			for (int i = 0; i < size; i++) {
				KeyValue<String, Connection> e = conns.directGet(i);
				e.getValue().setReadOnly(readOnly);
			}
		}
	}

	/**
	 * Type map, isolation and holdability are set on the default connection only, not on named
	 * connections.
	 */
	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		this.defaultConnection.setTypeMap(map);
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		this.defaultConnection.setTransactionIsolation(level);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		this.defaultConnection.setHoldability(holdability);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return setSavepoint(null);
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		// Slot 0 holds the default connection's savepoint and slots 1..n the cached named
		// connections in order. A named connection opened after this call is not covered by the
		// savepoint.
		KeyValue<Connection, Savepoint>[] savepoints = new KeyValue[1 + CollUtil.size(dynamicConnections)];
		savepoints[0] = new KeyValue<>(defaultConnection,
				name == null ? defaultConnection.setSavepoint() : defaultConnection.setSavepoint(name));
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			int i = 0, idx = 1;
			final int size = conns.size();
			while (i < size) {
				Connection conn = conns.directGet(i).getValue();
				savepoints[idx] = new KeyValue<>(conn, name == null ? conn.setSavepoint() : conn.setSavepoint(name));
				i++;
				idx++;
			}
		}
		return new DynamicSavepoint(savepoints);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			return;
		}
		// Expects the DynamicSavepoint returned by setSavepoint; any other Savepoint type fails
		// this cast with ClassCastException.
		DynamicSavepoint dynamicSavepoint = (DynamicSavepoint) savepoint;
		dynamicSavepoint.release();
	}

	/**
	 * Returns the cached flag rather than asking any connection.
	 */
	@Override
	public boolean isReadOnly() {
		return this.readOnly;
	}

	@Override
	public boolean getAutoCommit() {
		return this.autoCommit;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return this.defaultConnection.getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return this.defaultConnection.getTypeMap();
	}

	@Override
	public int getHoldability() throws SQLException {
		return this.defaultConnection.getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return this.defaultConnection.getMetaData();
	}

	@Override
	public void commit() throws SQLException {
		// If committing one connection throws, connections later in the order are not committed.
		this.defaultConnection.commit();
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			final int size = conns.size();
			for (int i = 0; i < size; i++) {
				KeyValue<String, Connection> e = conns.directGet(i);
				e.getValue().commit();
			}
		}
	}

	@Override
	public void rollback() throws SQLException {
		this.defaultConnection.rollback();
		DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
		if (conns != null) {
			final int size = conns.size();
			for (int i = 0; i < size; i++) {
				KeyValue<String, Connection> e = conns.directGet(i);
				e.getValue().rollback();
			}
		}
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			return;
		}
		DynamicSavepoint dynamicSavepoint = (DynamicSavepoint) savepoint;
		dynamicSavepoint.rollback();
	}

	@Override
	public void close() throws SQLException {
		// Same order as commit. The named connections are closed even when closing the default one
		// throws; an exception from a named one skips closing the remaining ones.
		try {
			this.defaultConnection.close();
		} finally {
			DynamicArray<KeyValue<String, Connection>> conns = this.dynamicConnections;
			if (conns != null) {
				final int size = conns.size();
				for (int i = 0; i < size; i++) {
					KeyValue<String, Connection> e = conns.directGet(i);
					e.getValue().close();
				}
			}
		}
	}
}
