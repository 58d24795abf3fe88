/*
 * Binds BigDecimal statement parameters for MyBatis. A value that NoneConstants.isNone reports as
 * none is written as SQL NULL; any other value is bound unchanged with setBigDecimal.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.ibatis.type.BigDecimalTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.cyralio.lite.common.util.NoneConstants;

@MappedTypes(BigDecimal.class)
public class MybatisBigDecimalTypeHandler extends BigDecimalTypeHandler {

	@Override
	public void setNonNullParameter(final PreparedStatement ps,
									final int i,
									final BigDecimal parameter,
									final JdbcType jdbcType) throws SQLException {

		// MyBatis's base handler binds plain nulls itself, so only non-null values marked as none
		// reach this branch.
		if (NoneConstants.isNone(parameter)) {
			ps.setObject(i, null);
		} else {
			ps.setBigDecimal(i, parameter);
		}
	}
}
