/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the draw tools: prize shortcuts, dreams, keyword counts and the filter history.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DrawTools extends Part {
    // Positions of the five digits each number form (item) keeps; X marks the others.
    private static final Map<String, String> FORMS = new LinkedHashMap<>();

    static {
        String[] forms = {"11", "ABCD", "1", "AXXD", "2", "XBCX", "3", "ABXX", "4", "AXCX", "5", "XBXD", "6", "XXCD",
                "7", "ABCX", "8", "ABXD", "9", "AXCD", "10", "XBCD", "14", "AXXX", "15", "XBXX", "16", "XXCX", "17", "XXXD",
                "90", "ABCDE"};
        for (int i = 0; i < forms.length; i += 2) FORMS.put(forms[i], forms[i + 1]);
    }

    private final List<String[]> shortcuts = table("shortcuts.csv");   // id, desc, action, url, fontColor
    private final List<String[]> dreams = table("dreams.csv");         // id, title, desc, num
    private final Map<String, Long> clicks = new LinkedHashMap<>();            // shortcut id -> clicks
    private final Map<String, Long> dreamKeywords = new LinkedHashMap<>();     // keyword -> searches
    private final List<String[]> dreamSearches = new ArrayList<>();            // newest last: {keyword, dream ids}
    private final Map<String, Long> numberKeywords = new LinkedHashMap<>();    // "type:keyword" -> searches

    DrawTools(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            case "num/v3/get/shortcut/list": {
                List<Object> data = new ArrayList<>();
                for (String[] s : shortcuts) {
                    data.add(map("id", s[0], "desc", s[1], "action", s[2], "url", s[3], "fontColor", s[4], "iconUrl", "",
                            "iconEtag", "", "share", "0", "shareTitle", s[1], "shareDesc", s[1]));
                }
                return with(ok(), "data", data);
            }
            case "num/v3/set/shortcut/click": {
                String id = str(q, "id", "");
                if (row(shortcuts, id) == null) return fail("0", "没有该快捷入口");
                clicks.merge(id, 1L, Long::sum);
                return with(ok(), "count", String.valueOf(clicks.get(id)));
            }
            case "dream/v3/dream/search": {
                String keyword = str(q, "keyword", "").trim();
                if (keyword.isEmpty()) return fail("0", "请输入关键词");
                List<Object> data = new ArrayList<>();
                StringBuilder ids = new StringBuilder();
                for (String[] d : dreams) {
                    if (d[1].contains(keyword) || d[2].contains(keyword)) {
                        data.add(dream(d));
                        ids.append(d[0]).append(',');
                    }
                }
                dreamKeywords.merge(keyword, 1L, Long::sum);
                dreamSearches.add(new String[] {keyword, ids.toString()});
                return with(ok(), "data", data);
            }
            case "dream/v3/huode/jinqi/dream/data": {
                // the dreams the latest searches found, newest search first, each dream once
                List<Object> data = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (int i = dreamSearches.size() - 1; i >= 0 && data.size() < PAGE; i--) {
                    for (String id : dreamSearches.get(i)[1].split(",")) {
                        if (id.isEmpty() || seen.contains(id) || data.size() >= PAGE) continue;
                        seen.add(id);
                        data.add(dream(row(dreams, id)));
                    }
                }
                return with(ok(), "data", data);
            }
            case "dream/v3/huode/remen/dream/keywords": {
                // the most searched keywords, ties in the order first searched
                List<Map.Entry<String, Long>> all = new ArrayList<>(dreamKeywords.entrySet());
                all.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Long> e : all) {
                    if (data.size() < 10) data.add(map("keyword", e.getKey(), "count", String.valueOf(e.getValue())));
                }
                return with(ok(), "data", data);
            }
            case "num/v3/jijiao/search/keyword": {
                String keyword = str(q, "keyword", "").trim();
                if (keyword.isEmpty()) return fail("0", "请输入关键词");
                String key = str(q, "type", "1") + ":" + keyword;
                numberKeywords.merge(key, 1L, Long::sum);
                return with(ok(), "count", String.valueOf(numberKeywords.get(key)));
            }
            case "guolv/v3/paichu/history/haoma":
                if (me == null || !"1".equals(stub.users.get(me).get("isVIP"))) return fail("2", "历史开奖排除为VIP功能");
                return filterHistory(q);
            default:
                return null;
        }
    }

    /**
     * The values of the number form (item) that appear exactly `times` times in the draws of the
     * range (type 8 all, 1 the last issueCount, 7 startIssue..endIssue, 2/5/6 this year, since last
     * year, since the year before), each with its draws.
     */
    private Object filterHistory(Map<String, Object> q) {
        String form = FORMS.get(str(q, "item", ""));
        if (form == null) return fail("0", "号码类型不正确");
        long type = num(q, "type"), times = num(q, "times");
        List<Map<String, Object>> range = new ArrayList<>();
        int n = stub.draws.size();
        String lastYear = n == 0 ? "0" : ((String) stub.draws.get(n - 1).get("day")).substring(0, 4);
        for (int i = 0; i < n; i++) {
            Map<String, Object> d = stub.draws.get(i);
            long ci = Long.parseLong((String) d.get("countryIssue"));
            long year = Long.parseLong(((String) d.get("day")).substring(0, 4));
            boolean in = type == 8 || (type == 1 && i >= n - num(q, "issueCount"))
                    || (type == 7 && ci >= num(q, "startIssue") && ci <= num(q, "endIssue"))
                    || (type == 2 && year == Long.parseLong(lastYear))
                    || (type == 5 && year >= Long.parseLong(lastYear) - 1)
                    || (type == 6 && year >= Long.parseLong(lastYear) - 2);
            if (in) range.add(d);
        }
        Map<String, List<Object>> byValue = new LinkedHashMap<>();
        for (Map<String, Object> d : range) {
            String num = (String) d.get("num");
            StringBuilder value = new StringBuilder();
            for (int p = 0; p < form.length(); p++) value.append(form.charAt(p) == 'X' ? 'X' : num.charAt(p));
            list(byValue, value.toString()).add(map("countryIssue", d.get("countryIssue"), "issue", d.get("issue"),
                    "num", num, "pubtime", String.valueOf(d.get("time")), "showIssue", d.get("countryIssue")));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byValue.entrySet()) {
            if (e.getValue().size() == times) data.add(map("desc", e.getKey(), "itemData", e.getValue()));
        }
        Map<String, Object> last = n == 0 ? map() : stub.draws.get(n - 1);
        return with(ok(), "result", map("cissue", last.get("countryIssue"), "pubtime", last.get("day"), "data", data));
    }

    private static Map<String, Object> dream(String[] d) {
        return map("id", d[0], "title", d[1], "desc", d[2], "num", d[3]);
    }

    private static String[] row(List<String[]> table, String id) {
        for (String[] r : table) if (r[0].equals(id)) return r;
        return null;
    }

    /** The rows of a comma-separated data file of the stand-in (header skipped), as loadDraws reads draws.csv. */
    private static List<String[]> table(String name) {
        List<String[]> rows = new ArrayList<>();
        try {
            InputStream in = DrawTools.class.getResourceAsStream("/" + name);
            if (in == null) in = new java.io.FileInputStream("stubs/server/" + name);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line = r.readLine();   // header
                while ((line = r.readLine()) != null) {
                    if (!line.trim().isEmpty()) rows.add(line.trim().split(",", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
