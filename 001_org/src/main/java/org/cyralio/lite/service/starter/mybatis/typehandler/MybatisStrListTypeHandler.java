/*
 * Persists a StrList property as JSON text and parses the column back into a StrList through
 * MyBatis-Plus's Jackson handler.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import org.apache.ibatis.type.MappedTypes;
import org.cyralio.lite.service.data.collection.StrList;

@MappedTypes(StrList.class)
public class MybatisStrListTypeHandler extends JacksonTypeHandler {

	public MybatisStrListTypeHandler() {

		super(StrList.class);
	}
}
