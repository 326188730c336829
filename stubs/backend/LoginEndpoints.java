/*
 * Stand-in for the passport (login) server and the slider risk-check server, which can't be had.
 * It keeps what it is given and answers from what it is sent: the accounts a test registers
 * (register), the nonces it hands out (each good for one signed request), the SMS codes it
 * "sends" (readable through lastSmsCode, as a phone would show them), the SMS keys a verified
 * code yields, the sessions of logged-in accounts (a request whose Cookie holds the session token
 * counts as logged in; anything else is "not logged in"), and the risk-check tokens it issues.
 * Accounts, passwords and mobiles arrive enciphered and requests arrive signed by the app's
 * LoginEncryptUtil: both are undone / checked with the LoginEncryptUtil stand-in's own key.
 * A code login (/mobile/login/validate) names the mobile by a bizKey verifySms issued and carries
 * the code last sent to it; a phone binding (/mobile/bind/phone) binds the mobile a bizKey stands
 * for to the logged-in account, which /mobile/bind/status and /mobile/v1/user/detail report. The
 * captcha service serves the picture of a handed-out captcha at its background path (this
 * stand-in's picture is the text it shows, as "background" encodes it). A third-party page's
 * login (/thirdparty-portal/v1/xm/auth/login, uid and token posted) gets an access token for a
 * kept session whose uid matches; any other token or uid is refused.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import shadows.ShadowLoginEncryptUtil;

public final class LoginEndpoints {

    private static final class Account {
        long uid;
        String mobile;
        String password;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Set<String> nonces = new HashSet<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> smsKeys = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Set<String> riskTokens = new HashSet<>();
    private static final Set<Long> riskyBpIds = new HashSet<>();
    private static final AtomicLong uids = new AtomicLong(1000);

    private LoginEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle("/mobile/nonce", r -> nonce());
        server.handle("/mobile/onekey/nonce", r -> nonce());
        server.handle("/mobile/login/pwd", LoginEndpoints::loginByPassword);
        server.handle("/mobile/login/quick", LoginEndpoints::loginQuick);
        server.handle("/mobile/sms/send", LoginEndpoints::sendSms);
        server.handle("/mobile/sms/verify", LoginEndpoints::verifySms);
        server.handle("/mobile/login/check", LoginEndpoints::checkLogin);
        server.handle("/mobile/pwd/set", LoginEndpoints::setPassword);
        server.handle("/mobile/pwd/update", LoginEndpoints::updatePassword);
        server.handle("/mobile/captcha/get", LoginEndpoints::captcha);
        server.handle("/mobile/captcha/check", LoginEndpoints::checkCaptcha);
        server.handle("/captcha-web/check/slide/get", LoginEndpoints::riskCheck);
        server.handle("/mobile/login/validate", LoginEndpoints::loginValidate);
        server.handle("/mobile/bind/phone", LoginEndpoints::bindPhone);
        server.handle("/mobile/bind/status", LoginEndpoints::bindStatus);
        server.handle("/mobile/v1/user/detail", LoginEndpoints::userDetail);
        server.handle("/xmcaptcha-service", LoginEndpoints::captchaPicture);
        server.handle("/thirdparty-portal/v1/xm/auth/login", LoginEndpoints::thirdPartyLogin);
    }

    /** Registers an account (mobile or account name) with its password; returns its uid. */
    public static synchronized long registerAccount(String account, String password) {
        Account a = new Account();
        a.uid = uids.incrementAndGet();
        a.mobile = account;
        a.password = password;
        accounts.put(account, a);
        return a.uid;
    }

    /** The password an account holds now, or null for an unknown account. */
    public static synchronized String passwordOf(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.password;
    }

    /** The last SMS code sent to a mobile (what the phone would show), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The answer of a picture captcha the stand-in handed out (what its picture shows), or null. */
    public static synchronized String captchaAnswer(String token) {
        return captchas.get(token);
    }

    /** Makes the next risk check for this business id ask for the slider captcha. */
    public static synchronized void requireSlider(long bpId) {
        riskyBpIds.add(bpId);
    }

    private static BackendServer.Response json(JsonObject o) {
        return BackendServer.Response.json(o.toString());
    }

    private static BackendServer.Response fail(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return json(o);
    }

    private static synchronized BackendServer.Response nonce() {
        String nonce = UUID.randomUUID().toString();
        nonces.add(nonce);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("nonce", nonce);
        return json(o);
    }

    /** The posted JSON object's fields (strings), or the query/form parameters. */
    private static Map<String, String> fields(BackendServer.Request r) {
        Map<String, String> out = new HashMap<>();
        String body = r.bodyText();
        if (body != null && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                out.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        return out;
    }

    /** Null when the request carries an issued nonce and a valid signature, else the refusal. */
    private static BackendServer.Response checkSigned(Map<String, String> f) {
        String nonce = f.get("nonce");
        if (nonce == null || !nonces.remove(nonce)) {
            return fail(1002, "nonce无效");
        }
        String expected = ShadowLoginEncryptUtil.sign(ConstantsForLogin.environmentId != 1, f);
        if (!expected.equals(f.get("signature"))) {
            return fail(1003, "签名校验失败");
        }
        String otp = f.get("fdsOtp");
        if (otp != null && !riskTokens.remove(otp)) {
            return fail(1004, "风控校验失败");
        }
        return null;
    }

    private static BackendServer.Response loggedIn(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "0");
        o.addProperty("uid", a.uid);
        o.addProperty("token", token);
        o.addProperty("mobile", a.mobile);
        return json(o);
    }

    private static Account session(BackendServer.Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (Map.Entry<String, Account> e : sessions.entrySet()) {
                if (cookie.contains(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private static synchronized BackendServer.Response loginByPassword(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        String account = ShadowLoginEncryptUtil.decipher(f.get("account"));
        String password = ShadowLoginEncryptUtil.decipher(f.get("password"));
        Account a = account == null ? null : accounts.get(account);
        if (a == null || password == null || !password.equals(a.password)) {
            return fail(20001, "账号或密码错误");
        }
        return loggedIn(a);
    }

    private static synchronized BackendServer.Response sendSms(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        String mobile = ShadowLoginEncryptUtil.decipher(f.get("mobile"));
        if (mobile == null) {
            return fail(1005, "手机号无效");
        }
        smsCodes.put(mobile, String.format("%06d", Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000)));
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "0");
        return json(o);
    }

    private static synchronized BackendServer.Response verifySms(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        String mobile = ShadowLoginEncryptUtil.decipher(f.get("mobile"));
        String code = f.get("code");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return fail(1006, "验证码错误");
        }
        smsCodes.remove(mobile);
        String key = UUID.randomUUID().toString();
        smsKeys.put(key, mobile);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("bizKey", key);
        return json(o);
    }

    private static synchronized BackendServer.Response loginQuick(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        String mobile = ShadowLoginEncryptUtil.decipher(f.get("mobile"));
        String smsKey = f.get("smsKey");
        if (mobile == null || smsKey == null || !mobile.equals(smsKeys.remove(smsKey))) {
            return fail(1007, "验证已失效");
        }
        Account a = accounts.get(mobile);
        if (a == null) {
            a = new Account();
            a.uid = uids.incrementAndGet();
            a.mobile = mobile;
            accounts.put(mobile, a);
        }
        return loggedIn(a);
    }

    private static synchronized BackendServer.Response checkLogin(BackendServer.Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("login", session(r) != null);
        return json(o);
    }

    private static synchronized BackendServer.Response setPassword(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        Account a = session(r);
        if (a == null) {
            return fail(50, "未登录");
        }
        String password = ShadowLoginEncryptUtil.decipher(f.get("password"));
        if (password == null) {
            return fail(1008, "密码无效");
        }
        a.password = password;
        return fail(0, "0");
    }

    private static synchronized BackendServer.Response updatePassword(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        Account a = session(r);
        if (a == null) {
            return fail(50, "未登录");
        }
        String oldPwd = ShadowLoginEncryptUtil.decipher(f.get("oldPwd"));
        String newPwd = ShadowLoginEncryptUtil.decipher(f.get("newPwd"));
        if (oldPwd == null || !oldPwd.equals(a.password) || newPwd == null) {
            return fail(20001, "原密码错误");
        }
        a.password = newPwd;
        return fail(0, "0");
    }

    private static synchronized BackendServer.Response loginValidate(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        String bizKey = f.get("bizKey");
        String mobile = bizKey == null ? null : smsKeys.get(bizKey);
        String code = f.get("smsKey");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return fail(1007, "验证已失效");
        }
        smsKeys.remove(bizKey);
        smsCodes.remove(mobile);
        Account a = accounts.get(mobile);
        if (a == null) {
            return fail(20001, "账号不存在");
        }
        return loggedIn(a);
    }

    private static synchronized BackendServer.Response bindPhone(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        BackendServer.Response refused = checkSigned(f);
        if (refused != null) {
            return refused;
        }
        Account a = session(r);
        if (a == null) {
            return fail(50, "未登录");
        }
        String mobile = ShadowLoginEncryptUtil.decipher(f.get("mobile"));
        String bizKey = f.get("bizKey");
        if (mobile == null || bizKey == null || !mobile.equals(smsKeys.get(bizKey))) {
            return fail(1007, "验证已失效");
        }
        smsKeys.remove(bizKey);
        a.mobile = mobile;
        accounts.put(mobile, a);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "0");
        o.addProperty("uid", a.uid);
        o.addProperty("mobile", mobile);
        return json(o);
    }

    private static synchronized BackendServer.Response bindStatus(BackendServer.Request r) {
        Account a = session(r);
        if (a == null) {
            return fail(50, "未登录");
        }
        JsonObject phone = new JsonObject();
        phone.addProperty("thirdpartyName", "phone");
        phone.addProperty("isBind", a.mobile != null);
        phone.addProperty("thirdpartyNickname", a.mobile);
        com.google.gson.JsonArray statuses = new com.google.gson.JsonArray();
        statuses.add(phone);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.add("bindStatuses", statuses);
        return json(o);
    }

    private static synchronized BackendServer.Response userDetail(BackendServer.Request r) {
        Account a = session(r);
        if (a == null) {
            return fail(50, "未登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", a.uid);
        data.addProperty("mobile", a.mobile);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.add("data", data);
        return json(o);
    }

    private static synchronized BackendServer.Response thirdPartyLogin(BackendServer.Request r) {
        String token = r.param("token");
        Account a = token == null ? null : sessions.get(token);
        if (a == null || !String.valueOf(a.uid).equals(r.param("uid"))) {
            return fail(50, "未登录");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        return json(o);
    }

    private static synchronized BackendServer.Response captchaPicture(BackendServer.Request r) {
        String background = r.path.substring("/xmcaptcha-service".length());
        background = background.startsWith("/") ? background.substring(1) : background;
        for (String answer : captchas.values()) {
            byte[] shown = answer.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            if (java.util.Base64.getEncoder().encodeToString(shown).equals(background)) {
                return new BackendServer.Response(200, "image/x-captcha-text", shown);
            }
        }
        return BackendServer.Response.status(404);
    }

    private static synchronized BackendServer.Response riskCheck(BackendServer.Request r) {
        String bpId = r.param("bpId");
        String sessionId = r.param("sessionId");
        if (bpId == null || sessionId == null) {
            return BackendServer.Response.status(400);
        }
        JsonObject o = new JsonObject();
        if (riskyBpIds.remove(Long.parseLong(bpId))) {
            o.addProperty("needCaptcha", "true");
            o.addProperty("h5CaptchaUrl", "http://" + r.header("Host") + "/captcha-web/slide/page");
        } else {
            String token = UUID.randomUUID().toString();
            riskTokens.add(token);
            o.addProperty("needCaptcha", "false");
            o.addProperty("token", token);
        }
        return json(o);
    }

    private static synchronized BackendServer.Response captcha(BackendServer.Request r) {
        String token = UUID.randomUUID().toString();
        String answer = Long.toString(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000));
        captchas.put(token, answer);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("token", token);
        o.addProperty("captchaType", "1");
        o.addProperty("background", java.util.Base64.getEncoder().encodeToString(answer.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return json(o);
    }

    private static synchronized BackendServer.Response checkCaptcha(BackendServer.Request r) {
        String token = r.param("token");
        String answer = token == null ? null : captchas.remove(token);
        if (answer == null || !answer.equals(r.param("checkCode"))) {
            return fail(1009, "验证码错误");
        }
        return fail(0, "0");
    }
}
