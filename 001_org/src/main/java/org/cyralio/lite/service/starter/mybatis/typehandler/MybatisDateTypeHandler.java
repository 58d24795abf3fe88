package org.cyralio.lite.service.starter.mybatis.typehandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.ibatis.type.DateTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.cyralio.lite.common.util.NoneConstants;

/**
 * MyBatis calls setNonNullParameter only for non-null values, so a real null never reaches this
 * method.
 */
@MappedTypes(Date.class)
public class MybatisDateTypeHandler extends DateTypeHandler {

	@Override
	public void setNonNullParameter(final PreparedStatement ps,
									final int i,
									final Date parameter,
									final JdbcType jdbcType) throws SQLException {

		// Values that NoneConstants.isNone reports as none are written as SQL NULL instead of as a
		// timestamp.
		if (NoneConstants.isNone(parameter)) {
			ps.setObject(i, null);
		} else {
			ps.setTimestamp(i, new Timestamp(parameter.getTime()));
		}
	}
}
