/*
 * Fills bookkeeping fields on entities before insert and update. toInsertEntities copies each DTO
 * into a new entity, fills every null property known to the table metadata either by name (audit
 * times, users, tenant, delete flag) or by a per-type default, then writes a generated key.
 * insertFill and updateFill instead work on one object by property name through PropertyUtil,
 * stamping times and the user from AuthContext. The tenant property name comes from
 * getTenantFieldName, which asks a DataTenantHandler bean and caches the result in a static field
 * shared by all callers.
 */
package org.cyralio.lite.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyralio.lite.common.util.BeanUtil;
import org.cyralio.lite.common.util.DateUtil;
import org.cyralio.lite.common.util.IdUtil;
import org.cyralio.lite.common.util.ObjUtil;
import org.cyralio.lite.common.util.PropertyUtil;
import org.cyralio.lite.common.util.StrUtil;
import org.cyralio.lite.common.util.bean.BeanPropertyDescriptor;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.auth.Authentication;
import org.cyralio.lite.service.auth.DataTenantHandler;
import org.cyralio.lite.service.tablemeta.TableMetaData;
import org.cyralio.lite.service.tablemeta.TableMetaProperty;
import org.cyralio.lite.spring.SpringBean;

final class EntityFillHandler {

    /**
     * getTenantFieldName treats a null from this lookup as no handler configured and falls back to
     * orgCode.
     */
    private static final SpringBean<DataTenantHandler> DATA_TENANT_HANDLER_BEAN =
            SpringBean.of(DataTenantHandler.class);
    /**
     * Cached camel-case tenant property name; empty or null means not yet resolved from a handler.
     */
    private static String tenantFieldName;


    /**
     * Epoch-zero values written into empty date-typed properties by setPropertyDefaultValue; each
     * is a single instance shared by every entity that receives it.
     */
    private final static LocalDateTime DEF_LOCAL_DATE_TIME = LocalDateTime.of(1970, 1, 1,
            0, 0, 0, 0);
    private final static Date DEF_DATE = new Date(0);
    private final static java.sql.Date DEF_SQL_DATE = new java.sql.Date(0);
    private final static Timestamp DEF_SQL_TIMESTAMP = new Timestamp(0);

    private EntityFillHandler() {

    }

    /**
     * Returns an empty list for null or empty input, and skips null elements, so the result can be
     * shorter than dtoColl. Non-key fills run first and the key last, so for a String or Long key
     * any value copied from the DTO is overwritten.
     */
    static <T> List<T> toInsertEntities(Collection<?> dtoColl, TableMetaData tableMetaData, Class<T> entityType) {
        if (CollectionUtils.isEmpty(dtoColl)) {
            return Collections.emptyList();
        }
        List<T> entityList = new ArrayList<>(dtoColl.size());
        Collection<TableMetaProperty> properties = tableMetaData.properties();
        T entity;
        for (Object dto : dtoColl) {
            if (dto == null) {
                continue;
            }
            entity = BeanUtil.toBean(dto, entityType);
            entityList.add(entity);
            dealEntityOtherProperties(entity, properties);
            dealEntityKeyProperty(entity, tableMetaData);
        }
        return entityList;
    }

    private static void dealEntityKeyProperty(Object entity, TableMetaData tableMetaData) {
        TableMetaProperty keyProperty = tableMetaData.keyProperty();
        if (keyProperty == null) {
            return;
        }
        // Only String and Long/long keys get a value, String from IdUtil.next() and Long from
        // IdWorker.getId(); any other key type is left as copied.
        Class<?> keyType = keyProperty.propertyType();
        //设置主键ID
        if (keyType == String.class) {
            keyProperty.write(entity, IdUtil.next());
        } else if (keyType == Long.class || keyType == long.class) {
            keyProperty.write(entity, IdWorker.getId());
        }
    }

    private static void dealEntityOtherProperties(Object entity, Collection<TableMetaProperty> fieldList) {
        for (TableMetaProperty info : fieldList) {
            dealEntityProperty(entity, info);
        }
    }

