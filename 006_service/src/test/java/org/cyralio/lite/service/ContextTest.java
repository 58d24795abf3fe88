/*
 * Exercises the current-authentication helpers of AuthContext, the RequestContext answered outside
 * a request and after binding a job context, and the paging helpers of PageRequest and
 * MoveRequest. Each test that binds an authentication or a request context clears it again at its
 * end, so later tests start from the unbound defaults.
 */
package org.cyralio.lite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.service.auth.Authentication;
import org.cyralio.lite.service.auth.AuthenticationState;
import org.cyralio.lite.service.context.RequestContext;
import org.cyralio.lite.service.context.StandardRequestContext;
import org.cyralio.lite.service.data.request.MoveRequest;
import org.cyralio.lite.service.data.request.PageRequest;
import org.junit.jupiter.api.Test;

class ContextTest {

    @Test
    void authContextMockReturnsPreviousAndRestores() {
        Authentication none = AuthContext.current();
        assertEquals(AuthenticationState.NONE, none.state());
        assertEquals("", AuthContext.currentUserId());
        assertNull(AuthContext.get());

        // mock returns the authentication it replaces, which is null before anything was set.
        assertNull(AuthContext.mock("u1", "tom", "org1"));
        Authentication tom = AuthContext.mock("u2", "ann");
        assertEquals("u1", tom.getUserId());
        // the two-argument mock keeps the organization of the current user
        assertEquals("u2 ann org1 AUTHENTICATED", AuthContext.currentUserId() + " " + AuthContext.currentUsername()
                + " " + AuthContext.currentOrganization() + " " + AuthContext.currentState());
        // The mocked authentication is the one get() returns, and it can also be fetched by its
        // concrete type.
        assertSame(AuthContext.get(), AuthContext.current(AuthContext.DefAuthentication.class));

        // Clearing falls back to the same NONE instance seen at the start, not a new one.
        AuthContext.set(null);
        assertSame(none, AuthContext.current());
        assertEquals("", AuthContext.currentUserId());
    }

    @Test
    void requestContextOutsideARequestIsTheStandardPlaceholder() {
        RequestContext context = RequestContext.current();
        assertInstanceOf(StandardRequestContext.class, context);
        // The placeholder's uri, method and address are all empty strings, since a null among them
        // would print as "null".
        assertEquals("", context.getUri() + context.getMethod() + RequestContext.currentAddressIp());
        // StandardRequestContext has no params, so looking up either name yields null.
        assertNull(context.tryGetParam("token", "Authorization"));

        StandardRequestContext job = new StandardRequestContext(null, "JOB", "/job/clear", "127.0.0.1", "server");
        job.setAttribute("n", 1);
        RequestContext.set(job);
        assertEquals("1 /job/clear", RequestContext.current().getAttribute("n") + " " + RequestContext.currentUri());
        // Setting null removes the attribute instead of storing null.
        job.setAttribute("n", null);
        assertNull(job.getAttribute("n"));
        RequestContext.set(null);
    }

    static class UserQuery extends PageRequest<UserQuery> {
        String name;

        UserQuery setName(String name) {
            this.name = name;
            return this;
        }
    }

    @Test
    void pageAndMoveRequests() {
        // setPage returns the UserQuery subtype through the self-typed generic, so setName can be
        // chained after it.
        UserQuery query = new UserQuery().setPage(2, 20).setName("tom");
        assertEquals("2 20 tom", query.getPageNumber() + " " + query.getPageSize() + " " + query.name);

        MoveRequest move = new MoveRequest();
        assertEquals(0, move.realTargetIndex());
        move.setTargetIndex(5);
        assertEquals(5, move.realTargetIndex());
        move.setPageNumber(3);
        move.setPageSize(20);
        // 45 fits (3 - 1) * 20 + 5; with target -50 the sum is -10, which is asserted as 0, so the
        // result never goes below zero.
        assertEquals(45, move.realTargetIndex());
        move.setTargetIndex(-50);
        assertEquals(0, move.realTargetIndex());
    }
}
