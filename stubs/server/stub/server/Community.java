/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the community paths: posts and their lists, comments, ratings, favourites, follows, blacklist, reports, buying a post and the leaderboard.
 * Masters come from the posts' plans, checked after each draw against its digits with the app's hit
 * rules (ResultSpanFactory); a user stands on a board of the last 10/20/30 draws while his plans of a
 * type hit more often than they miss, and a post he publishes then costs his hits on the 10-issue board.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Answers the community request paths from in-memory state: handle() switches on the path and
 * returns null for any path it does not know, and form() does the same for publishing a post,
 * which it puts at the front of the stub's post list. Posts, comments, draws, users, follows,
 * favourites, purchases and evaluations live on the shared BackendStub. Blacklist, reports and
 * board records stay in this class, and relations are kept as "upk>other" or "upk:rid" strings.
 * Each leaderboard is worked out again on every request by stats(), which checks each user's plans
 * against stub.draws. drawn() records who stood on each board after a draw, and runs() later
 * groups those records into consecutive stretches.
 */
final class Community extends Part {
    private static final String[] TYPE_NAMES = {"头尾", "中肚", "ABXX", "AXCX", "XBXD", "XXCD", "ABCX", "ABXD",
            "AXCD", "XBCD", "ABCD", "二字现", "三字现", "定头", "定百", "定十", "定尾", "杀头", "杀百", "杀十", "杀尾",
            "头尾合", "中肚合", "稳码", "死数"};