    /**
     * Only a property that reads as null is filled, so values copied from the DTO are kept. Names
     * match case-insensitively and the first branch wins: a property named updatedate gets the
     * current time, while a String property named remark falls through to the type default and
     * becomes an empty string.
     */
    private static void dealEntityProperty(Object entity, TableMetaProperty metaProperty) {
        Object  o= metaProperty.read(entity);
        if (o != null) {
            return ;
        }
        String propertyName = metaProperty.propertyName();
        if (StrUtil.equalsAnyIgnoreCase(propertyName,"createTime", "createDate")) {
            setPropertyDateNow(entity , metaProperty);
        } else if (StringUtils.equalsIgnoreCase(propertyName,"createUser")) {
            // A null user id is written as an empty string rather than null.
            metaProperty.write(entity,  StringUtils.defaultString(AuthContext.currentUserId()));
        } else if (StringUtils.equalsIgnoreCase(propertyName,"createUserName")) {
            metaProperty.write(entity,  StringUtils.defaultString(AuthContext.currentUsername()));
        } else if (StrUtil.equalsAnyIgnoreCase(propertyName,"updateTime", "updateDate")) {
            setPropertyDateNow(entity , metaProperty);
        } else if (StringUtils.equalsIgnoreCase(propertyName,"updateUser")) {
            metaProperty.write(entity,  StringUtils.defaultString(AuthContext.currentUserId()));
        } else if (StringUtils.equalsIgnoreCase(propertyName,"updateUserName")) {
            metaProperty.write(entity,  StringUtils.defaultString(AuthContext.currentUsername()));
        } else if (StrUtil.equalsAnyIgnoreCase(propertyName,getTenantFieldName(), "orgCode")) {
            metaProperty.write(entity,  StringUtils.defaultString(AuthContext.currentOrganization()));
        } else if (StrUtil.equalsAnyIgnoreCase(propertyName,"isDeleted", "isDelete", "deleted", "deleteFlag")) {
            metaProperty.write(entity, 0);
        } else {
            // 未匹配上
            setPropertyDefaultValue(entity, metaProperty);
        }
    }

    private static void setPropertyDateNow(Object entity, TableMetaProperty metaProperty) {
        // A matching time property of any other type, such as String, stays null.
        Class<?> type = metaProperty.propertyType();
        if (type == LocalDateTime.class) {
            metaProperty.write(entity, LocalDateTime.now());
        } else if(type == Date.class) {
            metaProperty.write(entity, new Date());
        } else if(type == java.sql.Date.class) {
            metaProperty.write(entity, new java.sql.Date(System.currentTimeMillis()));
        } else if(type == Timestamp.class) {
            metaProperty.write(entity, new Timestamp(System.currentTimeMillis()));
        } else if(type == long.class || type == Long.class) {
            metaProperty.write(entity, System.currentTimeMillis());
        }
    }

    /**
     * Types are compared by exact class, so Short, an enum, or a property declared as HashMap or
     * ArrayList stays null. Map, Set and List get the immutable empty instances from Collections,
     * while JSONObject and JSONArray get a new object per entity.
     */
    private static void setPropertyDefaultValue(Object entity, TableMetaProperty metaProperty) {
        Class<?> type = metaProperty.propertyType();
        if (type == int.class || type == Integer.class) {
            metaProperty.write(entity, 0);
        } else if (type == boolean.class || type == Boolean.class) {
            metaProperty.write(entity, Boolean.FALSE);
        } else if (type == long.class || type == Long.class) {
            metaProperty.write(entity, 0L);
        } else if (type == String.class) {
            metaProperty.write(entity, "");
        } else if (type == LocalDateTime.class) {
            metaProperty.write(entity, DEF_LOCAL_DATE_TIME);
        } else if(type == Date.class) {
            metaProperty.write(entity, DEF_DATE);
        } else if(type == java.sql.Date.class) {
            metaProperty.write(entity, DEF_SQL_DATE);
        } else if(type == Timestamp.class) {
            metaProperty.write(entity, DEF_SQL_TIMESTAMP);
        } else if (type == BigDecimal.class) {
            metaProperty.write(entity, BigDecimal.ZERO);
        } else if (type == JSONObject.class) {
            metaProperty.write(entity, new JSONObject());
        } else if (type == JSONArray.class) {
            metaProperty.write(entity, new JSONArray());
        } else if (type == Map.class) {
            metaProperty.write(entity, Collections.emptyMap());
        } else if (type == Set.class) {
            metaProperty.write(entity, Collections.emptySet());
        } else if (type == List.class) {
            metaProperty.write(entity, Collections.emptyList());
        }
    }

