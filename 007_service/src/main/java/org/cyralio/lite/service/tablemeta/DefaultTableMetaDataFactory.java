/*
 * Builds TableMetaData for an entity class from its BeanDescriptor and a derived table name. The
 * result has no key property and an empty property map, so key and column lookups on it give null
 * or empty strings. The name comes from a non-empty @TableName value if present. Otherwise it
 * comes from the simple class name with a suffix stripped and then converted by
 * StrUtil.camelToUnderline.
 */
package org.cyralio.lite.service.tablemeta;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.IFactory;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.common.util.bean.BeanDescriptor;

public class DefaultTableMetaDataFactory implements IFactory<Class<?>, TableMetaData> {

  @Override
  public TableMetaData get(Class<?> entityType) {
    BeanDescriptor beanDescriptor = BeanDescriptor.getInstance(entityType);
    String tableName = this.getTableName(entityType);
    TableMetaProperty keyProperty = null;
    Map<String, TableMetaProperty> tableMetaProperties = HashMap.newHashMap(beanDescriptor.propertySize() + 1);

    return new TableMetaData(tableName, beanDescriptor, keyProperty, tableMetaProperties);
  }

  protected String getTableName(Class<?> entityType) {
    TableName anno = entityType.getAnnotation(TableName.class);
    if (anno != null && StringUtils.isNotEmpty(anno.value())) {
      return anno.value();
    }
    String entityName = entityType.getSimpleName();
    // Suffixes are checked case-insensitively in the order entity, do, pojo, and only the first
    // match is removed; for example UserEntity becomes User and OrderDO becomes Order.
    if (StringUtils.endsWithIgnoreCase(entityName, "entity")) {
      entityName = entityName.substring(0, entityName.length() - 6);
    } else if (StringUtils.endsWithIgnoreCase(entityName, "do")) {
      entityName = entityName.substring(0, entityName.length() - 2);
    } else if (StringUtils.endsWithIgnoreCase(entityName, "pojo")) {
      entityName = entityName.substring(0, entityName.length() - 4);
    }

    return StrUtil.camelToUnderline(entityName);
  }

}
