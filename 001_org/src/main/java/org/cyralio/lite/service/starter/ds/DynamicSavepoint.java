/*
 * A Savepoint spanning several connections, holding one connection/savepoint pair per connection
 * with the default connection's at index 0. Id and name come from that first pair. release and
 * rollback act on each pair in array order, and an exception stops the remaining ones.
 */
package org.cyralio.lite.service.starter.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import org.cyralio.lite.common.data.KeyValue;

public final class DynamicSavepoint implements Savepoint {

	private final KeyValue<Connection, Savepoint>[] savepoints;

	DynamicSavepoint(KeyValue<Connection, Savepoint>[] savepoints) {
		this.savepoints = savepoints;
	}

	@Override
	public int getSavepointId() throws SQLException {
		return savepoints[0].getValue().getSavepointId();
	}

	@Override
	public String getSavepointName() throws SQLException {
		return savepoints[0].getValue().getSavepointName();
	}

	void release() throws SQLException {
		for (KeyValue<Connection, Savepoint> e : savepoints) {
			e.getKey().releaseSavepoint(e.getValue());
		}
	}

	void rollback() throws SQLException {
		for (KeyValue<Connection, Savepoint> e : savepoints) {
			e.getKey().rollback(e.getValue());
		}
	}

}
