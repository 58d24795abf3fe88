/*
 * Pairs a bean property descriptor with its database column name. Type, name, read and write calls
 * go to the descriptor. TableMetaData uses this pairing to look up properties by name and by
 * column.
 */
package org.cyralio.lite.service.tablemeta;

import org.cyralio.lite.common.util.bean.BeanPropertyDescriptor;

public class TableMetaProperty {

  private final BeanPropertyDescriptor property;

  private final String columnName;

  public TableMetaProperty(BeanPropertyDescriptor property, String columnName) {
    this.property = property;
    this.columnName = columnName;
  }

  public Class<?> propertyType() {
    return property.propertyType();
  }

  public String columnName() {
    return this.columnName;
  }

  public String propertyName() {
    return property.propertyName();
  }

  public Object read(Object bean) {
    return property.read(bean);
  }

  public void write(Object bean, Object value) {
    property.write(bean, value);
  }
}
