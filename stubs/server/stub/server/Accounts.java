/*
 * Stand-in for the app's backend, written for this build (see BackendStub): accounts and settings: SMS codes, registration and logins, passwords, the profile and logout, account deletion and push settings.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Accounts extends Part {
    /** An SMS code stays valid this long: the forgotten-password flow checks it twice (code login, then reset). */
    static final long SMS_LIFETIME = 10 * 60 * 1000L;
    private static final String[] PUSH_KEYS = {"newPost", "newComment", "newAtte", "useSound", "advertise", "postAntiCopy"};
    private final Map<String, Long> issued = new HashMap<>();   // phone -> time its code was sent

    Accounts(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            // accounts
            case "user/v3/get/user/login/sms":
            case "user/v1/get/sms/user/new":
            case "user/v1/get/sms/user/old": {
                String phone = str(q, "phone", "");
                if (!phone.matches("1\\d{10}")) return fail("0", "手机号码格式不正确");
                if (path.endsWith("old") && !stub.phones.containsKey(phone)) return fail("0", "该手机号未注册");
                if (path.endsWith("new") && stub.phones.containsKey(phone)) return fail("0", "该手机号已注册");
                return sendSms(phone);
            }
            case "user/v4/do/validsms/login": {
                String phone = str(q, "phone", "");
                if (!checkSms(phone, str(q, "sms", ""))) return fail("0", "验证码错误");
                boolean fresh = !stub.phones.containsKey(phone);
                Map<String, Object> u = fresh ? newUser(phone) : stub.users.get(stub.phones.get(phone));
                // "1": the account still needs its nickname (ActFinishRegister); "0": complete.
                String exists = str(u, "name", "").isEmpty() ? "1" : "0";
                return with(ok(), "result", map("exists", exists, "userinfo", stub.login(u)));
            }
            case "user/v1/login/tel": {
                Map<String, Object> u = stub.users.get(stub.phones.get(str(q, "phone", "")));
                if (u == null || str(u, "pwd", "").isEmpty() || !u.get("pwd").equals(q.get("pwd"))) {
                    return fail("0", "手机号或密码错误");
                }
                return with(ok(), "result", stub.login(u));
            }
            case "user/v1/reset/pwd/sms": {
                String phone = str(q, "phone", "");
                Map<String, Object> u = stub.users.get(stub.phones.get(phone));
                if (u == null) return fail("0", "该手机号未注册");
                if (!checkSms(phone, str(q, "sms", ""))) return fail("0", "验证码错误");
                u.put("pwd", str(q, "pwd", ""));
                return with(with(ok(), "rspMsg", "密码已设置"), "result", stub.login(u));
            }
            case "user/v1/revise/nickname": {
                if (me == null) return fail("-1", "请先登录");
                String name = str(q, "newName", "");
                if (name.isEmpty() || name.matches(".*[\\s\u3000].*") || name.length() < 2 || name.length() > 6) return fail("0", "昵称须为2到6个字，不含空格");
                if (name.matches("\\d+")) return fail("0", "昵称不能全为数字");
                stub.users.get(me).put("name", name);
                return with(ok(), "result", stub.self(stub.users.get(me), str(q, "token", "")));
            }
            case "user/v1/update/contact": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                if (q.containsKey("email") && !str(q, "email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("0", "邮箱格式不正确");
                if (q.containsKey("qq") && !str(q, "qq", "").matches("[1-9]\\d{4,10}")) return fail("0", "QQ号码格式不正确");
                for (String k : new String[] {"email", "qq", "weixin"}) if (q.containsKey(k)) u.put(k, str(q, k, ""));
                return with(ok(), "result", stub.self(u, str(q, "token", "")));
            }
            case "user/v3/first/update/uname":
            case "user/v1/update/info": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                String name = str(q, "nickName", str(q, "nickname", str(q, "name", ""))).trim();
                if (!name.isEmpty()) u.put("name", name);
                if (q.containsKey("sex")) u.put("sex", str(q, "sex", "1"));
                return with(ok(), "result", stub.self(u, str(q, "token", "")));
            }
            case "user/v1/get/user/info":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", stub.self(stub.users.get(me), str(q, "token", "")));
            case "user/v2/get/user/info/public": {
                Map<String, Object> u = stub.users.get(str(q, "toUpk", str(q, "viewUpk", "")));
                return u == null ? fail("0", "用户不存在") : with(ok(), "result", stub.user(u, me));
            }
            case "user/v2/search": {   // the community's user search and the gift receivers of the money screens
                String keyword = str(q, "keyword", "").trim();
                if (keyword.isEmpty()) return fail("0", "请输入搜索内容");
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> u : stub.users.values()) {
                    if (str(u, "name", "").contains(keyword) || keyword.equals(u.get("phone"))) data.add(map("userinfo", stub.user(u, me)));
                }
                return with(ok(), "result", map("data", stub.page(data, q)));
            }
            case "user/v3/send/zhuxiao/sms": {   // account deletion: a code for the user's own phone
                if (me == null) return fail("-1", "请先登录");
                if (!str(q, "phone", "").equals(stub.users.get(me).get("phone"))) return fail("0", "手机号与账号不符");
                return sendSms(str(q, "phone", ""));
            }
            case "user/v3/tijiao/zhuxiao/shenqing": {
                if (me == null) return fail("-1", "请先登录");
                String phone = (String) stub.users.get(me).get("phone");
                if (!str(q, "phone", "").equals(phone) || !checkSms(phone, str(q, "code", ""))) return fail("0", "验证码错误");
                // The account is gone: its phone registers anew and none of its sessions is valid.
                stub.phones.remove(phone);
                stub.smsCodes.remove(phone);
                stub.tokens.values().removeIf(me::equals);
                return with(ok(), "rspMsg", "注销申请已提交");
            }
            case "user/v2/get/user/config/all":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", push(stub.users.get(me)));
            case "user/v2/set/user/config/tuisong": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                if ("0".equals(q.get("advertise")) && !"1".equals(u.get("isVIP"))) return fail("0", "免广告仅限VIP");
                for (String k : PUSH_KEYS) if (q.containsKey(k)) push(u).put(k, "0".equals(str(q, k, "")) ? "0" : "1");
                return ok();
            }
            case "user/v1/logout":
                stub.tokens.remove(str(q, "token", ""));
                return ok();
            default:
                return null;
        }
    }

    @Override
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        switch (path) {
            case "form/v1/set/avatar": {
                if (imgs.isEmpty()) return fail("0", "请选择头像");
                Map<String, Object> img = (Map<String, Object>) imgs.get(0);
                stub.users.get(me).put("ossHead", map("url", img.get("ossMd5Url"), "etag", ""));
                stub.users.get(me).put("ossThumb", map("url", img.get("ossThumbUrl"), "etag", ""));
                return with(ok(), "result", stub.self(stub.users.get(me), str(q, "token", "")));
            }
            default:
                return null;
        }
    }

    /**
     * Unlike a real SMS service, this sends no message. The random code from 0 to 9999 is
     * zero-padded to four digits (42 gives "0042") and only written to the log, so a tester reads
     * it there. A new code replaces the phone's earlier one and restarts its lifetime.
     */
    private Object sendSms(String phone) {
        String code = String.format("%04d", stub.random.nextInt(10000));
        stub.smsCodes.put(phone, code);
        issued.put(phone, now());
        log("SMS code for " + phone + ": " + code);
        return with(ok(), "rspMsg", "验证码已发送");
    }

    /** A code is good for its lifetime, however often it is checked. */
    private boolean checkSms(String phone, String code) {
        String sent = stub.smsCodes.get(phone);
        return sent != null && sent.equals(code) && now() - issued.get(phone) <= SMS_LIFETIME;
    }

    /** The user's push settings, every one on until he turns it off. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> push(Map<String, Object> u) {
        if (u.get("push") == null) {
            Map<String, Object> p = map();
            for (String k : PUSH_KEYS) p.put(k, "1");
            u.put("push", p);
        }
        return (Map<String, Object>) u.get("push");
    }

    private Map<String, Object> newUser(String phone) {
        String upk = String.valueOf(++stub.seq);
        Map<String, Object> u = map("upk", upk, "phone", phone, "name", "", "sex", "1", "pwd", "", "egg", 0L,
                "isVIP", "0", "vipExpireTime", "0", "post", 0L, "created", now());
        stub.users.put(upk, u);
        stub.phones.put(phone, upk);
        stub.notice(upk, "欢迎", "欢迎加入排列五彩友圈");
        return u;
    }
}
