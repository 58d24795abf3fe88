/*
 * Stores an IntList property as one JSON text column through MyBatis-Plus's Jackson handler, and
 * parses that JSON back into an IntList when reading.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import org.apache.ibatis.type.MappedTypes;
import org.cyralio.lite.service.data.collection.IntList;

@MappedTypes(IntList.class)
public class MybatisIntListTypeHandler extends JacksonTypeHandler {

	public MybatisIntListTypeHandler() {

		// Jackson uses this target class to deserialize the column text, so the result is always
		// an IntList.
		super(IntList.class);
	}
}
