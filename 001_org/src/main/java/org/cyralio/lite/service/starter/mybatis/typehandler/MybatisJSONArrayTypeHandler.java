/*
 * Writes a fastjson JSONArray property to a JSON text column with Jackson, and reads the column
 * back into a JSONArray.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes(JSONArray.class)
public class MybatisJSONArrayTypeHandler extends JacksonTypeHandler {

	public MybatisJSONArrayTypeHandler() {

		super(JSONArray.class);
	}
}
