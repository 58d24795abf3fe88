/*
 * Holds the mapping between an entity class and its table. It keeps the table name, a
 * BeanDescriptor for reflective access, an optional key property and properties keyed by property
 * name. The constructor also builds a reverse index by column name. Accessors tolerate a missing
 * descriptor, key or bean by returning null or an empty string or by doing nothing, which lets
 * NONE_INSTANCE serve as a placeholder.
 */
package org.cyralio.lite.service.tablemeta;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.bean.BeanDescriptor;
import org.cyralio.lite.common.util.collection.ReferenceMap;

public class TableMetaData {

  /**
   * Sentinel with no type, key or properties; TableMetaDataManager stores it for classes or names
   * MyBatis-Plus does not know and hands callers null instead.
   */
  public static final TableMetaData NONE_INSTANCE = new TableMetaData("", null, null, null);

  private final String tableName;

  private final BeanDescriptor beanDescriptor;

  private final TableMetaProperty keyProperty;

  private final Map<String, TableMetaProperty> properties;

  /**
   * Built with ReferenceMap.newIgnoredCaseMap, so column lookups ignore case, while property-name
   * lookups follow whatever map the caller passed in.
   */
  private final Map<String, TableMetaProperty> columnToPropertyMap;

  public TableMetaData(String tableName, BeanDescriptor beanDescriptor, TableMetaProperty keyProperty,
      Map<String, TableMetaProperty> properties) {
    this.tableName = tableName;
    this.beanDescriptor = beanDescriptor;
    this.keyProperty = keyProperty;

    // Null or empty input gives immutable empty maps. Otherwise the caller's map is kept by
    // reference, so later changes to it show through properties but not through the column index.
    if (CollUtil.isEmpty(properties)) {
      this.properties = Collections.emptyMap();
      this.columnToPropertyMap = Collections.emptyMap();
    } else {
      this.properties = properties;
      this.columnToPropertyMap = ReferenceMap.newIgnoredCaseMap(properties.size());
      // If two properties share a column name, the one iterated last wins in the column index.
      for (TableMetaProperty property : properties.values()) {
        this.columnToPropertyMap.put(property.columnName(), property);
      }
    }
  }

  public String tableName() {
    return this.tableName;
  }

  public Class<?> type() {
    return beanDescriptor == null ? null : beanDescriptor.type();
  }

  public Object readKey(Object bean) {
    return keyProperty == null || bean == null ? null : keyProperty.read(bean);
  }

  public void writeKey(Object bean, Object value) {
    if (keyProperty != null && bean != null) {
      keyProperty.write(bean, value);
    }
  }

  public Object readProperty(Object bean, String propertyName) {
    return beanDescriptor == null || bean == null ? null : beanDescriptor.readProperty(bean, propertyName);
  }

  public void writeProperty(Object bean, String propertyName, Object value) {
    if (beanDescriptor != null && bean != null) {
      beanDescriptor.writeProperty(bean, propertyName, value);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T newInstance() {
    return beanDescriptor == null ? null : (T) beanDescriptor.newInstance();
  }

  public String propertyToColumnName(String propertyName) {
    TableMetaProperty property = this.properties.get(propertyName);
    return property == null ? null : property.columnName();
  }

  public String columnToPropertyName(String columnName) {
    TableMetaProperty property = this.columnToPropertyMap.get(columnName);
    return property == null ? null : property.propertyName();
  }

  public TableMetaProperty keyProperty() {
    return this.keyProperty;
  }

  /**
   * Returns an empty string rather than null when there is no key, matching keyColumnName.
   */
  public String keyPropertyName() {
    return this.keyProperty == null ? "" : keyProperty.propertyName();
  }

  public String keyColumnName() {
    return this.keyProperty == null ? "" : keyProperty.columnName();
  }

  public TableMetaProperty getProperty(String propertyName) {
    return this.properties.get(propertyName);
  }

  public TableMetaProperty getPropertyByColumn(String columnName) {
    return this.columnToPropertyMap.get(columnName);
  }

  public boolean hasProperty(String propertyName) {
    return this.properties.containsKey(propertyName);
  }

  public boolean hasColumn(String columnName) {
    return this.columnToPropertyMap.containsKey(columnName);
  }

  public Collection<TableMetaProperty> properties() {
    return this.properties.values();
  }

}
