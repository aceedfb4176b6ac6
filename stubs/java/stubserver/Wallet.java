package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wallets: each user's sums per currency (table "wallets": uid, currency_id, currency_type 1 for
 * points and 2 for money, currency_name, sum as a decimal string).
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
            if (w == null) return StubServer.fail("没有这个账户");
            return StubServer.ok("currency_name", w.str("currency_name"), "sum", w.str("sum"));
        });
    }

    /** The user's wallet that the request names by currency_id, else by currency_type. */
    static Store.Row wallet(Store store, String uid, Request r) {
        for (Store.Row w : store.where("wallets", "uid", uid)) {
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
}
