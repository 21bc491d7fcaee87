package com.meta.stubs;

import static com.meta.stubs.BackendStub.string;

import com.google.gson.JsonObject;
import com.meta.stubs.BackendStub.Failure;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in server, which is outside this project: adds the account calls (send
 * code, verify the bound phone, bind a phone, sign in) to a BackendStub. It keeps its own accounts,
 * by token, and the codes it has sent; it texts no one, so a test reads a sent code here as the
 * player would read the SMS. A code is good once, for its type and phone.
 */
public class AccountService {
    private static class Account {
        final String id;
        final String appId;
        String phone;
        boolean phoneVerified;

        Account(String id, String appId, String phone) {
            this.id = id;
            this.appId = appId;
            this.phone = phone;
        }
    }

    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static AccountService install(BackendStub backend) {
        AccountService service = new AccountService();
        backend.route("account/sendCode", service::sendCode);
        backend.route("account/verifyPhone", service::verifyPhone);
        backend.route("account/bindPhone", service::bindPhone);
        backend.route("account/login", service::login);
        return service;
    }

    /** An account of the app with that phone bound (or none); returns a token signed in to it. */
    public String addAccount(String accountId, String appId, String phone) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, new Account(accountId, appId, phone));
        return token;
    }

    /** The code last sent to the phone for that type and not used yet, or null. */
    public String sentCode(String type, String phone) {
        return codes.get(type + ":" + phone);
    }

    private Object sendCode(JsonObject body) throws Failure {
        String phone = string(body, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Failure(400, "手机号格式错误");
        }
        codes.put(string(body, "type") + ":" + phone, String.format("%06d", random.nextInt(1_000_000)));
        return true;
    }

    private void useCode(String type, JsonObject body) throws Failure {
        String key = type + ":" + string(body, "phone");
        String code = codes.get(key);
        if (code == null || !code.equals(string(body, "code"))) {
            throw new Failure(400, "验证码错误");
        }
        codes.remove(key);
    }

    private Account signedIn(JsonObject body) throws Failure {
        Account account = byToken.get(String.valueOf(string(body, "token")));
        if (account == null) {
            throw new Failure(401, "请先登录");
        }
        return account;
    }

    private Object verifyPhone(JsonObject body) throws Failure {
        Account account = signedIn(body);
        if (!string(body, "phone").equals(account.phone)) {
            throw new Failure(400, "不是已绑定的手机号");
        }
        useCode("LOGIN", body);
        account.phoneVerified = true;
        return result(account, null);
    }

    /** An account that has a phone must have verified it first; a phone binds to one account. */
    private Object bindPhone(JsonObject body) throws Failure {
        Account account = signedIn(body);
        String phone = string(body, "phone");
        if (account.phone != null && !account.phoneVerified) {
            throw new Failure(403, "请先验证已绑定的手机号");
        }
        useCode("BIND_PHONE", body);
        for (Account other : byToken.values()) {
            if (other != account && other.appId.equals(account.appId) && phone.equals(other.phone)) {
                throw new Failure(409, "该手机号已绑定其他账号");
            }
        }
        account.phone = phone;
        account.phoneVerified = false;
        return result(account, null);
    }

    /** Signs in to the app's account with that phone, made on first sign-in, with a new token. */
    private Object login(JsonObject body) throws Failure {
        useCode("LOGIN", body);
        String appId = string(body, "appId");
        String phone = string(body, "phone");
        Account account = null;
        for (Account known : byToken.values()) {
            if (known.appId.equals(appId) && phone.equals(known.phone)) {
                account = known;
            }
        }
        if (account == null) {
            account = new Account("acc-" + UUID.randomUUID(), appId, phone);
        }
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);
        return result(account, token);
    }

    private static JsonObject result(Account account, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("accountId", account.id);
        info.addProperty("appId", account.appId);
        info.addProperty("phone", account.phone);
        JsonObject result = new JsonObject();
        result.add("accountInfo", info);
        if (token != null) {
            result.addProperty("token", token);
            JsonObject extra = new JsonObject();
            extra.addProperty("loginType", "phone");
            result.add("extra", extra);
        }
        return result;
    }
}
