package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Wallets: each user's sums per currency (table "wallets": uid, currency_id, currency_type 1 for
 * points and 2 for money, currency_name, sum as a decimal string); orders (table "wallet_orders",
 * made to be paid by Alipay, or paid at once from a wallet); wallet messages (table "wallet_tips":
 * uid, msg_title, msg_content, url, create_time_i), one for each payment from a wallet.
 */
public class Wallet {

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("wallet_details_url", r -> {
            String uid = Posts.actor(store, r, "uid");
            if (store.get("users", uid) == null) return StubServer.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row w : store.where("wallets", "uid", uid)) list.add(card(w));
            return StubServer.ok("list", list);
        });

        server.on("wallet_points_url", r -> {
            String uid = Posts.actor(store, r, "uid");
            Store.Row w = wallet(store, uid, r);
            // A user who never had a wallet of a currency holds none of it; the wallet stays empty.
            Store.Row currency = w != null ? w : wallet(store, null, r);
            if (currency == null) return StubServer.fail("没有这个账户");
            return StubServer.ok("currency_name", currency.str("currency_name"), "sum", w != null ? w.str("sum") : "0");
        });

        // An order to be paid by Alipay: kept unpaid; Alipay would tell the server when it is paid.
        server.on("wallet_order_pay_url", r -> {
            String uid = Posts.actor(store, r, "uid");
            BigDecimal money = amount(r.get("pay_money"));
            if (money == null) return StubServer.fail("金额有误");
            Store.Row order = store.add("wallet_orders", order(uid, r, "unpaid"));
            String name = r.has("order_name") ? r.get("order_name") : r.get("title");
            String detail = r.has("info") ? r.get("info") : name;
            return StubServer.ok("order_sn", order.str("id"), "order_name", name, "order_detail", detail,
                    "pay_money", money.toPlainString());
        });

        // Pays an order from the user's wallet: lowers its sum, never below zero.
        server.on("points_exchange_url", r -> {
            String uid = Posts.actor(store, r, "uid");
            Store.Row w = wallet(store, uid, r);
            if (w == null) return StubServer.fail("没有这个账户");
            BigDecimal price = amount(r.get("integral"));
            if (price == null) return StubServer.fail("金额有误");
            BigDecimal sum = new BigDecimal(w.str("sum"));
            if (sum.compareTo(price) < 0) return StubServer.fail(w.str("currency_name") + "不足");
            w.put("sum", sum.subtract(price).toPlainString());
            store.add("wallet_orders", order(uid, r, "paid"));
            store.add("wallet_tips", new Store.Row("uid", uid, "msg_title", w.str("currency_name") + "支付",
                    "msg_content", (r.has("title") ? r.get("title") : r.get("order_name")) + "：" + price.toPlainString()
                    + w.str("currency_name"), "url", r.has("details_url") ? r.get("details_url") : null, "create_time_i", System.currentTimeMillis() / 1000));
            return StubServer.ok("currency_name", w.str("currency_name"), "sum", w.str("sum"));
        });

        // The user's wallet messages, newest first, size from index.
        server.on("wallet_tips_url", r -> {
            People.reads(store, "wallet_reads", Posts.actor(store, r, "uid")).put("seen", store.newId());
            List<Store.Row> tips = new ArrayList<Store.Row>(store.where("wallet_tips", "uid", Posts.actor(store, r, "uid")));
            Collections.reverse(tips);
            tips.sort(Comparator.comparingLong((Store.Row t) -> t.num("create_time_i")).reversed());
            long index = Math.max(0, r.getLong("index", 0));
            List<Store.Row> page = Feeds.slice(tips, index, r.getLong("size", 10));
            if (page.isEmpty()) return Posts.notHave("没有更多消息");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row t : page) {
                list.add(StubServer.ok("msg_id", t.str("id"), "msg_title", t.str("msg_title"), "msg_content",
                        t.str("msg_content"), "url", t.get("url"), "create_time_i", t.num("create_time_i")));
            }
            return StubServer.ok("not_have", index + page.size() >= tips.size(), "list", list);
        });

        server.on("wallet_tips_delete_url", r -> {
            Store.Row tip = store.get("wallet_tips", r.get("msg_id"));
            if (tip == null || !tip.str("uid").equals(Posts.actor(store, r, "uid"))) return StubServer.fail("消息不存在");
            store.remove("wallet_tips", tip.str("id"));
            return StubServer.ok();
        });
    }

    /** The user's wallet (anyone's when uid is null) that the request names by currency_id, else by currency_type. */
    static Store.Row wallet(Store store, String uid, Request r) {
        for (Store.Row w : uid == null ? store.all("wallets") : store.where("wallets", "uid", uid)) {
            if (r.has("currency_id") && !r.get("currency_id").isEmpty()) {
                if (r.get("currency_id").equals(w.str("currency_id"))) return w;
            } else if (String.valueOf(w.num("currency_type")).equals(r.get("currency_type"))) {
                return w;
            }
        }
        return null;
    }

    static Map<String, Object> card(Store.Row w) {
        return StubServer.ok("currency_id", w.str("currency_id"), "currency_type", w.num("currency_type"),
                "currency_name", w.str("currency_name"), "sum", w.str("sum"));
    }

    /** A positive amount, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim());
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Store.Row order(String uid, Request r, String state) {
        Store.Row order = new Store.Row("uid", uid, "state", state);
        for (String key : new String[] {"pay_money", "integral", "currency_id", "currency_type", "order_from", "order_way",
                "title", "info", "details_url", "order_name", "param", "callback_url"}) {
            if (r.has(key)) order.put(key, r.get(key));
        }
        return order;
    }
}
