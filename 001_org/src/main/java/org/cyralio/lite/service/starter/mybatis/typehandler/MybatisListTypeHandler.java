/*
 * Stores any List property as one JSON text column, and parses the column back into a list when
 * reading.
 */
package org.cyralio.lite.service.starter.mybatis.typehandler;

import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes(List.class)
public class MybatisListTypeHandler extends JacksonTypeHandler {

	public MybatisListTypeHandler() {

		// Jackson has no element type here, so JSON objects in the column come back as maps and
		// numbers come back as whatever Jackson picks, not as the entity's element class.
		super(ArrayList.class);
	}
}
