/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the community paths: posts and their lists, comments, ratings, favourites, follows, buying a post and the leaderboard.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Community extends Part {
    private static final String[] TYPE_NAMES = {"头尾", "中肚", "ABXX", "AXCX", "XBXD", "XXCD", "ABCX", "ABXD",
            "AXCD", "XBCD", "ABCD", "二字现", "三字现", "定头", "定百", "定十", "定尾", "杀头", "杀百", "杀十", "杀尾",
            "头尾合", "中肚合", "稳码", "死数"};

    Community(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            // community
            case "circle/v3/get/toutiao/issue/info":
            case "circle/v2/check/other/content":
            case "circle/v3/get/item/post/check":
                return with(ok(), "result", issueInfo(q, me));
            case "circle/v3/get/toutiao/issue/list":
            case "circle/v2/get/other/content/list":
            case "circle/v3/get/item/post/list":
            case "circle/v3/query/filter/list":
            case "circle/v3/huode/myatt/post/list":
                return postList(path, q, me);
            case "circle/v3/get/post/item": {
                Map<String, Object> p = post(str(q, "rid", ""));
                return p == null ? fail("0", "帖子不存在") : with(ok(), "result", entry(p, me));
            }
            case "circle/v2/set/post/evaluate/count": {
                Map<String, Object> p = post(str(q, "rid", ""));
                if (me == null) return fail("-1", "请先登录");
                if (p == null) return fail("0", "帖子不存在");
                if (!stub.evaluated.add(me + ":" + p.get("rid"))) return fail("0", "您已评价过");
                String key = "1".equals(str(q, "actionType", "1")) ? "goodTimes" : "badTimes";
                p.put(key, (Long) p.get(key) + 1);
                return ok();
            }
            case "circle/v2/get/post/comment/list": {
                String rid = str(q, "rid", "");
                long after = num(q, "time");
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> c : stub.comments) {
                    if (rid.equals(c.get("rid")) && (Long) c.get("time") > after && data.size() < PAGE) data.add(comment(c));
                }
                return with(ok(), "data", data);
            }
            case "circle/v2/set/post/comment": {
                Map<String, Object> p = post(str(q, "rid", ""));
                if (me == null) return fail("-1", "请先登录");
                if (p == null) return fail("0", "帖子不存在");
                String text = str(q, "comment", "").trim();
                if (text.isEmpty()) return fail("0", "评论内容不能为空");
                long floor = 1;
                for (Map<String, Object> c : stub.comments) if (p.get("rid").equals(c.get("rid"))) floor++;
                stub.comments.add(map("cid", "c" + (++stub.seq), "rid", p.get("rid"), "upk", me, "comment", text, "floor", floor,
                        "time", now(), "atCid", str(q, "atCid", ""), "goodtimes", 0L));
                p.put("commentTimes", (Long) p.get("commentTimes") + 1);
                if (!me.equals(p.get("upk"))) stub.bump(str(p, "upk", ""), "atMeCount");
                return ok();
            }
            case "circle/v2/set/post/comment/zan": {
                for (Map<String, Object> c : stub.comments) {
                    if (c.get("cid").equals(q.get("cid"))) {
                        if (me == null) return fail("-1", "请先登录");
                        if (!stub.evaluated.add(me + ":" + c.get("cid"))) return fail("0", "您已赞过");
                        c.put("goodtimes", (Long) c.get("goodtimes") + 1);
                        return ok();
                    }
                }
                return fail("0", "评论不存在");
            }
            case "circle/v2/change/post/favorite/status": {
                if (me == null) return fail("-1", "请先登录");
                String key = me + ":" + str(q, "rid", "");
                if ("1".equals(str(q, "status", "1")) && post(str(q, "rid", "")) != null) stub.favourites.add(key);
                else stub.favourites.remove(key);
                return ok();
            }
            case "circle/v2/get/favorite/post/list": {
                if (me == null) return fail("-1", "请先登录");
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> p : stub.posts) {
                    if (stub.favourites.contains(me + ":" + p.get("rid"))) data.add(postInfo(p, me));
                }
                return with(ok(), "result", map("data", stub.page(data, q)));
            }
            case "circle/v3/buy/post":
            case "circle/v3/buy/post/pic":
                return buyPost(q, me);
            // leaderboard: the groups are the prediction types; rankings come from track records
            // over past issues, and a fresh server has none.
            case "circle/v2/get/dashi/summary": {
                List<Object> groups = new ArrayList<>();
                groups.add(map("type", "-1", "typeDesc", "综合"));
                for (int i = 0; i < TYPE_NAMES.length; i++) groups.add(map("type", String.valueOf(i + 1), "typeDesc", TYPE_NAMES[i]));
                return with(ok(), "result", map("data", groups));
            }
            case "circle/v3/get/dashi/list":
            case "circle/v3/get/type/remen/dashi/list":
            case "circle/v3/get/lianhong/niupi/list":
            case "circle/v3/get/type/lianhong/list":
            case "circle/v3/get/newjin/dashi/list":
            case "circle/v3/get/bang/count/rank":
                return with(ok(), "result", map("data", new ArrayList<>(), "busyDesc", ""));
            case "circle/v3/get/bang/time":
                return with(ok(), "result", map("plwTime", stub.draws.isEmpty() ? "0" : String.valueOf(stub.draws.get(stub.draws.size() - 1).get("time"))));
            // follows
            case "user/v2/modify/atts": {
                if (me == null) return fail("-1", "请先登录");
                String other = str(q, "toUpk", "");
                if (!stub.users.containsKey(other) || other.equals(me)) return fail("0", "不能关注该用户");
                if ("0".equals(str(q, "actionType", "1"))) {
                    stub.follows.remove(me + ">" + other);
                } else if (stub.follows.add(me + ">" + other)) {
                    stub.notice(other, "新的关注", stub.users.get(me).get("name") + " 关注了你");
                }
                return ok();
            }
            case "user/v2/get/atts/list":
            case "user/v2/get/fans/list": {
                if (me == null) return fail("-1", "请先登录");
                boolean atts = path.contains("atts");
                List<Object> data = new ArrayList<>();
                for (String f : stub.follows) {
                    String[] ab = f.split(">");
                    if (ab[atts ? 0 : 1].equals(me)) data.add(map("userinfo", stub.user(stub.users.get(ab[atts ? 1 : 0]), me)));
                }
                return with(ok(), "result", map("data", stub.page(data, q)));
            }
            default:
                return null;
        }
    }

    @Override
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        switch (path) {
            case "form/v2/post": {
                String content = str(q, "content", "").trim();
                if (content.isEmpty() && imgs.isEmpty()) return fail("0", "内容不能为空");
                Map<String, Object> next = stub.nextIssue();
                long price = num(q, "needPay");
                Map<String, Object> p = map("rid", "p" + (++stub.seq), "upk", me, "issue", next.get("issue"),
                        "countryIssue", next.get("countryIssue"), "tag", str(q, "tag", "1"), "subTag", str(q, "subTag", ""),
                        "content", content, "extContent", str(q, "extContent", ""), "dataJson", str(q, "dataJson", "[]"),
                        "price", Math.max(price, 0), "imgs", imgs, "time", now(), "goodTimes", 0L, "badTimes", 0L,
                        "commentTimes", 0L);
                stub.posts.add(0, p);
                Map<String, Object> u = stub.users.get(me);
                u.put("post", (Long) u.get("post") + 1);
                return with(ok(), "rspMsg", "发表成功");
            }
            default:
                return null;
        }
    }

    // ---- helpers: posts ----

    private Map<String, Object> post(String rid) {
        for (Map<String, Object> p : stub.posts) if (p.get("rid").equals(rid)) return p;
        return null;
    }

    private boolean locked(Map<String, Object> p, String viewer) {
        return (Long) p.get("price") > 0 && !p.get("upk").equals(viewer) && !stub.bought.contains(viewer + ":" + p.get("rid"));
    }

    private Map<String, Object> postInfo(Map<String, Object> p, String viewer) {
        boolean locked = locked(p, viewer);
        Map<String, Object> d = stub.drawOf((String) p.get("countryIssue"));
        Map<String, Object> r = map("rid", p.get("rid"), "issue", p.get("issue"), "countryIssue", p.get("countryIssue"),
                "num", d == null ? "" : d.get("num"), "time", String.valueOf(p.get("time")),
                "pubtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) p.get("time"))),
                "type", p.get("tag"), "subType", p.get("subTag"), "state", "1", "commentable", "1",
                "content", locked ? "" : p.get("content"), "extContent", p.get("extContent"),
                "dataJson", locked ? "[]" : p.get("dataJson"), "imgs", locked ? new ArrayList<>() : p.get("imgs"),
                "price", String.valueOf(p.get("price")), "payState", locked ? "1" : "0",
                "goodTimes", String.valueOf(p.get("goodTimes")), "badTimes", String.valueOf(p.get("badTimes")),
                "commentTimes", String.valueOf(p.get("commentTimes")), "shareTimes", "0",
                "isFavorite", stub.favourites.contains(viewer + ":" + p.get("rid")) ? "1" : "0");
        r.put("userBean", Json.write(stub.user(stub.users.get(p.get("upk")), viewer)));
        return r;
    }

    private Map<String, Object> entry(Map<String, Object> p, String viewer) {
        return map("userinfo", stub.user(stub.users.get(p.get("upk")), viewer), "postinfo", postInfo(p, viewer));
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        Map<String, Object> info = map("cid", c.get("cid"), "comment", c.get("comment"), "floor", String.valueOf(c.get("floor")),
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) c.get("time"))),
                "userinfo", stub.user(stub.users.get(c.get("upk")), null));
        Map<String, Object> r = map("time", String.valueOf(c.get("time")), "goodtimes", String.valueOf(c.get("goodtimes")), "info", info);
        for (Map<String, Object> at : stub.comments) {
            if (at.get("cid").equals(c.get("atCid"))) {
                r.put("atinfo", map("cid", at.get("cid"), "comment", at.get("comment"), "floor", String.valueOf(at.get("floor")),
                        "userinfo", stub.user(stub.users.get(at.get("upk")), null)));
            }
        }
        return r;
    }

    /** Whether post p belongs to the list asked for at path (its issue, channel and filters). */
    private boolean matches(String path, Map<String, Object> p, Map<String, Object> q, String me) {
        String issue = str(q, "issue", "");
        if (!issue.isEmpty() && !"0".equals(issue) && !issue.equals(p.get("issue")) && !issue.equals(p.get("countryIssue"))) return false;
        if (path.contains("myatt")) return me != null && stub.follows.contains(me + ">" + p.get("upk"));
        if (path.contains("other/content")) return str(q, "tag", "").equals(p.get("tag"));
        String item = path.contains("item/post") ? str(q, "predictItem", "") : str(q, "type", "");
        if (item.isEmpty() || "0".equals(item) || item.startsWith("-")) return true;
        return ((String) p.get("dataJson")).matches(".*\"type\"\\s*:\\s*\"?" + item + "\"?[,}].*");
    }

    private Object postList(String path, Map<String, Object> q, String me) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> p : stub.posts) if (matches(path, p, q, me)) data.add(entry(p, me));
        String version = String.valueOf(stub.posts.size());
        Map<String, Object> r = with(ok(), "data", stub.page(data, q));
        r.putAll(map("currentVersion", version, "newestVersion", version, "hasDashi", "0", "reserved3", version));
        return r;
    }

    /** Paging: "count" skips that many; otherwise a "time" cursor keeps older entries. */
    private static long timeOf(Object o) {
        Map<?, ?> m = (Map<?, ?>) o;
        Object inner = m.get("postinfo");
        Object t = (inner instanceof Map ? (Map<?, ?>) inner : m).get("time");
        return num(map("t", t), "t");
    }

    /** The issue picker of the community: the next issue, then the last ten draws. */
    private Map<String, Object> issueInfo(Map<String, Object> q, String me) {
        Map<String, Object> next = stub.nextIssue();
        List<Object> numbers = new ArrayList<>();
        numbers.add(map("issue", next.get("issue"), "num", "待开奖", "countryIssue", next.get("countryIssue")));
        for (int i = stub.draws.size() - 1; i >= 0 && i >= stub.draws.size() - 10; i--) {
            Map<String, Object> d = stub.draws.get(i);
            numbers.add(map("issue", d.get("issue"), "num", d.get("num"), "countryIssue", d.get("countryIssue")));
        }
        long seen = num(q, "time");
        boolean fresh = false;
        for (Map<String, Object> p : stub.posts) {
            if ((Long) p.get("time") > seen && (q.get("tag") == null || str(q, "tag", "").equals(p.get("tag")))) fresh = true;
        }
        return map("state", fresh ? "1" : "0", "newest_issue", next.get("issue"), "numbers", numbers,
                "newest_version", String.valueOf(stub.posts.size()));
    }

    private Object buyPost(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        Map<String, Object> p = post(str(q, "buyRid", str(q, "rid", "")));
        if (p == null) return fail("0", "帖子不存在");
        Map<String, Object> u = stub.users.get(me);
        if (locked(p, me)) {
            long price = (Long) p.get("price");
            if ((Long) u.get("egg") < price) return fail("2", "火柴余额不足，请先充值");
            stub.spend(u, price, "查看帖子", (String) p.get("rid"));
            stub.bought.add(me + ":" + p.get("rid"));
        }
        Map<String, Object> r = with(ok(), "egg", String.valueOf(u.get("egg")));
        r.put("dashiCardList", new ArrayList<>());
        return with(r, "result", entry(p, me));
    }
}
