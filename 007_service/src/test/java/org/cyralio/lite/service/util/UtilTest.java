/*
 * Unit tests for the password digests, sort-number moves, validation helpers and URI joining, run
 * without a Spring context. The digest test recomputes the HMAC-SHA256 and MD5 forms on its own
 * with the JDK Mac and Spring's DigestUtils. The sort tests drive SortNumUtil.MoveCommand through
 * callbacks over an in-memory map, then check the resulting order, the sort numbers and every
 * batch-shift call. Validation uses an annotated nested Form, and the URI test uses a nested
 * annotated controller.
 */
package org.cyralio.lite.service.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.service.data.SortObj;
import org.cyralio.lite.service.data.request.MoveRequest;
import org.junit.jupiter.api.Test;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

class UtilTest {

    @Test
    void passwordDigestBuildsAndValidatesEachForm() throws Exception {
        PasswordDigest digest = new PasswordDigest("k1");
        String stored = digest.buildPassword("secret");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String hmac = HexFormat.of().formatHex(mac.doFinal("secret".getBytes(StandardCharsets.UTF_8)));
        // HexFormat gives lowercase hex, so the check ignores case rather than assuming the case
        // of the stored digest.
        assertTrue(stored.equalsIgnoreCase("$HSHA256$:" + hmac), stored);
        assertTrue(digest.validPassword(stored, "secret"));
        assertFalse(digest.validPassword(stored, "Secret"));
        // The same password under another key must fail, which shows the key is part of the
        // digest.
        assertFalse(new PasswordDigest("k2").validPassword(stored, "secret"));

        String md5 = PasswordDigest.buildMd5Digest("k1", "secret");
        // The MD5 form hashes the key followed by the password: "k1" and "secret" give the input
        // "k1secret".
        assertTrue(md5.equalsIgnoreCase("$MD5$:" + DigestUtils.md5DigestAsHex("k1secret".getBytes(StandardCharsets.UTF_8))), md5);
        assertTrue(digest.validPassword(md5, "secret"));
        assertFalse(digest.validPassword(md5, "other"));

        assertTrue(digest.validPassword("plain", "plain"));
        // An empty stored value never matches, not even an empty password, although "plain"
        // matches "plain" as plain text.
        assertFalse(digest.validPassword("", ""));
        assertTrue(PasswordDigest.isPlainText("plain"));
        assertFalse(PasswordDigest.isPlainText(stored) || PasswordDigest.isPlainText(md5));
        // An empty password gives an empty string, not a prefixed HMAC of empty input.
        assertEquals("", PasswordDigest.buildHMacShaDigest("k1", ""));
    }

    /**
     * The three callbacks over an in-memory table sorted by sort number, ascending or descending.
     */
    private static SortNumUtil.MoveCommand over(Map<String, Long> table, List<String> batchCalls, boolean asc) {
        // The query callback pages the table in the command's direction by offset and limit. The
        // updater writes one sort number and reports whether the id already existed. The batch
        // updater records its arguments.
        return SortNumUtil.moveCommand(asc)
                .setSortObjQuery((offset, limit) -> table.entrySet().stream()
                        .sorted(asc ? Map.Entry.comparingByValue() : Map.Entry.<String, Long>comparingByValue().reversed())
                        .skip(offset).limit(limit).map(e -> SortNumUtil.of(e.getKey(), e.getValue())).toList())
                .setSortObjUpdater((id, sort) -> table.put(id, sort) != null)
                .setBatchMoveUpdater((delta, min, max) -> {
                    batchCalls.add(delta + " " + min + " " + max);
                    // The bounds are exclusive: with min 1 and max 4, only the sort numbers 2 and
                    // 3 shift.
                    table.replaceAll((id, sort) -> sort > min && sort < max ? sort + delta : sort);
                });
    }

    private static String order(Map<String, Long> table) {
        // Keys joined in ascending sort-number order, e.g. A=100, B=200 gives "AB".
        return table.entrySet().stream().sorted(Map.Entry.comparingByValue()).map(Map.Entry::getKey).collect(Collectors.joining());
    }

