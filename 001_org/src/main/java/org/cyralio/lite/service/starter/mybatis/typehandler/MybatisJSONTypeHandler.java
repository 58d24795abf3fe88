/*
 * Maps a fastjson JSONObject property to a JSON text column, serialized and parsed by
 * MyBatis-Plus's Jackson handler.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes(JSONObject.class)
public class MybatisJSONTypeHandler extends JacksonTypeHandler {

	public MybatisJSONTypeHandler() {

		super(JSONObject.class);
	}
}
