/*
 * Checks that SpringBean handles and SpringUtil lookups give nothing while no application context
 * is set, and find beans once a context built from Config is handed over. The handles are created
 * before any context exists, so a lookup must consult whatever context is current when get is
 * called. SpringUtil keeps the context as static state shared with other tests, so it is cleared
 * before the checks and again in finally. A second test checks that getGenericType resolves a type
 * argument through the class hierarchy.
 */
package org.cyralio.lite.spring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;

class SpringTest {

    interface Listener {
    }

    static class FirstListener implements Listener {
    }

    static class SecondListener implements Listener {
    }

    static class Config {
        @Bean
        @Order(2)
        SecondListener second() {
            return new SecondListener();
        }

        @Bean
        @Order(1)
        FirstListener first() {
            return new FirstListener();
        }

        @Bean
        String name() {
            return "bean";
        }
    }

    @Test
    void beansAreNullWithoutContextAndFoundOnceHandedOver() {
        SpringBean<String> single = SpringBean.of(String.class);
        SpringBean<Listener[]> all = SpringBean.of(Listener[].class);
        // Config has no Runnable bean, so this array lookup is expected to give null rather than
        // an empty array.
        SpringBean<Runnable[]> none = SpringBean.of(Runnable[].class);
        SpringUtil.setApplicationContext(null);
        assertNull(single.get());
        assertNull(all.get());
        assertTrue(SpringUtil.getBeansOfType(Listener.class).isEmpty());

        try (var context = new AnnotationConfigApplicationContext(Config.class)) {
            SpringUtil.setApplicationContext(context);
            assertEquals("bean", single.get());
            Listener[] listeners = all.get();
            assertArrayEquals(new Object[]{context.getBean(FirstListener.class), context.getBean(SecondListener.class)}, listeners);
            assertNull(none.get());
            assertEquals(2, SpringUtil.getBeansOfType(Listener.class).size());
        } finally {
            // Clearing in finally keeps the closed context from reaching later tests through
            // SpringUtil's static state, even when an assertion fails.
            SpringUtil.setApplicationContext(null);
        }
    }

    interface Handler<T> {
    }

    abstract static class AbstractHandler<Q> implements Handler<Q> {
    }

    static class IntHandler extends AbstractHandler<Integer> {
    }

    @SuppressWarnings("rawtypes")
    static class RawHandler implements Handler {
    }

    @Test
    void genericTypeIsResolvedThroughSuperclasses() {
        // IntHandler binds Integer only through AbstractHandler<Integer>. Asking about either the
        // interface or the abstract class for index 0 must therefore walk up the superclass to
        // find Integer.
        assertEquals(Integer.class, SpringUtil.getGenericType(IntHandler.class, Handler.class, 0));
        assertEquals(Integer.class, SpringUtil.getGenericType(IntHandler.class, AbstractHandler.class, 0));
        // RawHandler implements Handler without a type argument, so there is nothing to resolve
        // and null is expected.
        assertNull(SpringUtil.getGenericType(RawHandler.class, Handler.class, 0));
    }
}
