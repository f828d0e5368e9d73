/*
 * Stand-in for the app's backend, written for this build (see BackendStub): money: balances and their records, recharge, VIP and bills for the billing stand-in.
 */
package stub.server;

import static stub.server.BackendStub.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Money extends Part {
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
                            String.valueOf(counts[i]), "priceDesc", "¥" + counts[i] / 10, "saveDesc", "", "first", "0"));
                }
                return with(ok(), "data", data);
            }
            case "user/v3/buy/recharge": {
                if (me == null) return fail("-1", "请先登录");
                long count = num(q, "count");
                if (count <= 0) return fail("0", "请选择充值金额");
                Map<String, Object> bill = stub.bill(me, "recharge", count, count / 10.0, count + "火柴");
                return with(with(with(ok(), "aid", bill.get("aid")), "needPay", money(bill)), "desc", bill.get("desc"));
            }
            case "user/v3/get/vip/price":
                return with(ok(), "data", Arrays.asList(
                        map("id", "1", "type", "1", "title", "VIP月卡", "desc", "30天", "price", "300", "priceDesc", "300火柴", "oldPriceDesc", "", "topDesc", ""),
                        map("id", "2", "type", "1", "title", "VIP年卡", "desc", "365天", "price", "3000", "priceDesc", "3000火柴", "oldPriceDesc", "", "topDesc", "")));
            case "user/v1/buy/vip":
            case "user/v2/buy/vip/other":
                return buyVip(q, me);
            case "user/v1/get/bill": {
                if (me == null) return fail("-1", "请先登录");
                Map<String, Object> bill = stub.bills.get(str(q, "aid", ""));
                if (bill == null || !me.equals(bill.get("upk"))) return fail("0", "订单不存在");
                bill.put("chnl", str(q, "chnl", ""));
                // The charge goes to the billing stand-in (Ping++), which never pays it, so the
                // bill stays open and nothing is credited.
                Map<String, Object> charge = map("id", "ch_" + bill.get("aid"), "order_no", bill.get("aid"),
                        "channel", bill.get("chnl"), "amount", Math.round((Double) bill.get("needPay") * 100), "paid", false);
                return with(with(ok(), "type", "pingpp"), "charge", Json.write(charge));
            }
            default:
                return null;
        }
    }

    private Object buyVip(Map<String, Object> q, String me) {
        if (me == null) return fail("-1", "请先登录");
        String target = str(q, "toUpk", me);
        if (!stub.users.containsKey(target)) return fail("0", "用户不存在");
        long price = num(q, "price");
        if (price <= 0) return fail("0", "请选择套餐");
        Map<String, Object> u = stub.users.get(me);
        if ("1".equals(str(q, "useEgg", "1")) && (Long) u.get("egg") >= price) {
            stub.spend(u, price, "开通VIP", "");
            Map<String, Object> t = stub.users.get(target);
            long days = price >= 3000 ? 365 : 30;
            long from = Math.max(now(), Long.parseLong(String.valueOf(t.get("vipExpireTime"))));
            t.put("isVIP", "1");
            t.put("vipExpireTime", String.valueOf(from + days * 86400000L));
            return with(ok(), "egg", String.valueOf(u.get("egg")));
        }
        Map<String, Object> b = stub.bill(me, "vip", price, price / 10.0, "开通VIP");
        return with(with(with(fail("2", "余额不足，请支付"), "aid", b.get("aid")), "needPay", money(b)), "desc", b.get("desc"));
    }
}
