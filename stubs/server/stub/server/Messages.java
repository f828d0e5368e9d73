/*
 * Stand-in for the app's backend, written for this build (see BackendStub): messages: system notices, my messages
 * (comments on my posts and replies to my comments), the assistant's notices, the customer-service chat and its read marks.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Messages extends Part {
    Messages(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            // messages
            case "user/v3/get/msg/system/list": {
                if (me == null) return fail("-1", "请先登录");
                stub.tips(me).put("systemCount", "0");
                return with(ok(), "result", map("data", stub.page(new ArrayList<Object>(list(stub.systemMsgs, me)), q)));
            }
            case "user/v3/get/msg/atme/list": {
                if (me == null) return fail("-1", "请先登录");
                if (num(q, "time") == 0) stub.tips(me).put("atMeCount", "0");
                return with(ok(), "result", map("data", stub.page(atMe(me), q)));
            }
            case "sec/v1/get/list":
                return with(ok(), "result", map("data", stub.page(new ArrayList<Object>(stub.secMsgs), q)));
            case "user/v3/get/my/sxmsg/setting":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", map("intervalRequestTime", 5, "sxState", 1, "sxBanWordExpireTimeDesc", "",
                        "noLoginSendCount", 0, "tipDesc", "", "videoMaxSize", 20));
            case "user/v3/get/my/sxmsg/list": {
                if (me == null) return fail("-1", "请先登录");
                // newest first; type "2" pages back from time, otherwise what came after time
                boolean older = "2".equals(str(q, "type", "1"));
                long time = num(q, "time"), readTime = 0;
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> m : list(stub.privateMsgs, me)) {
                    long t = (Long) m.get("time");
                    // an administrator has read what came before his last answer
                    if (readTime == 0 && Integer.valueOf(1).equals(m.get("selfSend"))) readTime = t;
                    if ((older ? time == 0 || t < time : t > time) && data.size() < PAGE) data.add(m);
                }
                return with(ok(), "result", map("readTime", readTime, "data", data));
            }
            case "user/v3/set/sx/readed":
                if (me == null) return fail("-1", "请先登录");
                stub.tips(me).put("sxSysCount", "0");
                return ok();
            default:
                return null;
        }
    }

    @Override
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        switch (path) {
            case "form/v3/fasong/sixin": {
                String content = str(q, "content", "").trim();
                if (content.isEmpty() && imgs.isEmpty()) return fail("0", "消息不能为空");
                List<Object> attach = new ArrayList<>();
                for (Object i : imgs) attach.add(map("attachUrl", ((Map<?, ?>) i).get("ossMd5Url"), "attachEtag", "", "attachType", "1"));
                Map<String, Object> m = map("id", "m" + (++stub.seq), "content", content, "selfSend", 0, "time", now(),
                        "msgUrl", "", "attachList", attach);
                list(stub.privateMsgs, me).add(0, m);
                return with(ok(), "result", m);
            }
            default:
                return null;
        }
    }

    /** The assistant tells everyone of each new draw. */
    @Override
    void drawn(Map<String, Object> draw) {
        stub.secMsgs.add(0, map("id", "s" + (++stub.seq), "title", "第" + draw.get("countryIssue") + "期开奖",
                "content", "开奖号码 " + draw.get("num"), "time", String.valueOf(draw.get("time"))));
    }

    /** Comments on my posts and replies to my comments by others, newest first. */
    private List<Object> atMe(String me) {
        List<Object> out = new ArrayList<>();
        for (int i = stub.comments.size() - 1; i >= 0; i--) {
            Map<String, Object> c = stub.comments.get(i);
            if (me.equals(c.get("upk"))) continue;
            String title = null;
            for (Map<String, Object> at : stub.comments) {
                if (at.get("cid").equals(c.get("atCid")) && me.equals(at.get("upk"))) title = " 回复了你的评论";
            }
            for (Map<String, Object> p : stub.posts) {
                if (title == null && p.get("rid").equals(c.get("rid")) && me.equals(p.get("upk"))) title = " 评论了你的帖子";
            }
            if (title != null) {
                out.add(map("id", c.get("cid"), "title", stub.users.get(c.get("upk")).get("name") + title,
                        "content", c.get("comment"), "time", String.valueOf(c.get("time"))));
            }
        }
        return out;
    }
}