    private static final String[] PLACES = {"qian", "bai", "shi", "ge"};
    private static final String[] TEMPLATES = {"AXXD", "XBCX", "ABXX", "AXCX", "XBXD", "XXCD", "ABCX", "ABXD", "AXCD", "XBCD", "ABCD"};
    private final List<String> blacklist = new ArrayList<>();             // "upk>blocked"
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> boards = new ArrayList<>();   // who was on which board after which draw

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
            case "circle/v3/query/filter/list":
                return postList(path, q, me);
            case "circle/v3/get/item/post/list":   // read under result (ChannelOtherFragment)
                return with(ok(), "result", postList(path, q, me));
            case "circle/v3/huode/myatt/post/list": {   // under result, with the users followed (ChannelGuanzhuFragment)
                List<Object> att = new ArrayList<>();
                for (String f : stub.follows) if (me != null && f.startsWith(me + ">")) att.add(stub.user(stub.users.get(f.substring(me.length() + 1)), me));
                return with(ok(), "result", with(postList(path, q, me), "attData", att));
            }
            case "circle/v3/get/unopen/issue": {   // the caller's plans already published for the undrawn issue
                List<Object> plans = new ArrayList<>();
                for (Map<String, Object> p : stub.posts) {
                    if (p.get("upk").equals(me) && p.get("countryIssue").equals(stub.nextIssue().get("countryIssue"))) plans.addAll(plans(p));
                }
                return with(ok(), "result", map("dataJson", Json.write(plans)));
            }
            case "circle/v2/get/user/post": {
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> p : stub.posts) if (p.get("upk").equals(str(q, "toUpk", ""))) data.add(entry(p, me));
                return with(ok(), "result", map("data", stub.page(data, q)));
            }
            case "circle/v3/get/recommend/hot/dashi": {
                List<Object> data = new ArrayList<>();
                for (Object row : board(10, "-1", me)) data.add(map("userinfo", ((Map<?, ?>) row).get("userinfo")));
                return with(ok(), "result", map("data", data));
            }
            case "circle/v2/report/post":
            case "circle/v2/report/post/comment":
                if (me == null) return fail("-1", "请先登录");
                reports.add(map("upk", me, "rid", str(q, "rid", ""), "cid", str(q, "cid", ""), "time", now()));
                return with(ok(), "rspMsg", "举报成功");
            case "circle/v2/add/blacklist":
            case "circle/v2/blacklist/remove": {
                if (me == null) return fail("-1", "请先登录");
                String other = str(q, "toUpk", "");
                if (!stub.users.containsKey(other) || other.equals(me)) return fail("0", "不能拉黑该用户");
                if (path.contains("remove")) blacklist.remove(me + ">" + other);
                else if (!blacklist.contains(me + ">" + other)) blacklist.add(me + ">" + other);
                return ok();
            }
            case "circle/v2/get/blacklist/list": {
                if (me == null) return fail("-1", "请先登录");
                List<Object> data = new ArrayList<>();
                for (String b : blacklist) if (b.startsWith(me + ">")) data.add(map("userinfo", stub.user(stub.users.get(b.substring(me.length() + 1)), me)));
                return with(ok(), "result", map("data", stub.page(data, q)));
            }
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
                for (Map<String, Object> at : stub.comments) {   // a reply is counted for the comment's author too
                    if (at.get("cid").equals(q.get("atCid")) && !me.equals(at.get("upk")) && !at.get("upk").equals(p.get("upk"))) {
                        stub.bump(str(at, "upk", ""), "atMeCount");
                    }
                }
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
            // leaderboard: the groups are the prediction types; rankings come from the plans checked
            // against the draws made since the server started (BackendStub.draw).
            case "circle/v2/get/dashi/summary": {
                List<Object> groups = new ArrayList<>();
                groups.add(map("type", "-1", "typeDesc", "综合"));
                for (int i = 0; i < TYPE_NAMES.length; i++) groups.add(map("type", String.valueOf(i + 1), "typeDesc", TYPE_NAMES[i]));
                return with(ok(), "result", map("data", groups));
            }
            case "circle/v3/get/dashi/list":
            case "circle/v3/get/type/remen/dashi/list":
            case "circle/v3/get/bang/count/rank":
                return with(ok(), "result", map("data", board((int) num(q, "bangType"), str(q, "type", "-1"), me), "busyDesc", ""));
            case "circle/v3/get/lianhong/niupi/list":
            case "circle/v3/get/type/lianhong/list": {   // on a streak: the last issue hit, longest current streak first
                List<Object> data = new ArrayList<>();
                for (Object row : board(30, str(q, "type", "-1"), me)) {
                    Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) row).get("info");
                    if (num(info, "continueMatch") > 0) data.add(with((Map<String, Object>) row, "hitDesc", "现" + info.get("continueMatch") + "连中"));
                }
                data.sort((a, b) -> Long.compare(num(info(b), "continueMatch"), num(info(a), "continueMatch")));
                return with(ok(), "result", map("data", data, "busyDesc", ""));
            }
            case "circle/v3/get/newjin/dashi/list": {   // on the 10-issue board now and never before the last draw
                List<Object> data = new ArrayList<>();
                String last = stub.draws.get(stub.draws.size() - 1).get("countryIssue").toString();
                for (Object row : board(10, str(q, "type", "-1"), me)) {
                    String upk = (String) ((Map<?, ?>) ((Map<?, ?>) row).get("userinfo")).get("upk");
                    boolean before = false;
                    for (Map<String, Object> b : boards) before |= b.get("upk").equals(upk) && !b.get("issue").equals(last) && "10".equals(b.get("bangType"));
                    if (!before) data.add(row);
                }
                return with(ok(), "result", map("data", data, "busyDesc", ""));
            }
            case "circle/v4/get/dashi/detail": {
                Map<String, Object> u = stub.users.get(str(q, "toUpk", ""));
                if (u == null) return fail("0", "用户不存在");
                List<Object> data = new ArrayList<>();
                StringBuilder dashi = new StringBuilder();
                for (int t = 1; t <= TYPE_NAMES.length; t++) {
                    List<Object> infoList = new ArrayList<>();
                    for (int n : new int[] {10, 20, 30}) {
                        Map<String, Object> st = stats((String) u.get("upk"), t, n);
                        if (st != null) infoList.add(with(st, "dashi", onBoard(st) ? "1" : "0"));
                    }
                    if (infoList.isEmpty()) continue;
                    if (onBoard((Map<String, Object>) infoList.get(0))) dashi.append(t).append(';');
                    List<Object> dataList = new ArrayList<>();
                    for (Map<String, Object> p : stub.posts) {
                        if (!p.get("upk").equals(u.get("upk"))) continue;
                        Map<String, Object> plan = plan(p, t);
                        if (plan == null) continue;
                        Map<String, Object> d = stub.drawOf((String) p.get("countryIssue"));
                        Boolean hit = d == null ? null : hit(plan, (String) d.get("num"));
                        dataList.add(map("countryIssue", p.get("countryIssue"), "issue", p.get("issue"), "num", d == null ? "" : d.get("num"),
                                "isMatch", Boolean.TRUE.equals(hit) ? "1" : "0", "desc", locked(p, me) ? "" : planText(plan), "rid", p.get("rid"),
                                "price", String.valueOf(p.get("price")), "payState", payState(p, me)));
                    }
                    data.add(map("type", String.valueOf(t), "typeDesc", TYPE_NAMES[t - 1], "infoList", infoList, "dataList", dataList));
                }
                return with(ok(), "result", map("userinfo", with(stub.user(u, me), "isDashi", dashi.toString()), "data", data));
            }
            case "circle/v3/get/zhanji/summary": {   // a user's record per type and how often he made each board
                Map<String, Object> u = stub.users.get(str(q, "toUpk", ""));
                if (u == null) return fail("0", "用户不存在");
                List<Object> data = new ArrayList<>(), history = new ArrayList<>();
                for (int t = 1; t <= TYPE_NAMES.length; t++) {
                    List<Object> abilities = new ArrayList<>();
                    for (int n : new int[] {10, 20, 30}) {
                        Map<String, Object> st = stats((String) u.get("upk"), t, n);
                        if (st != null) abilities.add(map("pos", String.valueOf(n), "posDesc", n + "期", "result", st.get("statics"),
                                "moreResult", "", "max", st.get("max"), "returnRate", st.get("returnRate"), "isDashi", onBoard(st) ? "1" : "0"));
                    }
                    if (abilities.isEmpty()) continue;
                    String type = String.valueOf(t);
                    data.add(map("type", type, "typeDesc", TYPE_NAMES[t - 1], "abilityList", abilities));
                    history.add(map("type", type, "typeDesc", TYPE_NAMES[t - 1], "bangCount", String.valueOf(runs((String) u.get("upk"), type, "10").size()),
                            "twentyBangCount", String.valueOf(runs((String) u.get("upk"), type, "20").size()),
                            "thirtyBangCount", String.valueOf(runs((String) u.get("upk"), type, "30").size())));
                }
                List<Object> rates = new ArrayList<>();   // the trend: each drawn issue he had plans for, the share of them that hit, oldest first
                for (Map<String, Object> d : stub.draws) {
                    long plans = 0, hits = 0;
                    for (Map<String, Object> p : stub.posts) {
                        if (!p.get("upk").equals(u.get("upk")) || !p.get("countryIssue").equals(d.get("countryIssue"))) continue;
                        for (Object plan : plans(p)) {
                            Boolean hit = hit((Map<String, Object>) plan, (String) d.get("num"));
                            if (hit != null) { plans++; if (hit) hits++; }
                        }
                    }
                    if (plans > 0) rates.add(map("countryIssue", d.get("countryIssue"), "issue", d.get("issue"),
                            "returnRate", String.format(java.util.Locale.ROOT, "%.2f", hits * 100.0 / plans)));
                }
                // luckyNumbData stays empty: the app only parses it (ActDashiDetailV3) and shows it nowhere
                return with(ok(), "result", map("returnRateData", rates, "data", data, "historyData", history, "luckyNumbData", new ArrayList<>()));
            }
            case "circle/v3/get/dashi/cishu/history": {   // the runs of draws the user stayed on a board
                Map<String, Object> u = stub.users.get(str(q, "toUpk", ""));
                if (u == null) return fail("0", "用户不存在");
                List<Object> runs = runs((String) u.get("upk"), str(q, "type", "-1"), str(q, "bangType", "10"));
                return with(ok(), "result", map("userinfo", stub.user(u, me), "totalCount", String.valueOf(runs.size()), "data", stub.page(runs, q)));
            }
            case "circle/v3/get/dashi/cishu/history/detail": {   // the user's checked plans of one run, its start to its end
                Map<String, Object> u = stub.users.get(str(q, "toUpk", ""));
                if (u == null) return fail("0", "用户不存在");
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> b : boards) {
                    if (!b.get("id").equals(str(q, "id", ""))) continue;
                    for (Object r : runs((String) u.get("upk"), (String) b.get("type"), (String) b.get("bangType"))) {
                        Map<?, ?> run = (Map<?, ?>) r;
                        if (!run.get("id").equals(b.get("id"))) continue;
                        for (Map<String, Object> p : stub.posts) {
                            Map<String, Object> plan = plan(p, Integer.parseInt((String) b.get("type")));
                            Map<String, Object> d = stub.drawOf((String) p.get("countryIssue"));
                            String issue = (String) p.get("countryIssue");
                            if (plan == null || d == null || !p.get("upk").equals(u.get("upk"))
                                    || issue.compareTo((String) run.get("startIssue")) < 0 || issue.compareTo((String) run.get("endIssue")) > 0) continue;
                            data.add(map("countryIssue", issue, "issue", p.get("issue"), "num", d.get("num"),
                                    "isMatch", hit(plan, (String) d.get("num")) ? "1" : "0", "desc", locked(p, me) ? "" : planText(plan), "rid", p.get("rid")));
                        }
                    }
                }
                return with(ok(), "result", map("userinfo", stub.user(u, me), "data", data));
            }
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
                // a master's post costs his hits on the 10-issue board; another one costs what it asks (needPay)
                long price = num(q, "needPay");
                for (int t = 1; t <= TYPE_NAMES.length; t++) {
                    Map<String, Object> st = stats(me, t, 10);
                    if (st != null && onBoard(st)) price = Math.max(price, num(st, "zhong"));
                }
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
                "price", String.valueOf(p.get("price")), "payState", payState(p, viewer),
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

    private Map<String, Object> postList(String path, Map<String, Object> q, String me) {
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

    // ---- masters: each post's plans checked against the draw of its issue ----

    @Override
    void drawn(Map<String, Object> draw) {
        for (Map<String, Object> u : stub.users.values()) {
            for (int t = 1; t <= TYPE_NAMES.length; t++) {
                for (int n : new int[] {10, 20, 30}) {
                    Map<String, Object> st = stats((String) u.get("upk"), t, n);
                    if (st != null && onBoard(st)) boards.add(map("id", "b" + (++stub.seq), "upk", u.get("upk"), "type", String.valueOf(t),
                            "bangType", String.valueOf(n), "issue", draw.get("countryIssue")));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> plans(Map<String, Object> p) {
        Object parsed = Json.parse((String) p.get("dataJson"));
        return parsed instanceof List ? (List<Object>) parsed : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(Map<String, Object> p, int type) {
        for (Object o : plans(p)) if (o instanceof Map && String.valueOf(type).equals(str((Map<String, Object>) o, "type", ""))) return (Map<String, Object>) o;
        return null;
    }

    /** The app's hit rules (ResultSpanFactory) on the first four drawn digits; null for a type they do not decide here. */
    private static Boolean hit(Map<String, Object> plan, String num) {
        int type = (int) num(plan, "type");
        if (type >= 1 && type <= 11) {
            for (int i = 0; i < 4; i++) {
                if (TEMPLATES[type - 1].charAt(i) != 'X' && str(plan, PLACES[i], "").indexOf(num.charAt(i)) < 0) return false;
            }
            return true;
        }
        if (type >= 14 && type <= 17) return str(plan, "ding" + cap(PLACES[type - 14]), "").indexOf(num.charAt(type - 14)) >= 0;
        if (type >= 18 && type <= 21) return str(plan, "sha" + cap(PLACES[type - 18]), "").indexOf(num.charAt(type - 18)) < 0;
        if (type == 12 || type == 13) {   // fillGroupHighlight: a group with 2 (3) of its digits drawn, each drawn digit counted once
            for (String group : str(plan, "ren" + (type - 10), "").split("[,;]")) {
                StringBuilder left = new StringBuilder(num.substring(0, 4));
                int found = 0;
                for (char c : group.toCharArray()) {
                    if (left.indexOf(String.valueOf(c)) >= 0) { left.deleteCharAt(left.indexOf(String.valueOf(c))); found++; }
                }
                if (found >= type - 10) return true;
            }
            return false;
        }
        if (type == 22 || type == 23) {   // fillModSum: the last digit of 千+个 (百+十) among the plan's digits
            String key = type == 22 ? "touWeiHe" : "zhongDuHe", zhu = str(plan, key + "Zhu", "");
            int sum = (num.charAt(type - 22) - '0' + num.charAt(25 - type) - '0') % 10;
            return (str(plan, key, "") + (zhu.isEmpty() ? "" : zhu + str(plan, key + "Zhong", ""))).indexOf((char) ('0' + sum)) >= 0;
        }
        if (type == 24 || type == 25) {   // fillMatchedPositions: 稳码 hits when one of its digits is drawn, 死数 when none is
            boolean drawn = false;
            for (char c : str(plan, type == 24 ? "wenma" : "sishu", "").toCharArray()) drawn |= num.substring(0, 4).indexOf(c) >= 0;
            return drawn == (type == 24);
        }
        return null;
    }

    /** A plan as the record lists show it (ZhanjiDetail.highlightDesc): "千位：3 8" lines, or the digits of a one-key type. */
    private static String planText(Map<String, Object> plan) {
        StringBuilder sb = new StringBuilder();
        String[] names = {"千位：", "百位：", "十位：", "个位："};
        for (int i = 0; i < 4; i++) {
            if (plan.containsKey(PLACES[i])) sb.append(sb.length() > 0 ? "\n" : "").append(names[i]).append(str(plan, PLACES[i], "").replaceAll("(?<=.)(?=.)", " "));
        }
        for (Map.Entry<String, Object> e : plan.entrySet()) {
            if (sb.length() == 0 && !"type".equals(e.getKey())) sb.append(String.valueOf(e.getValue()).replaceAll("(?<=.)(?=.)", " "));
        }
        return sb.toString();
    }

    private static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** A user's record in one type over the last n draws (null: no checked plan of that type). */
    private Map<String, Object> stats(String upk, int type, int n) {
        long zhong = 0, cuo = 0, que = 0, run = 0, max = 0;
        boolean any = false;
        for (int i = Math.max(0, stub.draws.size() - n); i < stub.draws.size(); i++) {
            Map<String, Object> d = stub.draws.get(i);
            Boolean hit = null;
            for (Map<String, Object> p : stub.posts) {
                Map<String, Object> plan = p.get("upk").equals(upk) && p.get("countryIssue").equals(d.get("countryIssue")) ? plan(p, type) : null;
                if (plan != null) hit = hit(plan, (String) d.get("num"));
            }
            if (hit == null) { que++; continue; }
            any = true;
            if (hit) { zhong++; max = Math.max(max, ++run); } else { cuo++; run = 0; }
        }
        if (!any) return null;
        String rate = String.format(java.util.Locale.ROOT, "%.2f", zhong * 100.0 / (zhong + cuo));
        return map("type", String.valueOf(type), "typeDesc", TYPE_NAMES[type - 1], "zhong", String.valueOf(zhong), "cuo", String.valueOf(cuo),
                "que", String.valueOf(que), "match", String.valueOf(zhong), "continueMatch", String.valueOf(run), "recentlyHitCount", String.valueOf(run),
                "max", "最大连中" + max, "statics", "近" + n + "期中" + zhong, "returnRate", rate, "bangType", String.valueOf(n));
    }

    /** On the board: more hits than misses. */
    private static boolean onBoard(Map<String, Object> st) {
        return num(st, "zhong") > num(st, "cuo");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> info(Object row) {
        return (Map<String, Object>) ((Map<String, Object>) row).get("info");
    }

    /** The board over the last n draws for a type ("-1": each user's best type), most hits first, then the longer streak. */
    private List<Object> board(int n, String type, String viewer) {
        if (n <= 0) n = 10;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> u : stub.users.values()) {
            String upk = (String) u.get("upk");
            Map<String, Object> best = null;
            List<Object> infoList = new ArrayList<>();
            for (int t = 1; t <= TYPE_NAMES.length; t++) {
                if (!"-1".equals(type) && !String.valueOf(t).equals(type)) continue;
                Map<String, Object> st = stats(upk, t, n);
                if (st == null || !onBoard(st)) continue;
                infoList.add(st);
                if (best == null || num(st, "zhong") > num(best, "zhong")) best = st;
            }
            if (best == null) continue;
            Map<String, Object> row = map("userinfo", stub.user(u, viewer), "info", best, "infoList", infoList, "hitCount", best.get("zhong"),
                    "hitDesc", best.get("statics"), "returnRate", best.get("returnRate"), "publishPostState", "0", "reDu", "0", "huoCount", "0");
            for (Map<String, Object> p : stub.posts) {
                if (p.get("upk").equals(upk) && p.get("countryIssue").equals(stub.nextIssue().get("countryIssue"))) {
                    row.put("postinfo", postInfo(p, viewer));
                    row.put("publishPostState", "1");
                    break;
                }
            }
            rows.add(row);
        }
        rows.sort((a, b) -> num(info(b), "zhong") != num(info(a), "zhong") ? Long.compare(num(info(b), "zhong"), num(info(a), "zhong"))
                : Long.compare(num(info(b), "continueMatch"), num(info(a), "continueMatch")));
        return rows;
    }

    /** The runs of consecutive draws after which the user stood on the board, newest first. */
    private List<Object> runs(String upk, String type, String bangType) {
        List<Object> runs = new ArrayList<>();
        Map<String, Object> open = null;
        for (Map<String, Object> d : stub.draws) {
            Map<String, Object> on = null;
            for (Map<String, Object> b : boards) {
                if (b.get("upk").equals(upk) && b.get("issue").equals(d.get("countryIssue")) && b.get("bangType").equals(bangType)
                        && ("-1".equals(type) || b.get("type").equals(type))) on = b;
            }
            if (on == null) { open = null; continue; }
            if (open == null) runs.add(0, open = map("id", on.get("id"), "startIssue", d.get("countryIssue"), "issueAge", 0L));
            open.put("endIssue", d.get("countryIssue"));
            open.put("issueAge", (Long) open.get("issueAge") + 1);
        }
        for (Object r : runs) ((Map<String, Object>) r).put("issueAge", String.valueOf(((Map<?, ?>) r).get("issueAge")));
        return runs;
    }

    private String payState(Map<String, Object> p, String viewer) {
        return locked(p, viewer) ? "2" : stub.bought.contains(viewer + ":" + p.get("rid")) ? "3" : "0";
    }
}
