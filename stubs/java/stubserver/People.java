/*
 * Registers handlers on the shared StubServer that answer the app's social requests from tables
 * kept in its Store: users, cards, friend_reqs, friends, msgs, places, posts, replies, acts,
 * wallet_tips and the per-user read rows. Handlers read request fields, change stored rows in
 * place, and answer with StubServer.ok or fail maps; lists go through StubServer.page with plen or
 * len. A friend request stays pending at state 0 until it is answered with 1 (accept) or 2
 * (refuse), and accepting adds one friends row that friendship, friendsOf and the friend feeds
 * then look up. The red-dot counts in status compare stored rows with the user's read rows, and
 * user_status_all_url stamps the feed read time only after counting, so that answer still shows
 * the new feeds. Feed rows are rebuilt from posts and replies on each call and sorted newest
 * first. A mute's expiry is only applied when gagged next looks at the user's row.
 */
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Users among themselves: cards, friend requests and friends (friends exchange cards, net friends
 * don't), messages between two users, a user's page and its visits, feeds made from posts and
 * replies, collected posts, mutes by a manager of the app, and users near a stored place.
 * Times are in seconds.
 */
public class People {

    /** Request flags: a friend (who must have a card) or a net friend. */
    static final int FRIEND = 0, NET_FRIEND = 1;
    /** How far away a user still counts as nearby, in metres. */
    static final int NEARBY_METRES = 50000;

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("query_card_info_url", r -> {
            Store.Row card = card(store, r.get("uid"));
            Store.Row reply = new Store.Row("ret", true, "have_card", card != null);
            for (String k : CARD) reply.put(k, card == null ? "" : card.str(k));
            return reply;
        });

        server.on("save_card_info_url", r -> {
            if (user(store, r.get("uid")) == null) return StubServer.fail("用户不存在");
            if (!r.has("name")) return StubServer.fail("请填写名片上的姓名");
            Store.Row card = card(store, r.get("uid"));
            if (card == null) card = store.add("cards", new Store.Row("uid", r.get("uid")));
            for (String k : CARD) card.put(k, r.has(k) ? r.get(k) : "");
            return StubServer.ok("msg", "名片已保存");
        });

        // A friend request needs the sender's card; asking again replaces the pending request.
        server.on("sns_make_friend_url", r -> {
            String uid = r.get("uid"), to = r.get("to_uid");
            int flag = (int) r.getLong("flag", FRIEND);
            if (user(store, uid) == null || user(store, to) == null) return StubServer.fail("用户不存在");
            if (uid.equals(to)) return StubServer.fail("不能加自己为好友");
            if (friendship(store, uid, to) != null) return StubServer.fail("你们已经是好友了");
            if (flag == FRIEND && card(store, uid) == null) return noCard();
            for (Store.Row req : store.where("friend_reqs", "uid", uid)) {
                if (to.equals(req.str("to_uid")) && req.num("state") == 0) store.remove("friend_reqs", req.str("id"));
            }
            store.add("friend_reqs", new Store.Row("uid", uid, "to_uid", to, "flag", (long) flag, "state", 0L, "time", now()));
            return StubServer.ok("msg", "好友请求已发送", "have_no_card", false);
        });

        // The requests waiting for the user's answer, newest first.
        server.on("get_mkf_reqs", r -> {
            List<Store.Row> waiting = new ArrayList<Store.Row>();
            for (Store.Row req : store.where("friend_reqs", "to_uid", r.get("uid"))) {
                if (req.num("state") == 0) waiting.add(0, req);
            }
            if (waiting.isEmpty()) return StubServer.fail("暂时没有好友请求");
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row req : StubServer.page(waiting, r, "len")) {
                Store.Row from = user(store, req.str("uid"));
                list.add(new Store.Row("mf_id", req.str("id"), "uid", req.str("uid"), "user_name", from.str("name"),
                        "tx_id", str(from, "tx_id"), "flag", req.num("flag"), "time", req.num("time")));
            }
            return StubServer.ok("size", list.size(), "list", list);
        });

        // check 1 accepts (a friend needs the answerer's card too), 2 refuses.
        server.on("rsp_mkf_req", r -> {
            Store.Row req = store.get("friend_reqs", r.get("mf_id"));
            // the app reads have_no_card from every answer
            if (req == null || !req.str("to_uid").equals(r.get("uid")) || req.num("state") != 0) {
                return failNoCard("该请求已处理", false);
            }
            long check = r.getLong("check", 0);
            if (check != 1 && check != 2) return failNoCard("参数错误", false);
            if (check == 1 && req.num("flag") == FRIEND && card(store, r.get("uid")) == null) return noCard();
            req.put("state", check);
            if (check == 1 && friendship(store, req.str("uid"), req.str("to_uid")) == null) {
                store.add("friends", new Store.Row("uid", req.str("uid"), "fuid", req.str("to_uid"), "flag", req.num("flag"), "time", now()));
            }
            return StubServer.ok("msg", check == 1 ? "已同意" : "已拒绝", "have_no_card", false);
        });

        server.on("sns_good_friends", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row f : friendsOf(store, r.get("uid"), FRIEND)) {
                Store.Row row = person(store, other(f, r.get("uid")), f.num("time"));
                Store.Row card = card(store, row.str("uid"));
                for (String k : CARD) {
                    if (!k.equals("name")) row.put(k, card == null ? "" : card.str(k));
                }
                list.add(row);
            }
            return StubServer.ok("list", StubServer.page(list, r, "len"));
        });

        server.on("sns_net_friends", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row f : friendsOf(store, r.get("uid"), NET_FRIEND)) {
                list.add(person(store, other(f, r.get("uid")), f.num("time")));
            }
            return StubServer.ok("list", StubServer.page(list, r, "len"));
        });

        // Strangers: users the user has messages with and no friendship, by the last message.
        server.on("sns_unkown_friends", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row last : conversations(store, r.get("uid"))) {
                String who = other(last, r.get("uid"));
                if (friendship(store, r.get("uid"), who) == null) list.add(person(store, who, last.num("time")));
            }
            return StubServer.ok("list", StubServer.page(list, r, "len"));
        });

        // xkind "audio" carries a recording (xid, xlen in ms); anything else is text.
        server.on("sns_send_msg", r -> {
            String uid = r.get("uid"), to = r.get("to_uid");
            if (user(store, uid) == null || user(store, to) == null) return StubServer.fail("用户不存在");
            boolean audio = "audio".equals(r.get("xkind"));
            if (audio ? store.media(r.get("xid")) == null : !r.has("msg")) return StubServer.fail("消息不能为空");
            Store.Row msg = store.add("msgs", new Store.Row("from_uid", uid, "to_uid", to,
                    "msg", r.has("msg") ? r.get("msg") : "", "xkind", audio ? "audio" : "text",
                    "xid", audio ? r.get("xid") : "0", "xlen", audio ? r.getLong("xlen", 0) : 0L,
                    "time", now(), "readed", false));
            return StubServer.ok("msg", "发送成功", "msg_id", msg.str("id"), "time", msg.num("time"));
        });

        // One row per other user: the last message and how many of theirs are unread.
        server.on("sns_user_msgs", r -> {
            String uid = r.get("uid");
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row last : StubServer.page(conversations(store, uid), r, "plen")) {
                String who = other(last, uid);
                Store.Row row = person(store, who, last.num("time"));
                row.put("from_uid", last.str("from_uid"));
                row.put("msg_id", last.num("id"));
                row.put("msg", last.str("msg"));
                row.put("xkind", last.str("xkind"));
                row.put("xid", last.num("xid"));
                row.put("xlen", last.num("xlen"));
                row.put("msg_new", (long) unread(store, who, uid).size());
                list.add(row);
            }
            return StubServer.ok("size", list.size(), "not_have", list.isEmpty(), "list", list);
        });

        // The messages between uid and to_uid, oldest first; the ones to uid are then read.
        server.on("sns_get_msgs", r -> {
            String uid = r.get("uid"), to = r.get("to_uid");
            List<Store.Row> between = new ArrayList<Store.Row>();
            for (Store.Row m : store.all("msgs")) {
                if (uid.equals(m.str("from_uid")) && to.equals(m.str("to_uid"))
                        || to.equals(m.str("from_uid")) && uid.equals(m.str("to_uid"))) between.add(m);
            }
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row m : StubServer.page(between, r, "plen")) {
                list.add(new Store.Row("msg_id", m.str("id"), "uid", m.str("from_uid"),
                        "tx_id", str(user(store, m.str("from_uid")), "tx_id"), "msg", m.str("msg"),
                        "xking", m.str("xkind"), "xId", m.str("xid"), "xlen", m.num("xlen"), "time", m.num("time")));
                if (uid.equals(m.str("to_uid"))) m.put("readed", true);
            }
            return StubServer.ok("size", list.size(), "not_have", list.size() < r.getLong("plen", 10), "list", list);
        });

        // A user's page seen by uid: the profile, whether a manager muted them; the visit is kept.
        server.on("sns_get_user_info_url", r -> {
            Store.Row u = user(store, r.get("to_uid"));
            if (u == null) return StubServer.fail("用户不存在");
            if (r.has("uid") && !r.get("uid").equals(u.str("uid")) && user(store, r.get("uid")) != null) {
                Posts.visit(store, "user", u.str("uid"), r.get("uid"));
            }
            return StubServer.ok("uid", u.str("uid"), "nick", u.str("name"), "tx_id", str(u, "tx_id"),
                    "desc", str(u, "desc"), "disabletalk", gagged(store, u.str("uid")) ? "1" : "0");
        });

        // disable_time is in minutes, 0 for good; the mute is kept on the user's row.
        server.on("gag_add_url", r -> {
            String refused = checkManager(store, r);
            if (refused != null) return StubServer.fail(refused);
            long minutes = r.getLong("disable_time", 0);
            Store.Row u = user(store, r.get("app_uid"));
            u.put("disabletalk", "1");
            u.put("gag_until", minutes > 0 ? now() + minutes * 60 : 0L);
            u.put("gag_msg", r.has("msg") ? r.get("msg") : "");
            return StubServer.ok("msg", "已禁言");
        });

        server.on("gag_cancel_url", r -> {
            String refused = checkManager(store, r);
            if (refused != null) return StubServer.fail(refused);
            if (!gagged(store, r.get("app_uid"))) return StubServer.fail("该用户没有被禁言");
            user(store, r.get("app_uid")).put("disabletalk", "0");
            return StubServer.ok("msg", "已解除禁言");
        });

        // The user's place is kept from each request; the others within NEARBY_METRES, nearest first.
        server.on("nearby_users", r -> {
            String lng = r.has("gps_lng") ? r.get("gps_lng") : null, lat = r.has("gps_lat") ? r.get("gps_lat") : null;
            double[] here;
            try {
                here = new double[]{Double.parseDouble(lng), Double.parseDouble(lat)};
            } catch (RuntimeException e) {
                return StubServer.fail("无法获取您的位置");
            }
            String uid = r.get("uid");
            if (user(store, uid) != null) {
                List<Store.Row> mine = store.where("places", "uid", uid);
                Store.Row place = mine.isEmpty() ? store.add("places", new Store.Row("uid", uid, "save_time", now())) : mine.get(0);
                String addr = r.has("loc_addr") ? r.get("loc_addr") : r.get("addr");
                place.put("gps_lng", here[0]);
                place.put("gps_lat", here[1]);
                place.put("loc_addr", addr == null ? "" : addr);
                place.put("update_time", now());
            }
            List<Store.Row> near = new ArrayList<Store.Row>();
            for (Store.Row place : store.all("places")) {
                long d = Math.round(metres(here, place));
                if (!place.str("uid").equals(uid) && d <= NEARBY_METRES && user(store, place.str("uid")) != null) {
                    Store.Row row = person(store, place.str("uid"), 0);
                    row.remove("time");
                    row.put("distance", d);
                    row.put("save_time", place.num("save_time"));
                    row.put("update_time", place.num("update_time"));
                    Store.Row post = lastOf(store.where("posts", "uid", place.str("uid")), "create_time");
                    row.put("dynamic", post == null ? "null" : new Gson().toJson(new Store.Row("title", post.str("subject"))));
                    near.add(row);
                }
            }
            near.sort(Comparator.comparingLong(x -> x.num("distance")));
            List<Store.Row> list = StubServer.page(near, r, "plen");
            return StubServer.ok("size", list.size(), "not_have", list.size() < r.getLong("plen", 10), "list", list);
        });

        server.on("user_posts_url", r -> feeds(store, r, r.get("uid"), Feeds.POSTS));
        server.on("user_replys_url", r -> feeds(store, r, r.get("uid"), Feeds.REPLIES));
        server.on("user_feeds_all_me_url", r -> feeds(store, r, r.get("uid"), Feeds.ME));
        server.on("user_friend_feeds_url", r -> feeds(store, r, r.get("uid"), Feeds.FRIENDS));
        server.on("userfeeds_sec_url", r -> feeds(store, r, r.get("uid"), Feeds.ALL));

        // Marks the user's feeds read; answers the counts the red dots show.
        server.on("user_status_all_url", r -> {
            Map<String, Object> counts = status(store, r.get("uid"));
            reads(store, "feed_reads", r.get("uid")).put("time", now());
            return counts;
        });

        server.on("get_user_status_url", r -> status(store, Posts.actor(store, r, "uid")));

        // Posts the user collected (acts op 0 of kind 1), newest first.
        server.on("bbs_get_acts_url", r -> {
            List<Store.Row> acts = new ArrayList<Store.Row>();
            for (Store.Row act : store.where("acts", "uid", r.get("uid"))) {
                Store.Row post = store.get("posts", act.str("post_id"));
                if (act.num("op") == 0 && act.num("act_kind") == 1 && post != null) {
                    Store.Row owner = user(store, post.str("uid"));
                    acts.add(0, new Store.Row("post_id", post.str("post_id"), "uid", act.str("uid"),
                            "owner_uid", post.str("uid"), "owner_name", owner == null ? "" : owner.str("name"),
                            "kind_id", post.str("kind_id"), "subject", post.str("subject"),
                            "img_id", str(owner, "tx_id"), "create_time", act.num("time")));
                }
            }
            List<Store.Row> list = StubServer.page(acts, r, "plen");
            return StubServer.ok("size", list.size(), "not_have", list.size() < r.getLong("plen", 10), "list", list);
        });
    }

    /**
     * The counts the red dots show: messages to the user still unread, friend requests to them still
     * waiting, wallet messages added since their last fetch of them, and their friends' feeds since
     * user_status_all_url last marked their feeds read.
     */
    static Map<String, Object> status(Store store, String uid) {
        int msgs = 0, reqs = 0, tips = 0, feeds = 0;
        long tipsRead = reads(store, "wallet_reads", uid).num("seen"), feedsRead = reads(store, "feed_reads", uid).num("time");
        for (Store.Row m : store.where("msgs", "to_uid", uid)) {
            if (!Boolean.TRUE.equals(m.get("readed"))) msgs++;
        }
        for (Store.Row req : store.where("friend_reqs", "to_uid", uid)) {
            if (req.num("state") == 0) reqs++;
        }
        for (Store.Row t : store.where("wallet_tips", "uid", uid)) {
            if (t.num("id") > tipsRead) tips++;
        }
        for (Store.Row f : feedRows(store, uid, Feeds.FRIENDS)) {
            if (f.num("save_time") > feedsRead) feeds++;
        }
        return StubServer.ok("umsg_new", msgs, "wallet_new", tips, "freq_cnt", reqs, "feed_cnt", feeds);
    }

    /**
     * The user's row of reads, made when missing: feed_reads keeps under time when their feeds were
     * last marked read, wallet_reads under seen an id above every id given when they last fetched
     * their wallet messages.
     */
    static Store.Row reads(Store store, String table, String uid) {
        List<Store.Row> seen = store.where(table, "uid", uid);
        return seen.isEmpty() ? store.add(table, new Store.Row("uid", uid)) : seen.get(0);
    }

    /** The fields of a card (FriendInfo's). */
    static final String[] CARD = {"name", "nick", "phone", "short_num", "email", "qq", "home_addr", "desc"};

    enum Feeds { POSTS, REPLIES, ME, FRIENDS, ALL }

    /**
     * A page of feeds, newest first, with every key TrendsInfo reads (and LastPosts' among them):
     * the user's posts or replies, what concerns the user (theirs and replies to their posts),
     * their friends' and net friends', or everyone's.
     */
    static Map<String, Object> feeds(Store store, Request r, String uid, Feeds which) {
        List<Store.Row> all = feedRows(store, uid, which);
        List<Store.Row> reads = uid == null ? new ArrayList<Store.Row>() : store.where("feed_reads", "uid", uid);
        long readTime = reads.isEmpty() ? 0 : reads.get(0).num("time");
        for (Store.Row f : all) f.put("readed", f.num("save_time") <= readTime);
        List<Store.Row> list = StubServer.page(all, r, "plen");
        return StubServer.ok("msg", list.isEmpty() ? "没有更多动态信息" : "", "size", list.size(),
                "not_have", list.size() < r.getLong("plen", 10), "list", list);
    }

    static List<Store.Row> feedRows(Store store, String uid, Feeds which) {
        List<Store.Row> all = new ArrayList<Store.Row>();
        for (Store.Row p : store.all("posts")) {
            if (which == Feeds.REPLIES || !concerns(store, uid, p.str("uid"), which)) continue;
            all.add(feed(store, "post", p.str("post_id"), p.str("uid"), p, p.str("content"), p.num("create_time"), "发表了话题"));
        }
        for (Store.Row re : store.all("replies")) {
            Store.Row p = store.get("posts", re.str("post_id"));
            if (p == null || which == Feeds.POSTS) continue;
            boolean toMine = which == Feeds.ME && String.valueOf(uid).equals(p.str("uid"));
            if (!toMine && !concerns(store, uid, re.str("uid"), which)) continue;
            all.add(feed(store, "reply", re.str("reply_id"), re.str("uid"), p, re.str("content"), re.num("reply_time"), "回复了话题"));
        }
        all.sort(Comparator.comparingLong((Store.Row x) -> x.num("save_time")).reversed());
        return all;
    }

    static boolean concerns(Store store, String uid, String author, Feeds which) {
        switch (which) {
            case ALL:
                return true;
            case FRIENDS:
                return friendship(store, uid, author) != null;
            default:
                return author != null && author.equals(uid);
        }
    }

    static Store.Row feed(Store store, String kind, String id, String uid, Store.Row post, String text, long time, String tips) {
        Store.Row author = user(store, uid);
        return new Store.Row("feed_id", kind + "." + id, "uid", uid, "user_name", author == null ? "" : author.str("name"),
                "tx_id", str(author, "tx_id"), "kind", kind, "kind_id", post.str("kind_id"), "title", post.str("subject"),
                "msg", text, "content", text, "cs", "cs://话说." + post.str("post_id") + "/" + post.str("subject") + "//",
                "tips", tips, "loc_addr", str(post, "loc_addr"), "save_time", time, "readed", false);
    }

    static Store.Row user(Store store, String uid) {
        return uid == null ? null : store.get("users", uid);
    }

    static Store.Row card(Store store, String uid) {
        List<Store.Row> cards = store.where("cards", "uid", uid);
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** A user as a row of the address book: uid, name, tx_id and the given time. */
    static Store.Row person(Store store, String uid, long time) {
        Store.Row u = user(store, uid);
        return new Store.Row("uid", uid, "name", u == null ? "" : u.str("name"), "tx_id", str(u, "tx_id"), "time", time);
    }

    static Store.Row friendship(Store store, String a, String b) {
        for (Store.Row f : store.all("friends")) {
            if (a != null && b != null && (a.equals(f.str("uid")) && b.equals(f.str("fuid")) || b.equals(f.str("uid")) && a.equals(f.str("fuid")))) {
                return f;
            }
        }
        return null;
    }

    static List<Store.Row> friendsOf(Store store, String uid, int flag) {
        List<Store.Row> found = new ArrayList<Store.Row>();
        for (Store.Row f : store.all("friends")) {
            if ((f.str("uid").equals(uid) || f.str("fuid").equals(uid)) && f.num("flag") == flag) found.add(f);
        }
        return found;
    }

    /** The other side of a friendship (uid, fuid) or a message (from_uid, to_uid). */
    static String other(Store.Row row, String uid) {
        String a = row.containsKey("fuid") ? row.str("uid") : row.str("from_uid");
        String b = row.containsKey("fuid") ? row.str("fuid") : row.str("to_uid");
        return uid.equals(a) ? b : a;
    }

    /** The last message with each other user, newest first. */
    static List<Store.Row> conversations(Store store, String uid) {
        List<Store.Row> lasts = new ArrayList<Store.Row>();
        List<String> seen = new ArrayList<String>();
        List<Store.Row> msgs = store.all("msgs");
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Store.Row m = msgs.get(i);
            if (!uid.equals(m.str("from_uid")) && !uid.equals(m.str("to_uid"))) continue;
            String who = other(m, uid);
            if (!seen.contains(who)) {
                seen.add(who);
                lasts.add(m);
            }
        }
        return lasts;
    }

    static List<Store.Row> unread(Store store, String from, String to) {
        List<Store.Row> found = new ArrayList<Store.Row>();
        for (Store.Row m : store.where("msgs", "to_uid", to)) {
            if (from.equals(m.str("from_uid")) && !Boolean.TRUE.equals(m.get("readed"))) found.add(m);
        }
        return found;
    }

    /** Whether a manager muted the user and the time has not run out (gag_until 0: for good). */
    static boolean gagged(Store store, String uid) {
        Store.Row u = user(store, uid);
        if (u == null || !"1".equals(u.str("disabletalk"))) return false;
        if (u.num("gag_until") > 0 && u.num("gag_until") <= now()) u.put("disabletalk", "0");
        return "1".equals(u.str("disabletalk"));
    }

    /** Why uid may not mute or unmute app_uid, or null when a manager may. */
    static String checkManager(Store store, Request r) {
        if (!Posts.appManager(store, r.get("uid"))) return "没有禁言的权限";
        if (user(store, r.get("app_uid")) == null) return "用户不存在";
        if (r.get("app_uid").equals(r.get("uid"))) return "不能禁言自己";
        return null;
    }

    static Map<String, Object> noCard() {
        return failNoCard("添加好友前需要先设置名片", true);
    }

    static Map<String, Object> failNoCard(String msg, boolean noCard) {
        Map<String, Object> reply = StubServer.fail(msg);
        reply.put("have_no_card", noCard);
        return reply;
    }

    static Store.Row lastOf(List<Store.Row> rows, String timeKey) {
        Store.Row last = null;
        for (Store.Row row : rows) {
            if (last == null || row.num(timeKey) >= last.num(timeKey)) last = row;
        }
        return last;
    }

    /** The value or "" (the app reads every key as a string). */
    static String str(Store.Row row, String key) {
        return row == null || row.get(key) == null ? "" : row.str(key);
    }

    /** Distance between a place {lng, lat} and a places row, in metres (haversine). */
    static double metres(double[] here, Store.Row place) {
        double lng = ((Number) place.get("gps_lng")).doubleValue(), lat = ((Number) place.get("gps_lat")).doubleValue();
        double dLat = Math.toRadians(lat - here[1]), dLng = Math.toRadians(lng - here[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(here[1])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
