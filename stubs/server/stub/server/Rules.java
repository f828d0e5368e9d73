/*
 * Stand-in for the app's backend, written for this build (see BackendStub): cloud and smart rules, their favourites, and the strip charts with their statistics and uploads.
 *
 * Positions are the app's 千百十个, the first four digits of a draw. A rule (type, position, offset k,
 * size n) gives for issue i the digit set {(s + k + j * step) % 10 : j < n}, s read from draw i-1 as
 * its type says (TYPES); it holds on issue i when the draw of i meets the set as its type says (hit).
 * Strip charts split a position's digits into the classes of a kind (KINDS: 大小, 单双, 质合, 012路);
 * a class's streak at a position runs while the draws keep their digit in it. Each kind's issue has a
 * strip picture drawn from the draws up to it (strip), served under files/.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Rules extends Part {
    static final String[] POS = {"", "整体", "千位", "百位", "十位", "个位"};
    static final String[] TAGS = {"", "", "qian", "bai", "shi", "ge"};
    /** The names of PlayOption's 22 rule types; whole() tells the whole-number ones, Rule.value and Rule.hit how each makes and meets its set. */
    static final Map<Integer, String> TYPES = new HashMap<>();
    static {
        String[] t = {"1", "杀码规1", "2", "杀码规2", "3", "铁率规", "4", "铁杀规", "5", "对应规2", "6", "对应单双规",
                "7", "合数单双", "8", "色牌规", "9", "大小规", "10", "头尾不合", "11", "中肚不合", "12", "千百不合",
                "13", "千十不合", "14", "百个不合", "15", "十个不合", "16", "值围不合", "17", "单双大小", "18", "二数不合",
                "19", "三数不合", "20", "对应规1", "21", "头尾合规", "22", "中肚合规"};
        for (int i = 0; i < t.length; i += 2) TYPES.put(Integer.parseInt(t[i]), t[i + 1]);
    }
    static final int WINDOW = 20;
    /** The smart-rule results a user without VIP sees. */
    static final int FREE_RESULTS = 3;
    /** Strip-chart kinds: type, name, then its classes as "name:digits". */
    static final String[][] KINDS = {
            {"1", "大小", "大:5,6,7,8,9", "小:0,1,2,3,4"},
            {"2", "单双", "单:1,3,5,7,9", "双:0,2,4,6,8"},
            {"3", "质合", "质:1,2,3,5,7", "合:0,4,6,8,9"},
            {"4", "012路", "0路:0,3,6,9", "1路:1,4,7", "2路:2,5,8"}};
    /** A strip picture: the draws it shows (a row each), the side of a cell in pixels, and the colours of a kind's classes. */
    static final int STRIP = 30, CELL = 16;
    static final int[] COLOURS = {0xFD3D44, 0x3D7DFD, 0x2DB84D};
    /** The category the users' uploaded strip charts are listed under. */
    static final String UPLOADS = "5";
    /** Combination items as the app numbers them: the positions (1 千 .. 4 个) each combines. */
    static final int[][] ITEMS = {{}, {1, 4}, {2, 3}, {1, 2}, {1, 3}, {2, 4}, {3, 4}, {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 3, 4}, {1, 2, 3, 4}};

    private final Map<String, List<Map<String, Object>>> favourites = new HashMap<>();  // upk -> newest first
    private final Map<String, List<Map<String, Object>>> combos = new HashMap<>();      // upk -> in the user's order
    private final List<Map<String, Object>> uploads = new ArrayList<>();                // {issue, pic}

    Rules(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            case "smartregular/v3/get/yungui/statics": return cloud(me);
            case "smartregular/v3/get/yungui/detail/history/statics": return history(str(q, "regularId", ""));
            case "smartregular/v3/guilv/issue": {
                List<Object> data = new ArrayList<>();
                Map<String, Object> next = stub.nextIssue();
                data.add(map("issue", next.get("issue"), "countryIssue", next.get("countryIssue"), "num", ""));
                for (int i = last(); i >= 1 && data.size() < 30; i--) {
                    data.add(map("issue", String.valueOf(i), "countryIssue", draw(i).get("countryIssue"), "num", draw(i).get("num")));
                }
                return with(ok(), "result", map("data", data));
            }
            case "smartregular/v3/senior": return senior(q, me);
            case "smartregular/v2/set/favorite": {
                if (me == null) return fail("-1", "请先登录");
                List<Map<String, Object>> mine = list(favourites, me);
                for (Map<String, Object> f : mine) if (f.get("id").equals(q.get("id"))) return with(ok(), "rspMsg", "收藏成功");
                Map<String, Object> f = new LinkedHashMap<>(q);
                for (String k : new String[] {"upk", "token", "deviceId", "deviceType", "desTag"}) f.remove(k);
                f.put("catalog", f.get("regularCatalog"));
                mine.add(0, f);
                return with(ok(), "rspMsg", "收藏成功");
            }
            case "smartregular/v2/get/favorite/list": {
                if (me == null) return fail("-1", "请先登录");
                List<Object> all = new ArrayList<>();
                for (Map<String, Object> f : list(favourites, me)) {
                    Map<String, Object> item = new LinkedHashMap<>(f);
                    int i = (int) num(f, "issue");
                    Rule r = Rule.of(str(f, "regularId", ""));
                    if (r != null && i >= 2 && i <= last()) {
                        item.put("num", draw(i).get("num"));
                        item.put("hit", held(r, i, bits(f)) ? "1" : "0");
                    }
                    all.add(item);
                }
                return with(ok(), "data", stub.page(all, q));
            }
            case "smartregular/v2/del/favorite": {
                if (me == null) return fail("-1", "请先登录");
                String issue = str(q, "issue", "0"), ids = str(q, "ids", ""), relation = str(q, "relationId", "");
                List<String> idList = Arrays.asList(ids.split(","));
                list(favourites, me).removeIf(f -> "1".equals(str(q, "clear", "0"))
                        || (!"0".equals(issue) && (issue.equals(f.get("issue")) || issue.equals(f.get("countryIssue"))))
                        || (!ids.isEmpty() && !"0".equals(ids) && idList.contains(str(f, "regularId", "")))
                        || (!relation.isEmpty() && relation.equals(f.get("id"))));
                return with(ok(), "rspMsg", "删除成功");
            }
            // strip charts
            case "ct/v1/get/infos": {
                List<Object> data = new ArrayList<>();
                Map<String, Object> d = draw(last());
                for (String[] kind : kinds()) {
                    data.add(map("type", kind[0], "name", kind[1], "ossLogoUrl", "", "ossLogoEtag", "", "isVip", "0",
                            "issue", d.get("issue"), "countryIssue", d.get("countryIssue"), "num", d.get("num"), "pics", pics(kind[0], last())));
                }
                return with(ok(), "result", map("data", data));
            }
            case "ct/v1/get/list": {
                String type = str(q, "type", "");
                int from = "0".equals(str(q, "issue", "0")) ? last() : (int) num(q, "issue") - 1;
                if (from < last() && !vip(me)) return with(fail(me == null ? "2" : "3", "更多往期长条为VIP功能"), "data", new ArrayList<>());
                List<Object> data = new ArrayList<>();
                for (int i = from; i >= 1 && data.size() < PAGE; i--) {
                    List<Object> pics = pics(type, i);
                    data.add(map("countryIssue", draw(i).get("countryIssue"), "issue", String.valueOf(i), "num", draw(i).get("num"),
                            "miss", pics.isEmpty() ? "1" : "0", "pics", pics));
                }
                return with(ok(), "data", data);
            }
            case "ct/v2/statics/basic": {
                int count = (int) num(q, "count");
                if (!counted(count, me)) return fail("2", "该统计为VIP功能");
                List<Object> data = new ArrayList<>();
                Map<String, Object> d = draw(last());
                for (String[] kind : KINDS) {
                    for (int p = 2; p <= 5; p++) {
                        StringBuilder content = new StringBuilder();
                        for (int c = 2; c < kind.length; c++) {
                            int n = 0;
                            for (int i = last() - count + 1; i <= last(); i++) if (i >= 1 && in(kind[c], digits(i)[p - 2])) n++;
                            content.append(content.length() > 0 ? " " : "").append(label(kind[c])).append(n);
                        }
                        data.add(map("type", kind[0], "typeName", POS[p], "typeTag", TAGS[p], "typeTagDesc", kind[1],
                                "issue", d.get("countryIssue"), "open", d.get("num"), "content", content.toString()));
                    }
                }
                return with(ok(), "result", map("issue", d.get("countryIssue"), "open", d.get("num"), "data", data));
            }
            case "ct/v3/statics/item/history": {
                int count = (int) num(q, "count"), p = Arrays.asList(TAGS).indexOf(str(q, "paramtype", ""));
                String[] kind = kind(str(q, "type", ""));
                if (!counted(count, me)) return fail("2", "该统计为VIP功能");
                if (p < 2 || kind == null) return fail("0", "没有该统计");
                // each draw: the class the position's digit was in the draw before, met if the streak went on
                List<Object> data = new ArrayList<>();
                for (int i = last(); i > last() - count && i >= 2; i--) {
                    String cls = classOf(kind, digits(i - 1)[p - 2]);
                    int digit = digits(i)[p - 2];
                    boolean met = in(cls, digit);
                    data.add(map("issue", draw(i).get("countryIssue"), "num", draw(i).get("num"),
                            "content", cls.replace(",", ";"), "state", met ? "2" : "1", "matchItem", String.valueOf(digit),
                            "match", met ? "1" : "0", "pics", pics(kind[0], i)));
                }
                return with(ok(), "result", map("data", data));
            }
            case "ct/v3/get/dange/tuzhi/tongji/info": {
                int count = (int) num(q, "count");
                String type = str(q, "type", "");
                if (!counted(count, me)) return fail("2", "自定义期数为VIP2功能");
                List<Object> data = new ArrayList<>();
                for (String[] kind : KINDS) {
                    if (!kind[0].equals(type) && !UPLOADS.equals(type)) continue;   // the users' strips may be of any kind
                    for (int p = 2; p <= 5; p++) {
                        for (int c = 2; c < kind.length; c++) {
                            int miss = 0, max = 0;
                            for (int i = Math.max(1, last() - count + 1); i <= last(); i++) {
                                miss = in(kind[c], digits(i)[p - 2]) ? 0 : miss + 1;
                                max = Math.max(max, miss);
                            }
                            data.add(map("typeTag", TAGS[p], "typeName", POS[p] + label(kind[c]), "statics", String.valueOf(miss), "max", String.valueOf(max)));
                        }
                    }
                }
                return with(ok(), "result", map("data", data));
            }
            case "ct/v3/statics/combine": {
                int count = (int) num(q, "count");
                if (!counted(count, me)) return fail("2", "组合统计为VIP2功能");
                // per position the class that came up most often over the draws counted
                String[] hot = new String[6];
                for (int p = 2; p <= 5; p++) {
                    int best = -1;
                    for (String cls : classes()) {
                        int n = 0;
                        for (int i = Math.max(1, last() - count + 1); i <= last(); i++) if (in(cls, digits(i)[p - 2])) n++;
                        if (n > best) { best = n; hot[p] = cls; }
                    }
                }
                List<Object> data = new ArrayList<>();
                for (int item = 1; item < ITEMS.length; item++) {
                    Map<String, Object> row = map("item", String.valueOf(item), "title", itemName(item));
                    for (int p : ITEMS[item]) row.put(TAGS[p + 1], hot[p + 1]);
                    data.add(row);
                }
                return with(ok(), "result", map("data", data));
            }
            case "ct/v3/statics/combine/item/history": {
                int item = (int) num(q, "item"), count = (int) num(q, "nums");
                if (me == null) return fail("2", "请先登录");
                if (item < 1 || item >= ITEMS.length) return fail("0", "没有该组合");
                List<Object> data = new ArrayList<>();
                for (int i = last(); i > last() - count && i >= 1; i--) {
                    Map<String, Object> row = map("issue", draw(i).get("countryIssue"), "num", draw(i).get("num"));
                    boolean met = true;
                    for (int p : ITEMS[item]) {
                        String cls = str(q, TAGS[p + 1], "");
                        row.put(TAGS[p + 1], cls);
                        met &= in(cls, digits(i)[p - 1]);
                    }
                    row.put("isMatch", met ? "2" : "1");
                    data.add(row);
                }
                return with(ok(), "result", map("data", data));
            }
            case "ct/v3/statics/mycombine": {
                if (me == null) return fail("-1", "请先登录");
                List<Object> catalogue = new ArrayList<>();
                for (String cls : classes()) catalogue.add(map("type", cls, "name", label(cls), "ossLogoUrl", "", "ossLogoEtag", ""));
                return with(with(ok(), "item", catalogue), "list", new ArrayList<Object>(list(combos, me)));
            }
            case "ct/v3/statics/add/mylist/item": {
                if (me == null) return fail("2", "请先登录");
                int item = (int) num(q, "item");
                String[] types = str(q, "types", "").split(";");
                if (item < 1 || item >= ITEMS.length || types.length != ITEMS[item].length || !classes().containsAll(Arrays.asList(types))) {
                    return fail("0", "组合不完整");
                }
                list(combos, me).add(map("id", "z" + (++stub.seq), "item", String.valueOf(item), "types", str(q, "types", "")));
                return with(ok(), "rspMsg", "添加成功");
            }
            case "ct/v3/dragsort/mycombine": {
                if (me == null) return fail("-1", "请先登录");
                List<Map<String, Object>> mine = list(combos, me);
                Map<String, Object> cur = combo(mine, str(q, "curId", ""));
                if (cur == null) return fail("0", "组合不存在");
                mine.remove(cur);
                Map<String, Object> pre = combo(mine, str(q, "preId", ""));
                mine.add(pre == null ? 0 : mine.indexOf(pre) + 1, cur);
                return ok();
            }
            case "ct/v1/statics/del/mylist/item": {
                if (me == null) return fail("-1", "请先登录");
                list(combos, me).remove(combo(list(combos, me), str(q, "id", "")));
                return ok();
            }
            case "ct/v3/statics/del/all/combitem": {
                if (me == null) return fail("-1", "请先登录");
                list(combos, me).clear();
                return ok();
            }
            default:
                return null;
        }
    }

    @Override
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        if (!"form/v1/upload/ct".equals(path)) return null;
        if (imgs.isEmpty()) return fail("0", "请先选择要上传的长条图片");
        for (Object pic : imgs) uploads.add(map("issue", last(), "pic", pic));
        return ok();
    }

    // ---- cloud rules ----

    /** The cloud rules: per position 对应规1 and 杀码规1, and the whole number's 铁杀规 for VIPs. */
    static List<Rule> cloudRules() {
        List<Rule> rules = new ArrayList<>();
        for (int p = 2; p <= 5; p++) {
            rules.add(new Rule(20, p, 0, 5));
            rules.add(new Rule(1, p, 0, 2));
        }
        rules.add(new Rule(4, 1, 0, 3));
        return rules;
    }

    private Object cloud(String me) {
        int last = last(), next = last + 1;
        List<Object> groups = new ArrayList<>();
        Map<String, List<Object>> byGroup = new LinkedHashMap<>();
        for (Rule r : cloudRules()) {
            int hits = 0;
            for (int i = last - WINDOW + 1; i <= last; i++) if (held(r, i, 4)) hits++;
            boolean locked = r.pos == 1 && !vip(me);   // the whole number's rule is for VIPs: no codes, no marks drawn
            String codes = locked ? "" : r.codes(digits(last), 4);
            // issue as the draws show it; no hitCodes before the issue is drawn
            Map<String, Object> item = map("id", r.id() + "@" + next, "regularId", r.id(), "issue", stub.nextIssue().get("countryIssue"),
                    "countryIssue", stub.nextIssue().get("countryIssue"), "num", "", "name", TYPES.get(r.type), "groupSubDesc", TYPES.get(r.type),
                    "staticsDesc", "近" + WINDOW + "期中" + hits + "期", "baseIssue", String.valueOf(last), "codes", codes,
                    "result", codes, "hitCodes", "", "hit", "2", "vipOnly", r.pos == 1 ? "1" : "0",
                    "member", r.pos == 1 ? "1" : "0", "regular", locked ? new ArrayList<>() : marks(r, last));
            byGroup.computeIfAbsent(POS[r.pos], k -> new ArrayList<>()).add(item);
        }
        for (Map.Entry<String, List<Object>> g : byGroup.entrySet()) groups.add(map("groupName", g.getKey(), "regularData", g.getValue()));
        return with(ok(), "result", map("data", groups));
    }

    /** Every drawn issue a cloud rule was judged on, oldest first, with its set and whether it held. */
    private Object history(String regularId) {
        Rule r = Rule.of(regularId);
        if (r == null) return fail("0", "没有该规律");
        List<Object> data = new ArrayList<>();
        for (int i = 2; i <= last(); i++) {
            String codes = r.codes(digits(i - 1), 4);
            StringBuilder hitCodes = new StringBuilder();
            for (char c : codes.toCharArray()) if (r.shown(digits(i), c - '0', 4)) hitCodes.append(c);
            data.add(map("id", r.id() + "@" + i, "regularId", r.id(), "issue", draw(i).get("countryIssue"), "countryIssue", draw(i).get("countryIssue"),
                    "num", draw(i).get("num"), "groupName", POS[r.pos], "name", TYPES.get(r.type), "groupSubDesc", TYPES.get(r.type), "baseIssue", String.valueOf(i),
                    "result", codes, "codes", codes, "hitCodes", hitCodes.toString(), "hit", held(r, i, 4) ? "1" : "0",
                    "vipOnly", r.pos == 1 ? "1" : "0", "regular", marks(r, i)));
        }
        return with(ok(), "result", map("data", data));
    }

    /** Board marks of the issues up to last a rule was judged on: held in red, missed in blue, in its position's column. */
    private List<Object> marks(Rule r, int last) {
        List<Object> held = new ArrayList<>(), missed = new ArrayList<>();
        for (int i = Math.max(2, last - WINDOW + 1); i <= last; i++) {
            for (int p = r.pos == 1 ? 2 : r.pos; p <= (r.pos == 1 ? 5 : r.pos); p++) {
                (held(r, i, 4) ? held : missed).add(map("issue", String.valueOf(i), "index", String.valueOf(p), "circlestyle", "0"));
            }
        }
        return Arrays.asList(map("regionstyle", "0", "linestyle", "0", "color", "FD3D44", "numberlist", held),
                map("regionstyle", "0", "linestyle", "0", "color", "3D7DFD", "numberlist", missed));
    }

    // ---- smart rules ----

    private Object senior(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        int type = (int) num(q, "interfaceRegularType"), pos = (int) num(q, "position"), interval = (int) num(q, "interval");
        int size = (int) num(q, "repeatCount"), bits = (int) num(q, "bits") == 5 ? 5 : 4, issue = (int) num(q, "issue");
        String filter = str(q, "filter", "");
        if (!TYPES.containsKey(type) || (pos == 1) != whole(type) || pos < 1 || pos > 5 || size < 1 || size > 9 || interval < 1) {
            return fail("0", "条件不正确");
        }
        if (issue - interval < 2 || issue > last() + 1) return fail("3", "数据尚未准备好");
        List<Object> data = new ArrayList<>();
        for (int k = 0; k < 10; k++) {
            Rule r = new Rule(type, pos, k, size);
            boolean held = true;
            for (int i = issue - interval; i < issue && held; i++) held = held(r, i, bits);
            String codes = r.codes(digits(issue - 1), bits);
            boolean hasFilter = true;
            for (char c : filter.toCharArray()) hasFilter &= codes.indexOf(c) >= 0;
            if (!held || !hasFilter) continue;
            if (!vip(me) && data.size() == FREE_RESULTS) break;   // all of them for VIPs only
            boolean drawn = issue <= last();
            data.add(map("id", r.id() + "@" + issue, "regularId", r.id(), "name", POS[pos] + TYPES.get(type), "type", String.valueOf(type),
                    "descType", String.valueOf(type), "member", "0", "colorType", "FD3D44", "order", String.valueOf(data.size() + 1),
                    "position", POS[pos], "regularName", TYPES.get(type), "result", codes,
                    "hit", drawn ? (held(r, issue, bits) ? "1" : "0") : "2", "repeatCount", String.valueOf(size),
                    "calculateNums", str(q, "calculateNums", ""), "listComment", "连续" + interval + "期命中",
                    "comment", POS[pos] + TYPES.get(type) + "：连续" + interval + "期命中，本期结果" + codes,
                    "regularCatalog", String.valueOf(type), "regularType", String.valueOf(type), "valueDuishu", "",
                    "regularIssues", String.valueOf(interval), "regularInterval", String.valueOf(interval), "bits", String.valueOf(bits),
                    "hezhi", "", "firstCombo", "", "secondCombo", "", "duiYing", "", "regular", marks(r, issue - 1)));
        }
        Map<String, Object> d = issue <= last() ? draw(issue) : stub.nextIssue();
        return with(vip(me) ? ok() : fail("2", "查看全部结果需要至尊VIP"), "result",
                map("issue", String.valueOf(issue), "countryIssue", d.get("countryIssue"), "data", data));
    }

    static boolean whole(int type) {
        return Arrays.asList(3, 4, 10, 11, 12, 13, 14, 15, 16, 18, 19, 21, 22).contains(type);
    }

    /** One rule of the catalogue; its id "type-position-offset-size". */
    static final class Rule {
        final int type, pos, k, n;

        Rule(int type, int pos, int k, int n) {
            this.type = type;
            this.pos = pos;
            this.k = k;
            this.n = n;
        }

        static Rule of(String id) {
            String[] f = id.split("-");
            try {
                return f.length == 4 ? new Rule(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String id() {
            return type + "-" + pos + "-" + k + "-" + n;
        }

        /** The value a type reads from a draw: a digit, or a sum or difference of digits for the whole-number types. */
        int value(int[] d, int bits) {
            switch (type) {
                case 10: case 21: return (d[0] + d[3]) % 10;
                case 11: case 22: return (d[1] + d[2]) % 10;
                case 12: case 7: return (d[0] + d[1]) % 10;
                case 13: return (d[0] + d[2]) % 10;
                case 14: return (d[1] + d[3]) % 10;
                case 15: case 8: return (d[2] + d[3]) % 10;
                case 18: return Math.abs(d[0] - d[3]);
                case 19: return (d[0] + d[1] + d[2]) % 10;
                case 2: case 3: case 4: case 16: {
                    int s = 0;
                    for (int i = 0; i < bits; i++) s += d[i];
                    return s % 10;
                }
                case 5: return d[5 - pos];   // the mirrored position: 千 and 个, 百 and 十
                default: return d[pos - 2];
            }
        }

        /** The set for the issue after draw prev: n digits from the value prev gives, plus k, in steps. */
        String codes(int[] prev, int bits) {
            int step = new int[] {1, 3, 7, 9}[type % 4], s = value(prev, bits);
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < n; j++) b.append((s + k + j * step) % 10);
            return b.toString();
        }

        /** Whether digit of the set shows in draw d: as the position's digit, one of the digits, or the value a 不合/合 type reads. */
        boolean shown(int[] d, int digit, int bits) {
            if (type == 3 || type == 4) {
                for (int i = 0; i < bits; i++) if (d[i] == digit) return true;
                return false;
            }
            return (whole(type) ? value(d, bits) : d[pos - 2]) == digit;
        }

        /** Whether the rule held on draw d, its set made from the draw before (prev): kill and 不合 types hold when nothing shows. */
        boolean hit(int[] prev, int[] d, int bits) {
            boolean shows = false;
            for (char c : codes(prev, bits).toCharArray()) shows |= shown(d, c - '0', bits);
            boolean kill = type == 1 || type == 2 || type == 4 || (whole(type) && type != 3 && type != 21 && type != 22);
            return shows != kill;
        }
    }

    // ---- draws ----

    int last() {
        return stub.draws.size();
    }

    Map<String, Object> draw(int issue) {
        return stub.draws.get(issue - 1);
    }

    int[] digits(int issue) {
        String num = (String) draw(issue).get("num");
        int[] d = new int[5];
        for (int i = 0; i < 5; i++) d[i] = num.charAt(i) - '0';
        return d;
    }

    /** Whether rule r held on issue i, its set made from the draw before. */
    boolean held(Rule r, int i, int bits) {
        return r.hit(digits(i - 1), digits(i), bits);
    }

    static int bits(Map<String, Object> q) {
        return num(q, "bits") == 5 ? 5 : 4;
    }

    boolean vip(String me) {
        return me != null && "1".equals(String.valueOf(stub.users.get(me).get("isVIP")));
    }

    /** Statistics over 4, 100 or 300 draws are for signed-in users, other counts for VIPs. */
    boolean counted(int count, String me) {
        return me != null && count > 0 && (count == 4 || count == 100 || count == 300 || vip(me));
    }

    // ---- strip charts ----

    static List<String[]> kinds() {
        List<String[]> all = new ArrayList<>(Arrays.asList(KINDS));
        all.add(new String[] {UPLOADS, "彩友长条"});
        return all;
    }

    static String[] kind(String type) {
        for (String[] k : KINDS) if (k[0].equals(type)) return k;
        return null;
    }

    static List<String> classes() {
        List<String> all = new ArrayList<>();
        for (String[] k : KINDS) all.addAll(Arrays.asList(k).subList(2, k.length));
        return all;
    }

    static String label(String cls) {
        return cls.substring(0, cls.indexOf(':'));
    }

    static boolean in(String cls, int digit) {
        return cls.indexOf(':') >= 0 && Arrays.asList(cls.substring(cls.indexOf(':') + 1).split(",")).contains(String.valueOf(digit));
    }

    static String classOf(String[] kind, int digit) {
        for (int c = 2; c < kind.length; c++) if (in(kind[c], digit)) return kind[c];
        return kind[2];
    }

    static String itemName(int item) {
        StringBuilder b = new StringBuilder();
        for (int p : ITEMS[item]) b.append(POS[p + 1].charAt(0));
        return b.toString();
    }

    private List<Object> pics(String type, int issue) {
        List<Object> pics = new ArrayList<>();
        if (UPLOADS.equals(type)) for (Map<String, Object> u : uploads) if ((Integer) u.get("issue") == issue) pics.add(u.get("pic"));
        String[] kind = kind(type);
        if (kind != null) {
            String id = "ct" + type + "_" + issue + ".png", url = stub.fileUrl(id);
            stub.files.computeIfAbsent(id, k -> strip(kind, issue));
            pics.add(map("ossMd5Url", url, "ossMd5Etag", "", "ossThumbUrl", url, "ossThumbEtag", ""));
        }
        return pics;
    }

    /** A kind's strip up to issue, as PNG: a row per draw (the last STRIP, oldest on top), per position 千百十个 a column per class, its digit's class filled. */
    private byte[] strip(String[] kind, int issue) {
        int classes = kind.length - 2, from = Math.max(1, issue - STRIP + 1);
        BufferedImage image = new BufferedImage(4 * classes * CELL, (issue - from + 1) * CELL, BufferedImage.TYPE_INT_RGB);
        int[] cell = new int[CELL * CELL];
        for (int i = from; i <= issue; i++) {
            for (int col = 0; col < 4 * classes; col++) {
                Arrays.fill(cell, in(kind[col % classes + 2], digits(i)[col / classes]) ? COLOURS[col % classes] : 0xFFFFFF);
                image.setRGB(col * CELL, (i - from) * CELL, CELL, CELL, cell, 0, CELL);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> combo(List<Map<String, Object>> mine, String id) {
        for (Map<String, Object> c : mine) if (c.get("id").equals(id)) return c;
        return null;
    }
}
