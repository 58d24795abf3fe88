/*
 * MyBatis plugin that intercepts two calls. On Executor.update (inserts, updates and deletes) it
 * finds each entity in the parameter with @CryptField String fields and encrypts those fields in
 * place. It then runs the statement and decrypts the fields again in a finally block, so the
 * caller's objects return to plain text even when the statement fails. On
 * ResultSetHandler.handleResultSets it decrypts the same fields in each element of the returned
 * list. Each class's field list is found by reflection once and cached in CRYPT_FIELDS.
 */
package org.cyralio.lite.service.starter.mybatis.interceptor;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.springframework.util.ReflectionUtils;
import org.cyralio.lite.service.starter.mybatis.CryptField;
import org.cyralio.lite.util.CryptUtil;

/**
 * 数据加解密插件<br>
 * Fields marked with CryptField are encrypted with CryptUtil's default provider on insert and
 * update, and decrypted in query results. The caller's entities hold plain text again once the
 * write has run.
 */
@Intercepts({
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
        @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class})
})
public class MybatisCryptInterceptor implements Interceptor {

    // Maps a class to its @CryptField String fields, already made accessible. Empty lists are
    // cached too, so a class without such fields is scanned only once.
    private static final Map<Class<?>, List<Field>> CRYPT_FIELDS = new ConcurrentHashMap<>();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        if (invocation.getTarget() instanceof Executor) {
            // args[1] is the parameter object, as in the update signature declared above.
            Collection<Object> entities = cryptEntities(invocation.getArgs()[1]);
            for (Object entity : entities) {
                crypt(entity, true);
            }
            try {
                return invocation.proceed();
            } finally {
                for (Object entity : entities) {
                    crypt(entity, false);
                }
            }
        }
        // Only the ResultSetHandler signature reaches this point.
        Object result = invocation.proceed();
        // Every element is passed to crypt. A null element returns at once, and an element whose
        // class has no crypt fields loops over an empty list.
        if (result instanceof List<?> list) {
            for (Object entity : list) {
                crypt(entity, false);
            }
        }
        return result;
    }

    /**
     * 参数中带加密字段的实体: the parameter itself, or the values of a parameter map and the
     * elements of collections among them, each entity once.
     */
    private Collection<Object> cryptEntities(Object parameter) {
        // Identity-based, so one object that sits under two keys of a parameter map is encrypted
        // once, not twice. Equal but distinct objects are still each handled.
        Set<Object> entities = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Object> candidates = new ArrayList<>();
        if (parameter instanceof Map<?, ?> map) {
            candidates.addAll(map.values());
        } else {
            candidates.add(parameter);
        }
        for (Object candidate : candidates) {
            // Only one level of collection is searched. A collection inside a collection, or an
            // entity held in another entity's field, is not visited.
            if (candidate instanceof Collection<?> collection) {
                for (Object e : collection) {
                    if (e != null && !cryptFields(e.getClass()).isEmpty()) {
                        entities.add(e);
                    }
                }
            } else if (candidate != null && !cryptFields(candidate.getClass()).isEmpty()) {
                entities.add(candidate);
            }
        }
        return entities;
    }

    private void crypt(Object entity, boolean encrypt) {
        if (entity == null) {
            return;
        }
        for (Field field : cryptFields(entity.getClass())) {
            // The cast holds because cryptFields keeps only String fields. A null value is passed
            // to CryptUtil unchanged.
            String value = (String) ReflectionUtils.getField(field, entity);
            ReflectionUtils.setField(field, entity, encrypt ? CryptUtil.encrypt(value) : CryptUtil.decrypt(value));
        }
    }

    private static List<Field> cryptFields(Class<?> type) {
        return CRYPT_FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            // doWithFields walks the class and its superclasses, so inherited annotated fields are
            // included.
            ReflectionUtils.doWithFields(t, field -> {
                ReflectionUtils.makeAccessible(field);
                fields.add(field);
            }, field -> field.isAnnotationPresent(CryptField.class) && field.getType() == String.class);
            return fields;
        });
    }
}
