/*
 * Keeps a static, process-wide cache of TableMetaData, looked up by entity class or by table name
 * and filled lazily from MyBatis-Plus TableInfoHelper. A lookup first reads without a lock. Only
 * on a miss does it re-check under a class-level lock, build the metadata with create and register
 * it in both maps through addTableInfo. Unknown keys are remembered as NONE_INSTANCE in the map
 * that was searched, so later misses skip TableInfoHelper, and callers get null for them.
 */
package org.cyralio.lite.service.tablemeta;

import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyralio.lite.common.util.bean.BeanDescriptor;
import org.cyralio.lite.common.util.bean.BeanPropertyDescriptor;
import org.cyralio.lite.common.util.collection.ReferenceMap;

public class TableMetaDataManager {

  private static final Map<String, TableMetaData> DATA_BY_NAME_MAP = ReferenceMap.newIgnoredCaseMap(256);
  
  /**
   * Identity map, so a Class key matches only the same Class object.
   */
  private static final Map<Class<?>, TableMetaData> DATA_BY_CLASS_MAP = ReferenceMap.newIdentityMap(256);
  
  private TableMetaDataManager() {
  }

  /**
   * Registers under both the table name and the type; a repeated name or class replaces the
   * earlier entry.
   */
  public static synchronized void addTableInfo(TableMetaData tableInfo) {
    DATA_BY_NAME_MAP.put(tableInfo.tableName(), tableInfo);
    DATA_BY_CLASS_MAP.put(tableInfo.type(), tableInfo);
  }

  public static TableMetaData get(Class<?> entityType) {
    TableMetaData result = DATA_BY_CLASS_MAP.get(entityType);
    if (result == null) {
      synchronized (TableMetaDataManager.class) {
        // Second check inside the lock, so two threads that miss together build the entry only
        // once.
        if((result = DATA_BY_CLASS_MAP.get(entityType)) == null) {
          TableInfo info = TableInfoHelper.getTableInfo(entityType);
          if(info == null) {
            DATA_BY_CLASS_MAP.put(entityType, result = TableMetaData.NONE_INSTANCE);
          }else {
            addTableInfo(result = create(info));
          }
        }
      }
    }
    return result == TableMetaData.NONE_INSTANCE ? null : result;
  }

  public static TableMetaData get(String tableName) {
    TableMetaData result = DATA_BY_NAME_MAP.get(tableName);
    if (result == null) {
      synchronized (TableMetaDataManager.class) {
        if((result = DATA_BY_NAME_MAP.get(tableName)) == null) {
          TableInfo info = TableInfoHelper.getTableInfo(tableName);
          if(info == null) {
            DATA_BY_NAME_MAP.put(tableName, result = TableMetaData.NONE_INSTANCE);
          }else {
            addTableInfo(result = create(info));
          }
        }
      }
    }
    return result == TableMetaData.NONE_INSTANCE ? null: result;
  }

  private static TableMetaData create(TableInfo tableInfo) {
    Class<?> entityType = tableInfo.getEntityType();

    BeanDescriptor beanDescriptor = BeanDescriptor.getInstance(entityType);

    // The key is resolved by the MyBatis-Plus key property name; if the bean has no such property,
    // the metadata has no key.
    BeanPropertyDescriptor keyPd = beanDescriptor.propertyDescriptor(tableInfo.getKeyProperty());
    TableMetaProperty keyProperty = keyPd == null ? null : new TableMetaProperty(keyPd, tableInfo.getKeyColumn());

    List<TableFieldInfo> fieldInfos = tableInfo.getFieldList();

    Map<String, TableMetaProperty> tableMetaProperties = HashMap.newHashMap(fieldInfos.size() + 1);
    for (TableFieldInfo f : fieldInfos) {
      BeanPropertyDescriptor pd = beanDescriptor.propertyDescriptor(f.getProperty());
      // Fields whose property the BeanDescriptor cannot resolve are skipped.
      if(pd != null) {
        tableMetaProperties.put(pd.propertyName(), new TableMetaProperty(pd, f.getColumn()));
      }
    }
    
    // The key is put after the field loop, so it is in the property and column maps even if the
    // field list omits it, and it replaces any field entry of the same name.
    if (keyProperty != null) {
      tableMetaProperties.put(keyProperty.propertyName(), keyProperty);
    }

    return new TableMetaData(tableInfo.getTableName(), beanDescriptor, keyProperty, tableMetaProperties);
  }

}
