/*
 * User endpoints that read the current user from AuthContext and show the auth annotations at
 * work. /hello skips authentication, /me carries a property authority, and /admin carries a
 * resource authority. The remaining methods echo a validated body, always fail, or compute a
 * percentage.
 */
package org.cyralio.lite.example.web;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.cyralio.lite.common.data.Ternary;
import org.cyralio.lite.service.annotation.AuthResource;
import org.cyralio.lite.service.annotation.AuthenticationIgnored;
import org.cyralio.lite.service.annotation.AuthenticationRequired;
import org.cyralio.lite.service.annotation.RestModel;
import org.cyralio.lite.service.auth.AuthContext;
import org.cyralio.lite.util.ErrUtil;

/**
 * 用户接口: results are wrapped as Resp (RestModel), and every call needs a logged-in user
 * unless marked AuthenticationIgnored.
 */
@RestController
@RequestMapping("/user")
@RestModel(module = "user")
@AuthenticationRequired
public class UserController {

    @GetMapping("/hello")
    @AuthenticationIgnored
    public String hello() {
        return "hello " + AuthContext.currentUsername();
    }

    @GetMapping("/name")
    public String name() {
        return AuthContext.currentUsername();
    }

    /**
     * The phone is shown to users holding the "phone" property authority only.
     */
    @GetMapping("/me")
    @AuthResource(value = "user:me", required = Ternary.FALSE, propertyAuthorities = "phone")
    public UserDto me() {
        // Under ExampleAuthenticateService, users other than admin get phone set to null. The
        // email is the user id plus "@example.org".
        return new UserDto(AuthContext.currentUsername(), AuthContext.currentUserId() + "@example.org", "13800000000");
    }

    @GetMapping("/admin")
    @AuthResource("user:admin")
    public String admin() {
        // ExampleAuthenticateService's resource check lets only admin reach this.
        return "admin of " + AuthContext.currentOrganization();
    }

    @PostMapping("/logout")
    public void logout() {
    }

    @PostMapping
    public UserDto add(@Valid @RequestBody UserDto user) {
        return user;
    }

    @GetMapping("/find")
    public UserDto find(@RequestParam String name) {
        // Every call fails with the not-found message that carries the requested name.
        throw ErrUtil.failure("用户不存在:" + name);
    }

    @GetMapping("/ratio")
    public int ratio(@RequestParam int done, @RequestParam int total) {
        // Integer division truncates, so done=1 and total=3 give 33. A total of 0 throws
        // ArithmeticException.
        return done * 100 / total;
    }
}
