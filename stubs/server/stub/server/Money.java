/*
 * Stand-in for the app's backend, written for this build (see BackendStub): money: balances and their records, recharge,
 * VIP plans, the master pass and cards, tips, earnings and withdrawals, real-name and contract, and bills for the
 * billing stand-in.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Money extends Part {
    /** VIP plans: id, type (as ActVip names them), title, price, days. Prices are in yuan, one match a yuan, as the app's pay buttons say. */
    private static final String[][] VIP_PLANS = {{"v1", "d7", "7天体验", "6", "7"}, {"v2", "m1", "1个月", "18", "30"},
            {"v3", "m3", "3个月", "48", "90"}, {"v4", "m6", "6个月", "88", "180"}, {"v5", "m12", "12个月", "168", "365"}};
    /** Master cards: id, type, name, uses, price, list price. */
    private static final String[][] CARDS = {{"c1", "1", "大师10次卡", "10", "20", "25"},
            {"c2", "2", "大师30次卡", "30", "50", "75"}, {"c3", "3", "大师100次卡", "100", "150", "250"}};
    /** The master pass: one month (type "2", the one ActDashibaoshi shows). */
    private static final String PASS_ID = "b2", PASS_PRICE = "30";
    /** Tip amounts in yuan, by the app's choice index (ActDashangAmountSelect.AMOUNTS). */
    private static final int[] TIPS = {2, 6, 8, 18, 66, 88, 188};

    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();       // upk -> master card records
    private final Map<String, List<Map<String, Object>>> withdrawals = new HashMap<>();   // upk -> withdrawals
    private final Map<String, Map<String, Object>> realNames = new HashMap<>();           // upk -> real-name details

    Money(BackendStub stub) {
        super(stub);
    }

    @Override
    Object handle(String path, Map<String, Object> q, String me) {
        switch (path) {
            // balances and purchases
            case "user/v2/get/egg/detail":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "data", stub.page(new ArrayList<Object>(list(stub.ledger, me)), q));
            case "user/v3/get/recharge/price": {
                List<Object> data = new ArrayList<>();
                int[] counts = {60, 300, 680, 1280};
                for (int i = 0; i < counts.length; i++) {
                    data.add(map("id", String.valueOf(i + 1), "desc", counts[i] + "火柴", "discountDesc", "", "count",
                            String.valueOf(counts[i]), "priceDesc", counts[i] + "元", "saveDesc", "", "first", "0"));
                }
                return with(ok(), "data", data);
            }
            case "user/v3/buy/recharge": {
                if (me == null) return fail("-1", "请先登录");
                long count = num(q, "count");
                if (count <= 0) return fail("0", "请选择充值金额");
                // one match a yuan, as ActAsset's button says for a custom count: "充值 ￥<count>元"
                Map<String, Object> bill = stub.bill(me, "recharge", count, count, count + "火柴");
                return with(with(with(ok(), "aid", bill.get("aid")), "needPay", money(bill)), "desc", bill.get("desc"));
            }
            case "user/v3/get/vip/price": {
                List<Object> data = new ArrayList<>();
                for (String[] p : VIP_PLANS) {
                    data.add(map("id", p[0], "type", p[1], "title", p[2], "desc", p[4] + "天", "price", p[3],
                            "priceDesc", p[3] + "元", "oldPriceDesc", "", "topDesc", ""));
                }
                return with(ok(), "data", data);
            }
            case "user/v1/buy/vip":
            case "user/v2/buy/vip/other":
                return buyVip(q, me);
            case "user/v1/get/bill": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> bill = stub.bills.get(str(q, "aid", ""));
                if (bill == null || !me.equals(bill.get("upk"))) return fail("0", "订单不存在");
                return charge(bill, str(q, "chnl", ""));
            }
            // master pass and cards
            case "user/v2/get/baoshi/price":
                return with(ok(), "data", List.of(map("id", PASS_ID, "type", "2", "price", PASS_PRICE,
                        "priceDesc", PASS_PRICE + "元", "oldPriceDesc", "")));
            case "user/v2/buy/baoshi":
            case "user/v2/buy/baoshi/other":
                return buyPass(q, me);
            case "user/v3/huode/cika/price/info": {
                List<Object> data = new ArrayList<>();
                for (String[] c : CARDS) {
                    data.add(map("id", c[0], "type", c[1], "price", c[4], "oldPrice", c[5] + "元", "name", c[2],
                            "ciCount", c[3], "desc", c[2] + "：可查看大师付费帖" + c[3] + "次，30天有效", "typeTitle", c[2], "topTips", ""));
                }
                return with(ok(), "result", map("data", data));
            }
            case "user/v3/buy/dashi/cika":
            case "user/v3/buy/dashi/cika/for/otherpeople":
                return buyCard(q, me);
            case "user/v3/huode/dashika/cishu/record":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "data", stub.page(new ArrayList<Object>(list(records, me)), q));
            // tips
            case "user/v2/set/reward/user":
                return tip(q, me);
            // earnings
            case "user/v2/get/shouyi/info": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                Map<String, Object> r = ok();
                r.put("current", yuan(earned(u, "shouyi")));
                r.put("freeze", yuan(earned(u, "freeze")));
                r.put("withdrawaledAmount", yuan(earned(u, "withdrawn")));
                r.put("shiming", str(realName(me), "state", "").matches("0|2|5") ? "1" : "0");   // verified, approved or signed
                r.put("canExchangeEggEarnings", yuan(earned(u, "shouyi") - earned(u, "freeze")));
                return r;
            }
            case "user/v3/get/shouyi/tixian/record":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", map("data", stub.page(new ArrayList<Object>(list(withdrawals, me)), q)));
            case "user/v3/get/tax": {
                if (me == null) return fail("-1", "请先登录");
                double amount = amount(q);
                if (amount <= 0) return fail("0", "请输入正确的提现金额");
                return with(ok(), "result", map("shouyi", yuan(amount), "tax", yuan(tax(amount)), "finalAmount", yuan(amount - tax(amount))));
            }
            case "user/v3/set/shouyi/tixian": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                double amount = amount(q);
                String state = str(realName(me), "state", "");
                if (!"0".equals(state) && !"5".equals(state)) return fail("3", "提现前需要完成实名认证");
                if (amount <= 0 || amount > earned(u, "shouyi") - earned(u, "freeze")) return fail("0", "提现金额超过可提现收益");
                u.put("shouyi", earned(u, "shouyi") - amount);
                u.put("withdrawn", earned(u, "withdrawn") + amount);
                list(withdrawals, me).add(0, map("time", time(), "shouyi", yuan(amount), "tax", yuan(tax(amount)),
                        "finalAmount", yuan(amount - tax(amount))));
                return ok();
            }
            case "user/v2/set/shouyi/duihuan": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> u = stub.users.get(me);
                long count = num(q, "shouyi");
                if (count <= 0 || count > earned(u, "shouyi") - earned(u, "freeze")) return fail("0", "兑换数量超过可兑换收益");
                // one yuan of earnings gives one match, as ActShouyiDuihuanEgg compares them
                u.put("shouyi", earned(u, "shouyi") - count);
                u.put("egg", (Long) u.get("egg") + count);
                list(stub.ledger, me).add(0, map("change", "+" + count, "desc", "收益兑换火柴", "time", String.valueOf(now()), "rid", "", "type", "1"));
                return with(ok(), "egg", String.valueOf(u.get("egg")));
            }
            // real-name and contract
            case "user/v3/get/shiming/info":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", realName(me));
            case "user/v3/set/shiming/info/idcard": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> r = realName(me);
                if (!editable(r)) return fail("0", "认证信息审核中，不能修改");
                String name = str(q, "idcardName", "").trim(), no = str(q, "idcardNo", "").trim().toUpperCase(Locale.ROOT);
                if (name.isEmpty()) return fail("0", "姓名不能为空");
                if (!idNumber(no)) return fail("0", "请填写真实的身份证号");
                r.put("idcardName", name);
                r.put("idcardNo", no);
                return ok();
            }
            case "user/v3/set/shiming/info/zfb": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> r = realName(me);
                if (!editable(r)) return fail("0", "认证信息审核中，不能修改");
                String name = str(q, "zfbName", "").trim(), no = str(q, "zfbNo", "").trim();
                if (name.isEmpty() || no.isEmpty()) return fail("0", "支付宝信息不能为空");
                r.put("zfbName", name);
                r.put("zfbNo", no);
                return ok();
            }
            case "user/v3/tijiao/shiming/shenhe/apply": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> r = realName(me);
                if (!editable(r)) return fail("0", "认证信息已提交");
                for (String k : new String[] {"idcardName", "idcardNo", "zfbName", "zfbNo", "img1Url", "img2Url", "img3Url"}) {
                    if (str(r, k, "").isEmpty()) return fail("0", "认证信息不完整");
                }
                r.put("state", "1");   // in review
                return ok();
            }
            case "user/v3/get/sign/telephone":
                if (me == null) return fail("-1", "请先登录");
                return with(ok(), "result", map("telephone", stub.users.get(me).get("phone")));
            case "user/v3/send/sign/hetong/smscode": {
                if (me == null) return fail("-1", "请先登录");
                if (!"2".equals(realName(me).get("state"))) return fail("0", "审核通过后才能签署合同");
                String phone = (String) stub.users.get(me).get("phone");
                String code = String.format("%04d", stub.random.nextInt(10000));
                stub.smsCodes.put(phone, code);
                log("SMS code for " + phone + ": " + code);
                return with(ok(), "rspMsg", "验证码已发送");
            }
            case "user/v4/shenqing/sign/hetong": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> r = realName(me);
                String phone = (String) stub.users.get(me).get("phone");
                if (!"2".equals(r.get("state"))) return fail("0", "审核通过后才能签署合同");
                if (!str(q, "smsCode", "").equals(stub.smsCodes.get(phone))) return fail("0", "验证码错误");
                stub.smsCodes.remove(phone);
                r.put("signed", "1");
                return ok();
            }
            case "user/v3/confirm/sign/finish": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> r = realName(me);
                if (!"1".equals(r.get("signed"))) return fail("0", "合同尚未签署");
                r.put("state", "5");
                return ok();
            }
            default:
                return null;
        }
    }

    @Override
    Object form(String path, Map<String, Object> q, String me, List<Object> imgs) {
        if (!"form/v3/upload/shiming/info/idcardimg".equals(path)) return null;
        Map<String, Object> r = realName(me);
        if (!editable(r)) return fail("0", "认证信息审核中，不能修改");
        // the files come in slot order (front, back, in hand), only for the slots marked "1"
        int next = 0;
        for (int slot = 1; slot <= 3; slot++) {
            if (!"1".equals(str(q, "img" + slot + "Sign", "0"))) continue;
            if (next >= imgs.size()) return fail("0", "身份证照片上传失败");
            r.put("img" + slot + "Url", ((Map<?, ?>) imgs.get(next++)).get("ossMd5Url"));
        }
        return with(ok(), "result", r);
    }

    // ---- purchases ----

    private Object buyVip(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        String target = str(q, "toUpk", me);
        if (!stub.users.containsKey(target)) return fail("0", "用户不存在");
        String[] plan = null;
        for (String[] p : VIP_PLANS) if (p[0].equals(str(q, "id", ""))) plan = p;
        if (plan == null) return fail("0", "请选择套餐");
        if (!target.equals(me) && "d7".equals(plan[1])) return fail("0", "该套餐不能赠送");
        long price = Long.parseLong(plan[3]);
        Map<String, Object> u = stub.users.get(me);
        if (target.equals(me) && "1".equals(str(q, "useEgg", "0")) && (Long) u.get("egg") >= price) {
            stub.spend(u, price, "开通VIP" + plan[2], "");
            Map<String, Object> t = stub.users.get(target);
            long from = Math.max(now(), Long.parseLong(String.valueOf(t.get("vipExpireTime"))));
            t.put("isVIP", "1");
            t.put("vipExpireTime", String.valueOf(from + Long.parseLong(plan[4]) * 86400000L));
            return with(ok(), "egg", String.valueOf(u.get("egg")));
        }
        Map<String, Object> b = stub.bill(me, "vip", price, price, "VIP" + plan[2] + giftNote(target, me));
        b.put("target", target);
        return with(with(with(fail("2", "余额不足，请支付"), "aid", b.get("aid")), "needPay", money(b)), "desc", b.get("desc"));
    }

    private Object buyPass(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        String target = str(q, "toUpk", me);
        if (!stub.users.containsKey(target)) return fail("0", "用户不存在");
        if (!PASS_ID.equals(str(q, "id", ""))) return fail("0", "请选择包时套餐");
        long price = Long.parseLong(PASS_PRICE);
        Map<String, Object> u = stub.users.get(me);
        if (target.equals(me) && "1".equals(str(q, "useEgg", "0")) && (Long) u.get("egg") >= price) {
            stub.spend(u, price, "大师包月", "");
            long from = Math.max(now(), Long.parseLong(str(u, "baoshiExpireTime", "0")));
            u.put("baoshiExpireTime", String.valueOf(from + 30 * 86400000L));
            return with(ok(), "egg", String.valueOf(u.get("egg")));
        }
        // a paid bill sets the target's baoshiExpireTime 30 days on
        Map<String, Object> b = stub.bill(me, "baoshi", price, price, "大师包月" + giftNote(target, me));
        b.put("target", target);
        return with(with(with(fail("2", "余额不足，请支付"), "aid", b.get("aid")), "needPay", money(b)), "desc", b.get("desc"));
    }

    private Object buyCard(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        String target = str(q, "toUpk", me);
        if (!stub.users.containsKey(target)) return fail("0", "用户不存在");
        String[] card = null;
        for (String[] c : CARDS) if (c[0].equals(str(q, "id", ""))) card = c;
        if (card == null) return fail("0", "请选择次卡");
        long price = Long.parseLong(card[4]);
        Map<String, Object> u = stub.users.get(me);
        if (target.equals(me) && "1".equals(str(q, "useEgg", "0")) && (Long) u.get("egg") >= price) {
            stub.spend(u, price, "购买" + card[2], "");
            @SuppressWarnings("unchecked")
            List<Object> cards = (List<Object>) u.computeIfAbsent("dashiCardList", k -> new ArrayList<Object>());
            cards.add(map("type", card[1], "title", card[2], "standardCount", card[3], "balanceCount", card[3],
                    "expireTimes", String.valueOf(now() + 30 * 86400000L)));
            list(records, me).add(0, map("desc", "购买" + card[2], "time", time(), "change", "+" + card[3]));
            return with(ok(), "result", map("egg", String.valueOf(u.get("egg"))));
        }
        // a paid bill adds the card to the target's dashiCardList
        Map<String, Object> b = stub.bill(me, "cika", price, price, card[2] + giftNote(target, me));
        b.put("target", target);
        list(records, me).add(0, map("desc", "下单" + b.get("desc") + "，待支付（" + b.get("aid") + "）", "time", time(), "change", "0"));
        return with(fail("2", "余额不足，请支付"), "result", map("aid", b.get("aid"), "needPay", money(b), "desc", b.get("desc")));
    }

    private Object tip(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        String to = str(q, "toUpk", "");
        if (to.equals(me)) return fail("0", "不能打赏自己");
        if (!stub.users.containsKey(to)) return fail("0", "用户不存在");
        int choice = (int) num(q, "choice");
        if (!str(q, "choice", "").matches("\\d+") || choice >= TIPS.length) return fail("0", "请选择打赏金额");
        long amount = TIPS[choice];
        Map<String, Object> u = stub.users.get(me), t = stub.users.get(to);
        long eggs = "1".equals(str(q, "useEgg", "0")) ? Math.min((Long) u.get("egg"), amount) : 0;
        if (eggs == amount) {
            stub.spend(u, amount, "打赏" + t.get("name"), "");
            t.put("shouyi", earned(t, "shouyi") + amount);
            return with(ok(), "egg", String.valueOf(u.get("egg")));
        }
        // the rest is a bill; a paid bill would credit the receiver's earnings
        Map<String, Object> b = stub.bill(me, "tip", amount, amount - eggs, "打赏" + t.get("name") + amount + "元");
        b.put("target", to);
        Map<String, Object> r = charge(b, str(q, "chnl", ""));
        r.put("state", "2");
        return r;
    }

    /** The bill's Ping++ charge for the billing stand-in, which never pays it: the bill stays open and nothing is credited. */
    private Map<String, Object> charge(Map<String, Object> bill, String chnl) {
        bill.put("chnl", chnl);
        Map<String, Object> charge = map("id", "ch_" + bill.get("aid"), "order_no", bill.get("aid"),
                "channel", chnl, "amount", Math.round((Double) bill.get("needPay") * 100), "paid", false);
        return with(with(ok(), "type", "pingpp"), "charge", Json.write(charge));
    }

    // ---- earnings and real-name ----

    private Map<String, Object> realName(String upk) {
        return realNames.computeIfAbsent(upk, k -> map("state", "", "idcardName", "", "idcardNo", "", "zfbName", "",
                "zfbNo", "", "img1Url", "", "img2Url", "", "img3Url", ""));
    }

    /** Changes are taken before a submission and after a refusal ("", "3", "4"), as the app's edit screens allow. */
    private static boolean editable(Map<String, Object> r) {
        return str(r, "state", "").matches("|3|4");
    }

    /** A resident ID number: 15 digits, or 17 digits and the GB 11643 check character. */
    static boolean idNumber(String no) {
        if (no.matches("\\d{15}")) return true;
        if (!no.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }

    /** Tax on a withdrawal as on labour income: 20% of what exceeds 800 yuan, of 80% above 4000. */
    private static double tax(double amount) {
        // The 20% rate applies at every size here. The withholding rules for labour income instead
        // charge 30% on taxable income over 20000 yuan and 40% over 50000. For 30000 yuan, this
        // gives 30000 × 0.8 × 0.2 = 4800, where those rules give 24000 × 0.3 − 2000 = 5200.
        return amount <= 4000 ? Math.max(0, amount - 800) * 0.2 : amount * 0.8 * 0.2;
    }

    private static double amount(Map<String, Object> q) {
        try {
            return Double.parseDouble(str(q, "shouyi", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double earned(Map<String, Object> u, String key) {
        Object v = u.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static String yuan(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private String giftNote(String target, String me) {
        return target.equals(me) ? "" : "（赠送" + stub.users.get(target).get("name") + "）";
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
