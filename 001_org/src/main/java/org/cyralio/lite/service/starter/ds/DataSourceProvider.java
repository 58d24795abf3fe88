/*
 * Looks up a DataSource by name; DynamicDataSource calls it for names it has not cached yet.
 */
package org.cyralio.lite.service.starter.ds;

import javax.sql.DataSource;

import org.cyralio.lite.common.IFactory;

public interface DataSourceProvider extends IFactory<String, DataSource> {

	@Override
	DataSource get(String name);
}
