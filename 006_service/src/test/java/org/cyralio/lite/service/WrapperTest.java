/*
 * Tests the fluent query and update wrappers without a database. A dynamic proxy of BaseService
 * runs the interface's default chain methods for real and records the first argument of every
 * other call. Assertions then read conditions, selects, orders, limits, locks and update fields
 * off the captured wrapper. describe flattens conditions to "name MODE values" text so a whole
 * chain can be checked in one comparison. The last test also round-trips both wrapper types
 * through fastjson and Jackson.
 */
package org.cyralio.lite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyralio.lite.service.data.request.wrapper.AbstractWrapper;
import org.cyralio.lite.service.data.request.wrapper.PropCondition;
import org.cyralio.lite.service.data.request.wrapper.SQueryWrapper;
import org.cyralio.lite.service.data.request.wrapper.SUpdateWrapper;
import org.cyralio.lite.service.data.request.wrapper.UpdateMode;
import org.cyralio.lite.service.data.request.wrapper.WhereMode;
import org.junit.jupiter.api.Test;

class WrapperTest {

    public static class User {
        private String name;
        private Integer age;
        private boolean active;

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * BaseService's implementation is in 007; this one records the wrappers the chains hand over.
     */
    @SuppressWarnings("unchecked")
    private static BaseService<User> recordingService(List<Object> calls) {
        return (BaseService<User>) Proxy.newProxyInstance(BaseService.class.getClassLoader(), new Class<?>[]{BaseService.class},
                (proxy, method, args) -> {
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                    if (method.getName().equals("proxyThis")) return proxy;
                    // Assumes the recorded method has at least one argument, the wrapper being
                    // first.
                    calls.add(args[0]);
                    return method.getReturnType() == int.class ? 1 : null;
                });
    }

    private static String describe(AbstractWrapper<?, ?> wrapper) {
        // Uses the values collection when it is set (IN), otherwise value1 plus ",value2" when
        // there is one. So between(age, 1, 9) prints "age BETWEEN 1,9", and isNull prints "active
        // IS_NULL null" because value1 is null.
        return wrapper.getConditions().stream()
                .map(c -> c.getName() + " " + c.getMode() + " " + (c.getValues() != null ? c.getValues() : c.getValue1() + (c.getValue2() != null ? "," + c.getValue2() : "")))
                .collect(Collectors.joining("; "));
    }

    @Test
    void queryChainBuildsWrapperAndPageResetsLimitAndLock() {
        List<Object> calls = new ArrayList<>();
        BaseService<User> service = recordingService(calls);
        // eq(false, ...) is dropped because its flag is false. eqIn with one value becomes EQ and
        // with an array becomes IN. limitPage(3, 20) gives offset (3 - 1) * 20 = 40 and size 20.
        service.queryChain()
                .select(User::getName, User::getAge)
                .eq(User::getName, "tom")
                .in(User::getAge, new int[]{1, 2})
                .in(User::getAge, Set.of(3))
                .eqIn(User::getAge, 4)
                .eqIn(User::getAge, new long[]{5, 6})
                .between(User::getAge, 1, 9)
                .isNull(User::isActive)
                .eq(false, User::getName, "skipped")
                .orderBy(false, User::getAge)
                .orderByAsc(User::getName)
                .limitPage(3, 20)
                .selectForUpdate()
                .forceMaster()
                .list();
        SQueryWrapper<User> wrapper = (SQueryWrapper<User>) calls.get(0);
        // Conditions keep call order, and primitive arrays come out as boxed lists such as [1, 2].
        assertEquals("name EQ tom; age IN [1, 2]; age IN [3]; age EQ 4; age IN [5, 6]; age BETWEEN 1,9; active IS_NULL null", describe(wrapper));
        assertEquals(List.of("name", "age"), wrapper.getSelects());
        // orderBy's boolean is the ascending flag, not a skip flag, so orderBy(false, age) stores
        // age=false (descending) while orderByAsc stores name=true.
        assertEquals("{age=false, name=true}", wrapper.getOrders().toString());
        assertEquals(40, wrapper.getLimitOffset());
        assertEquals(20, wrapper.getLimitSize());
        assertTrue(wrapper.isForUpdate() && wrapper.isForceMaster());

        // page is terminal and hands the wrapper over too (calls.get(1)). The limit size and the
        // lock set earlier in the chain are cleared on that wrapper.
        service.queryChain().limit(5).selectForUpdate().page(1, 10);
        SQueryWrapper<User> paged = (SQueryWrapper<User>) calls.get(1);
        assertNull(paged.getLimitSize());
        assertFalse(paged.isForUpdate());
    }