    /**
     * insert填充
     *
     * @param object    object
     * @param tableInfo tableInfo
     */
    static void insertFill(Object object, TableMetaData tableInfo) {

        // Time is read once up front, so createTime and updateTime of the same type receive
        // identical values.
        LocalDateTime now =  LocalDateTime.now();
        long currentTime = System.currentTimeMillis();

        Authentication authentication = AuthContext.current();

        // 设置主键值
        dealEntityKeyProperty(object, tableInfo);

        String tenantFieldName = getTenantFieldName();

        // Filled only when a tenant name is known and the current value is empty per
        // ObjUtil.isEmpty; an existing tenant value is kept.
        if (StringUtils.isNotEmpty(tenantFieldName) && ObjUtil.isEmpty(PropertyUtil.getProperty(object, tenantFieldName))) {
            PropertyUtil.setProperty(object, tenantFieldName, authentication.getOrganization());
        }

        // setTime converts the instant to the property's declared type; the user fields below are
        // written unconditionally, replacing any existing value.
        setTime(object, "createTime", currentTime, now);

        PropertyUtil.setProperty(object, "createUser", authentication.getUserId());
        PropertyUtil.setProperty(object, "createUserName", authentication.getUserName());

        setTime(object, "updateTime", currentTime, now);

        PropertyUtil.setProperty(object, "updateUser", authentication.getUserId());
        PropertyUtil.setProperty(object, "updateUserName", authentication.getUserName());
    }

    /**
     * 获取租户字段名
     *
     * @return str
     */
    static String getTenantFieldName() {
        // With no handler bean, orgCode is returned on every call and the cache is left untouched.
        // With a handler, the tenant column passes through StrUtil.underlineToCamel once and the
        // cached result is reused afterwards.
        DataTenantHandler dataTenantHandler = DATA_TENANT_HANDLER_BEAN.get();
        if (dataTenantHandler == null) {
            return "orgCode";
        }
        String name = tenantFieldName;
        if (StringUtils.isEmpty(name)) {
            tenantFieldName = name = StrUtil.underlineToCamel(dataTenantHandler.getTenantColumn());
        }
        return name;
    }

    /**
     * Leaves the key and the create fields alone; writes null into the tenant property on every
     * call, then stamps the update time and user.
     */
    static void updateFill(Object object) {

        LocalDateTime now =  LocalDateTime.now();
        long currentTime = System.currentTimeMillis();

        Authentication authentication = AuthContext.current();

        String tenantFieldName = getTenantFieldName();

        if (StringUtils.isNotEmpty(tenantFieldName)) {
            PropertyUtil.setProperty(object, tenantFieldName, null);
        }

        setTime(object, "updateTime", currentTime, now);

        PropertyUtil.setProperty(object, "updateUser", authentication.getUserId());
        PropertyUtil.setProperty(object, "updateUserName", authentication.getUserName());
    }

    /**
     * A property the class lacks is skipped, and types not listed here, such as LocalDate, are
     * left unchanged.
     */
    private static void setTime(Object object, String propertyName, long currentTime, LocalDateTime now) {
        BeanPropertyDescriptor propertyDescriptor = PropertyUtil.getPropertyDescriptor(object.getClass(), propertyName);
        if (propertyDescriptor == null) {
            return;
        }
        Class<?> propertyType = propertyDescriptor.propertyType();
        if (propertyType == long.class || propertyType == Long.class) {
            propertyDescriptor.write(object, currentTime);
        }  else if(propertyType == LocalDateTime.class) {
            propertyDescriptor.write(object, now);
        } else if(propertyType == Date.class) {
            propertyDescriptor.write(object, new Date(currentTime));
        } else if(propertyType == Timestamp.class) {
            propertyDescriptor.write(object, new Timestamp(currentTime));
        } else if(propertyType == java.sql.Date.class) {
            propertyDescriptor.write(object, new java.sql.Date(currentTime));
        } else if (propertyType == int.class || propertyType == Integer.class) {
            // Integer properties get whole seconds with truncation: 5_999 ms becomes 5.
            propertyDescriptor.write(object, (int) (currentTime/1000));
        } else if (propertyType == String.class) {
            propertyDescriptor.write(object, DateUtil.format(currentTime));
        }
    }
}