    @Test
    void sortNumUtilMovesThroughTheCallbacks() {
        long first = SortNumUtil.nextSortNum();
        assertTrue(first > 0 && SortNumUtil.nextSortNum() >= first);

        List<String> batchCalls = new ArrayList<>();
        Map<String, Long> table = new TreeMap<>(Map.of("A", 100L, "B", 200L, "C", 300L, "D", 400L, "E", 500L));
        SortNumUtil.MoveCommand command = over(table, batchCalls, true);
        // E goes to index 0, taking a number below A's 100.
        assertTrue(command.move("E", 500, 0));
        assertEquals("EABCD", order(table));
        // into the gap after the target
        assertTrue(command.move("E", 99, 2));
        // E, now first at indices E0 A1 B2 C3 D4, moves to index 2 and lands after B, in the free
        // range between 200 and 300.
        assertEquals("ABECD", order(table));
        // top item moved onto itself
        assertFalse(command.move(SortNumUtil.of("A", 100), 0));

        // no gap left: the items in between shift by one (bounds exclusive)
        Map<String, Long> tight = new TreeMap<>(Map.of("A", 1L, "B", 2L, "C", 3L, "D", 4L));
        MoveRequest request = new MoveRequest();
        request.setTargetIndex(2);
        // The target index 2 is C=3, and the next item is D=4, so there is no free number. The
        // items strictly between 1 and 4 (B, C) shift by -1, and A takes 3.
        assertTrue(over(tight, batchCalls, true).move("A", 1, request));
        assertEquals("BCAD", order(tight));
        assertEquals(List.of("-1 1 4"), batchCalls);
        assertEquals("{A=3, B=1, C=2, D=4}", tight.toString());

        // descending, no gap next to the target: the items in between shift by one, no sort number is shared
        batchCalls.clear();
        Map<String, Long> desc = new TreeMap<>(Map.of("A", 10L, "B", 30L, "C", 31L, "D", 40L, "E", 50L));
        SortNumUtil.MoveCommand descCommand = over(desc, batchCalls, false);
        // an earlier item forward: target and after differ by one
        assertTrue(descCommand.move("E", 50, 2));
        assertEquals("{A=10, B=30, C=32, D=41, E=31}", desc.toString());
        // a later item back: before and target differ by one
        assertTrue(descCommand.move("A", 10, 2));
        assertEquals("{A=31, B=29, C=32, D=41, E=30}", desc.toString());
        assertEquals(List.of("1 30 50", "-1 10 32"), batchCalls);
    }

    static class Form {
        @NotBlank
        String name;
        @NotNull
        Integer age = 1;
    }

    @Test
    void validateUtilReportsTheFieldAndChecksRequirements() {
        ServiceError error = assertThrows(ServiceError.class, () -> ValidateUtil.validData(new Form()));
        // The message starts with the failing field's name and a colon.
        assertTrue(error.getMessage().startsWith("name: "), error.getMessage());
        Form form = new Form();
        form.name = "tom";
        assertDoesNotThrow(() -> ValidateUtil.validData(form));

        // A null here gives NullPointerException, not ServiceError.
        assertThrows(NullPointerException.class, () -> ValidateUtil.requireNonNull(null, "id"));
        assertEquals("不允许空值", assertThrows(ServiceError.class, () -> ValidateUtil.requireNotEmpty(List.of())).getMessage());
        assertDoesNotThrow(() -> ValidateUtil.require(1, 1));
        // The first argument is the error message, and 1 and 2 differ, so the call throws with
        // "wrong".
        assertEquals("wrong", assertThrows(ServiceError.class, () -> ValidateUtil.require("wrong", 1, 2)).getMessage());
        assertDoesNotThrow(() -> ValidateUtil.requireAny(2, 1, 2));
        // requireAny accepts the allowed values either as varargs or as a collection.
        assertThrows(ServiceError.class, () -> ValidateUtil.requireAny(3, List.of(1, 2)));
    }

    @RequestMapping("/user")
    static class UserController {
        @GetMapping("get")
        void get() {
        }

        /**
         * With no path on the method, the URI is the class path alone, as the second assertion
         * checks.
         */
        @RequestMapping
        void root() {
        }
    }

    @Test
    void serviceUriUtilJoinsClassAndMethodPaths() throws Exception {
        // The method path "get" has no leading slash, yet it is joined to "/user" with one.
        assertEquals("/user/get", ServiceUriUtil.getUriPath(UserController.class, UserController.class.getDeclaredMethod("get")));
        assertEquals("/user", ServiceUriUtil.getUriPath(UserController.class, UserController.class.getDeclaredMethod("root")));
    }
}