    @Test
    void ignoreEmptySkipsEmptyValuesAndLambdaBodiesAreRejected() {
        // queryWrapper(true) turns ignoreEmpty on. The null, the "", the empty list, the empty
        // array and the between with a null bound are all skipped. isNull carries no value, so it
        // is kept.
        SQueryWrapper<User> wrapper = recordingService(new ArrayList<>()).queryWrapper(true);
        wrapper.eq(User::getName, null).eq(User::getName, "").in(User::getAge, List.of()).in(User::getAge, new int[0])
                .between(User::getAge, 1, null).isNull(User::getAge).gt(User::getAge, 0);
        assertEquals("age IS_NULL null; age GT 0", describe(wrapper));
        // With ignoreEmpty switched off, eq with null is kept, so the two kept conditions become
        // 3.
        wrapper.ignoreEmpty(false).eq(User::getName, null);
        assertEquals(3, wrapper.getConditions().size());
        // A lambda with a body, unlike a method reference, cannot be resolved to a property name,
        // so it is refused.
        assertThrows(IllegalArgumentException.class, () -> wrapper.eq(u -> u.getName(), "x"));
    }

    @Test
    void updateChainRecordsModesAndWrappersTravelAsJson() throws Exception {
        List<Object> calls = new ArrayList<>();
        assertEquals(1, recordingService(calls).updateChain()
                .eq(User::getName, "tom")
                .set(User::getAge, 1)
                .setIfAbsent(User::getName, "a")
                .setIfAbsent(User::getAge, 2)
                .setIfPresent(User::getName, "b")
                .increase(User::getAge, 3)
                .set(false, User::isActive, true)
                .update());
        // active is absent from the update fields: unlike orderBy's flag, set(false, ...) skips
        // the call.
        SUpdateWrapper<User> wrapper = (SUpdateWrapper<User>) calls.get(0);
        // a later update of the same field replaces it in place: name SNX -> SXX, age SET -> NX -> INC
        assertEquals("{age=INC 3, name=SXX b}", wrapper.getUpdateFields().entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().getMode() + " " + e.getValue().getValue())
                .collect(Collectors.joining(", ", "{", "}")));

        // fastjson writes the short names cs, up, m, n, v1 and v, and leaves out properties
        // without a value.
        String json = JSON.toJSONString(wrapper);
        assertEquals("{\"cs\":[{\"m\":\"EQ\",\"n\":\"name\",\"v1\":\"tom\"}],\"up\":{\"age\":{\"m\":\"INC\",\"v\":3},\"name\":{\"m\":\"SXX\",\"v\":\"b\"}}}", json);
        ObjectMapper mapper = new ObjectMapper();
        // Both libraries read the same text back into a raw SUpdateWrapper, restoring the
        // condition and the UpdateMode enum.
        for (SUpdateWrapper<?> back : List.of(JSON.parseObject(json, SUpdateWrapper.class), mapper.readValue(json, SUpdateWrapper.class))) {
            PropCondition condition = back.getConditions().get(0);
            assertEquals("name EQ tom", condition.getName() + " " + condition.getMode() + " " + condition.getValue1());
            assertEquals(UpdateMode.INC, back.getUpdateFields().get("age").getMode());
        }

        // This time Jackson writes the JSON, and each library must read it back.
        SQueryWrapper<User> query = new SQueryWrapper<User>().in(User::getAge, 1, 2).select(User::getName)
                .orderByDesc(User::getAge).limit(10, 5).selectForUpdate();
        String queryJson = mapper.writeValueAsString(query);
        for (SQueryWrapper<?> back : List.of(JSON.parseObject(queryJson, SQueryWrapper.class), mapper.readValue(queryJson, SQueryWrapper.class))) {
            assertEquals(WhereMode.IN, back.getConditions().get(0).getMode());
            // List.copyOf turns whatever collection the parser produced into a List, so the
            // comparison is by elements in order.
            assertEquals(List.of(1, 2), List.copyOf(back.getConditions().get(0).getValues()));
            assertEquals(List.of("name"), back.getSelects());
            assertEquals(Boolean.FALSE, back.getOrders().get("age"));
            assertEquals(10, back.getLimitOffset());
            assertEquals(5, back.getLimitSize());
            assertTrue(back.isForUpdate());
        }
    }
}
