/*
 * Stand-in for the app's backend, written for this build (see BackendStub): accounts and settings: SMS codes, registration and logins, passwords, the profile and logout.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts extends Part {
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
                String code = String.format("%04d", stub.random.nextInt(10000));
                stub.smsCodes.put(phone, code);
                log("SMS code for " + phone + ": " + code);
                return with(ok(), "rspMsg", "验证码已发送");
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
            case "user/v3/first/update/uname":
            case "user/v1/revise/nickname":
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

    private boolean checkSms(String phone, String code) {
        String issued = stub.smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) return false;
        stub.smsCodes.remove(phone);
        return true;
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
