/*
 * Checks that TransactionSyncUtil.afterCommit and afterRollback tie callbacks to the outcome of
 * the surrounding Spring transaction. Only the callback matching the outcome runs, and it runs
 * after the body. Outside a transaction, afterCommit runs at once. The manager does no resource
 * work, because AbstractPlatformTransactionManager itself initializes and triggers the
 * synchronizations around doBegin, doCommit and doRollback.
 */
package org.cyralio.lite.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

class TransactionSyncUtilTest {

    /**
     * Stand-in transaction manager without a resource; Spring's base class drives the
     * synchronizations.
     */
    private static class NoResourceTransactionManager extends AbstractPlatformTransactionManager {
        @Override
        protected Object doGetTransaction() {
            // A new handle per call. The base class's default treats no transaction as existing,
            // so each template call starts a fresh one.
            return new Object();
        }

        @Override
        protected void doBegin(Object transaction, TransactionDefinition definition) {
        }

        @Override
        protected void doCommit(DefaultTransactionStatus status) {
        }

        @Override
        protected void doRollback(DefaultTransactionStatus status) {
        }
    }

    @Test
    void callbacksFollowTheTransactionOutcome() {
        List<String> events = new ArrayList<>();
        TransactionTemplate tx = new TransactionTemplate(new NoResourceTransactionManager());

        // This transaction commits normally, so "commit" follows "body-1", and "rollback-1" is
        // never added.
        tx.executeWithoutResult(status -> {
            TransactionSyncUtil.afterCommit(() -> events.add("commit"));
            TransactionSyncUtil.afterRollback(() -> events.add("rollback-1"));
            events.add("body-1");
        });
        tx.executeWithoutResult(status -> {
            TransactionSyncUtil.afterCommit(() -> events.add("commit-2"));
            TransactionSyncUtil.afterRollback(() -> events.add("rollback"));
            events.add("body-2");
            // Marking rollback-only makes the template roll back instead of committing when the
            // body returns. "rollback" runs and "commit-2" is dropped.
            status.setRollbackOnly();
        });
        // Outside a transaction: afterCommit runs at once, afterRollback never.
        TransactionSyncUtil.afterCommit(() -> events.add("now"));
        TransactionSyncUtil.afterRollback(() -> events.add("never"));

        // Each callback appears after its own body. The two callbacks that did not match their
        // outcome, and "never", are absent.
        assertEquals(List.of("body-1", "commit", "body-2", "rollback", "now"), events);
    }
}
