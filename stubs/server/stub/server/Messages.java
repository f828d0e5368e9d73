/*
 * Stand-in for the app's backend, written for this build (see BackendStub): messages: system notices, the customer-service chat and its read marks.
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
                return with(ok(), "result", map("data", list(stub.systemMsgs, me)));
            }
            case "user/v3/get/my/sxmsg/list": {
                if (me == null) return fail("-1", "请先登录");
                long after = num(q, "time");
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> m : list(stub.privateMsgs, me)) if ((Long) m.get("time") > after) data.add(m);
                return with(ok(), "result", map("readTime", now(), "data", data));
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
                Map<String, Object> m = map("id", "m" + (++stub.seq), "content", content, "selfSend", 1, "time", now(),
                        "msgUrl", "", "attachList", attach);
                list(stub.privateMsgs, me).add(m);
                return with(ok(), "result", m);
            }
            default:
                return null;
        }
    }
}
