package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A post and what hangs on it: reading (each read counted and the reader recorded as a visitor),
 * replies and sub-replies with their counts and floors, praises, collects and reports, share
 * links, edits, deletes, a manager's pin and channel top, who praised, who visited, rewards.
 */
public class Posts {

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("post_info2_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            String viewer = r.get("uid");
            post.put("read_num", post.num("read_num") + 1);
            if (store.get("users", viewer) != null) visit(store, "post", post.str("post_id"), viewer);
            Store.Row channel = store.get("channels", post.str("kind_id"));
            Store.Row author = user(store, post.str("uid"));
            Map<String, Object> reply = StubServer.ok(
                    "kind", channel == null ? "" : channel.str("title"),
                    "kind_id", post.str("kind_id"),
                    "content", post.str("content"),
                    "create_time", post.num("create_time"),
                    "edit_time", post.num("edit_time"),
                    "uid", post.str("uid"),
                    "user_name", author.str("name"),
                    "reply_num", post.num("reply_num"),
                    "subr_num", post.num("subr_num"),
                    "subject", post.str("subject"),
                    "tx_id", author.str("tx_id"),
                    "flag", post.num("flag"),
                    "top_flag", String.valueOf(post.num("top_flag")),
                    "isPraise", praised(store, post.str("post_id"), 1, viewer),
                    "read_num", post.num("read_num"),
                    "praise_num", post.num("praise_num"),
                    "isCollect", acted(store, post.str("post_id"), 1, 0, viewer),
                    "is_nm", false,
                    "xlen", post.num("xlen"),
                    "xid", post.get("xid") != null ? post.str("xid") : "0",
                    "xkind", post.get("xkind") != null ? post.str("xkind") : "audio",
                    "k_desc", channel == null ? "" : channel.str("desc"),
                    "k_imgid", channel == null ? "0" : channel.str("img_id"),
                    "img_wh", imageSizes(store, post.str("content")),
                    "list", replyPage(store, post, false, r, viewer));
            if (post.get("addr") != null) {
                reply.put("addr", post.str("addr"));
                reply.put("gps_lat", post.get("gps_lat"));
                reply.put("gps_lng", post.get("gps_lng"));
            }
            if ("true".equals(r.get("need_pm"))) reply.put("pm", channelPm(store, channel, viewer));
            return reply;
        });

        server.on("post_replys_url", r -> replies(store, r, false));
        server.on("post_last_replys_url", r -> replies(store, r, true));

        server.on("new_reply_plus_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            String uid = actor(store, r, "uid");
            if (store.get("users", uid) == null) return StubServer.fail("请先登录");
            boolean audio = r.has("xid") && !"0".equals(r.get("xid"));
            if (!r.has("content") && !audio) return StubServer.fail("回复内容不能为空");
            long now = System.currentTimeMillis() / 1000;
            Store.Row reply = store.add("replies", new Store.Row("post_id", post.str("post_id"), "uid", uid,
                    "content", r.has("content") ? r.get("content") : "", "reply_time", now, "edit_time", now,
                    "praise_num", 0L, "layer", post.num("reply_num") + 1,
                    "xid", audio ? r.get("xid") : "0", "xlen", audio ? r.getLong("xlen", 0) : 0L, "xkind", audio ? r.get("xkind") : ""));
            post.put("reply_num", post.num("reply_num") + 1);
            return StubServer.ok("reply_id", reply.str("reply_id"), "msg", "回复成功");
        });

        server.on("post_sub_reply_url", r -> {
            Store.Row reply = store.get("replies", r.get("reply_id"));
            if (reply == null) return notHave("该回复已被删除");
            String uid = actor(store, r, "uid");
            if (store.get("users", uid) == null) return StubServer.fail("请先登录");
            if (!r.has("content")) return StubServer.fail("回复内容不能为空");
            Store.Row sub = store.add("sub_replies", new Store.Row("reply_id", reply.str("reply_id"), "uid", uid,
                    "content", r.get("content"), "reply_time", System.currentTimeMillis() / 1000));
            Store.Row post = store.get("posts", reply.str("post_id"));
            if (post != null) post.put("subr_num", post.num("subr_num") + 1);
            return StubServer.ok("sub_id", sub.str("sub_id"), "msg", "回复成功");
        });

        server.on("del_sub_reply_url", r -> {
            Store.Row sub = store.get("sub_replies", r.get("sub_id"));
            if (sub == null) return notHave("该回复已被删除");
            Store.Row reply = store.get("replies", sub.str("reply_id"));
            Store.Row post = reply == null ? null : store.get("posts", reply.str("post_id"));
            String uid = actor(store, r, "uid");
            if (!uid(sub).equals(uid) && !mayManage(store, post, uid)) return StubServer.fail("没有删除权限");
            store.remove("sub_replies", sub.str("sub_id"));
            if (post != null) post.put("subr_num", Math.max(0, post.num("subr_num") - 1));
            return StubServer.ok("msg", "删除成功");
        });

        server.on("del_post_reply_url", r -> {
            Store.Row reply = store.get("replies", r.get("reply_id"));
            if (reply == null) return notHave("该回复已被删除");
            Store.Row post = store.get("posts", reply.str("post_id"));
            String uid = actor(store, r, "uid");
            if (!uid(reply).equals(uid) && !mayManage(store, post, uid)) return StubServer.fail("没有删除权限");
            int subs = removeReply(store, reply);
            if (post != null) {
                post.put("reply_num", Math.max(0, post.num("reply_num") - 1));
                post.put("subr_num", Math.max(0, post.num("subr_num") - subs));
            }
            return StubServer.ok("msg", "删除成功");
        });

        server.on("del_post_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            String uid = actor(store, r, "uid");
            if (!uid(post).equals(uid) && !mayManage(store, post, uid)) return StubServer.fail("没有删除权限");
            for (Store.Row reply : store.where("replies", "post_id", post.str("post_id"))) removeReply(store, reply);
            store.remove("posts", post.str("post_id"));
            Store.Row channel = store.get("channels", post.str("kind_id"));
            if (channel != null) channel.put("post_num", Math.max(0, channel.num("post_num") - 1));
            return StubServer.ok("msg", "删除成功");
        });

        server.on("edit_post_plus_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            String uid = actor(store, r, "uid");
            if (!uid(post).equals(uid) && !mayManage(store, post, uid)) return StubServer.fail("没有编辑权限");
            if (!r.has("subject") || !r.has("content")) return StubServer.fail("标题和内容不能为空");
            post.put("subject", r.get("subject"));
            post.put("content", r.get("content"));
            boolean audio = r.has("xid") && !"0".equals(r.get("xid"));
            post.put("xid", audio ? r.get("xid") : "0");
            post.put("xlen", audio ? r.getLong("xlen", 0) : 0L);
            post.put("edit_time", System.currentTimeMillis() / 1000);
            return StubServer.ok("msg", "编辑成功");
        });

        // praise_kind 1 praises a post, 2 a reply; the post page takes exactly "点赞成功" as added.
        server.on("bbs_praise_add", r -> {
            Store.Row target = praiseTarget(store, r);
            String uid = actor(store, r, "praise_uid");
            if (target == null) return notHave("内容不存在或已被删除");
            if (store.get("users", uid) == null) return StubServer.fail("请先登录");
            int kind = (int) r.getLong("praise_kind", 1);
            if (praised(store, r.get("support_id"), kind, uid)) return StubServer.fail("已经赞过了");
            store.add("praises", new Store.Row("support_id", r.get("support_id"), "praise_kind", (long) kind,
                    "uid", uid, "praise_time", System.currentTimeMillis() / 1000, "addr", r.has("addr") ? r.get("addr") : ""));
            target.put("praise_num", target.num("praise_num") + 1);
            return StubServer.ok("msg", "点赞成功");
        });

        server.on("bbs_praise_del", r -> {
            Store.Row target = praiseTarget(store, r);
            String uid = actor(store, r, "praise_uid");
            Store.Row praise = find(store, "praises", "support_id", r.get("support_id"), "praise_kind", r.getLong("praise_kind", 1), "uid", uid);
            if (target == null || praise == null) return StubServer.fail("还没有赞过");
            store.remove("praises", praise.str("id"));
            target.put("praise_num", Math.max(0, target.num("praise_num") - 1));
            return StubServer.ok("msg", "已取消点赞");
        });

        // op 0 collects, op 1 reports (with a reason); act_kind 1 is a post, 2 a reply.
        server.on("bbs_act_add", r -> {
            String uid = actor(store, r, "uid");
            long op = r.getLong("op", 0), kind = r.getLong("act_kind", 1);
            if (store.get("users", uid) == null) return StubServer.fail("请先登录");
            if (store.get(kind == 2 ? "replies" : "posts", r.get("post_id")) == null) return notHave("内容不存在或已被删除");
            if (acted(store, r.get("post_id"), kind, op, uid)) return StubServer.fail(op == 0 ? "已经收藏过了" : "已经举报过了");
            store.add("acts", new Store.Row("post_id", r.get("post_id"), "uid", uid, "owner_uid", r.get("owner_uid"),
                    "op", op, "act_kind", kind, "reason", r.has("reason") ? r.get("reason") : "", "time", System.currentTimeMillis() / 1000));
            return StubServer.ok("msg", op == 0 ? "收藏成功" : "举报成功");
        });

        server.on("bbs_act_del", r -> {
            Store.Row act = find(store, "acts", "post_id", r.get("post_id"), "uid", actor(store, r, "uid"),
                    "op", r.getLong("op", 0), "act_kind", r.getLong("act_kind", 1));
            if (act == null) return StubServer.fail("还没有收藏");
            store.remove("acts", act.str("id"));
            return StubServer.ok("msg", "已取消收藏");
        });

        server.on("get_user_acts_url", r -> {
            String uid = r.get("uid");
            long kind = r.getLong("act_kind", 1);
            return StubServer.ok("isSupport", praised(store, r.get("post_id"), (int) kind, uid),
                    "isCollect", acted(store, r.get("post_id"), kind, 0, uid),
                    "isReport", acted(store, r.get("post_id"), kind, 1, uid));
        });

        server.on("share_post_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            post.put("share_num", post.num("share_num") + 1);
            return StubServer.ok("url", "http://share.example/app/" + r.get("app_kind") + "/post/" + post.str("post_id"));
        });

        // A pin on the hot list, for the app's managers; top_flag 1 pins, 0 unpins.
        server.on("post_top_sort_url", r -> {
            Store.Row post = store.get("posts", r.get("post_id"));
            if (post == null) return notHave("帖子不存在或已被删除");
            if (!appManager(store, actor(store, r, "uid"))) return StubServer.fail("没有置顶权限");
            post.put("top_flag", r.getLong("top_flag", 0) == 0 ? 0L : 1L);
            return StubServer.ok("msg", post.num("top_flag") == 1 ? "置顶成功" : "已取消置顶");
        });

        // Bits of a post's flag (bit 0: on top of its channel), for the channel's managers.
        server.on("post_set_flag_url", r -> setFlag(store, r, true));
        server.on("post_clear_flag_url", r -> setFlag(store, r, false));

        // Who praised a post, newest first: a page of size rows from index.
        server.on("bbs_praise_topn_url", r -> {
            List<Store.Row> praises = new ArrayList<Store.Row>(store.where("praises", "support_id", r.get("support_id")));
            praises.removeIf(p -> p.num("praise_kind") != r.getLong("praise_kind", 1));
            Collections.reverse(praises);
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row p : Feeds.slice(praises, r.getLong("index", 0), r.getLong("size", 10))) {
                Store.Row u = user(store, p.str("uid"));
                list.add(new Store.Row("uid", p.str("uid"), "name", u.str("name"), "addr", p.get("addr") != null ? p.str("addr") : "",
                        "img_id", u.str("tx_id"), "phone", u.get("phone") != null ? u.str("phone") : "", "praise_time", p.str("praise_time")));
            }
            return StubServer.ok("size", list.size(), "list", list);
        });

        // Visitors of a post, or of a user's page, newest first.
        server.on("post_visitors_url", r -> visitors(store, "post", r.get("post_id"), r));
        server.on("sns_user_home_visitors_url", r -> visitors(store, "user", r.get("to_uid"), r));

        // Points given to a post's author, newest first.
        server.on("points_reward_list_url", r -> {
            List<Store.Row> rewards = new ArrayList<Store.Row>(store.where("rewards", "post_id", r.get("post_id")));
            Collections.reverse(rewards);
            long points = 0;
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row reward : rewards) {
                points += reward.num("points");
                Store.Row u = user(store, reward.str("uid"));
                list.add(new Store.Row("uid", reward.str("uid"), "name", u.str("name"), "tx_id", u.str("tx_id"), "points", reward.num("points")));
            }
            return StubServer.ok("num", list.size(), "points", points, "list", StubServer.page(list, r, "len"));
        });
    }

    static Map<String, Object> notHave(String msg) {
        Map<String, Object> reply = StubServer.fail(msg);
        reply.put("not_have", true);
        return reply;
    }

    /** Who acts: the session's owner when a session was sent, else the named parameter, else s_udid. */
    static String actor(Store store, Request r, String name) {
        if (r.has("s_id") && store.sessionUdid(r.get("s_id")) != null) return store.sessionUdid(r.get("s_id"));
        return r.has(name) ? r.get(name) : String.valueOf(r.get("s_udid"));
    }

    static String uid(Store.Row row) {
        return String.valueOf(row.str("uid"));
    }

    /** The user's row; a uid no user has gets a row with an empty name and no picture. */
    static Store.Row user(Store store, String uid) {
        Store.Row u = store.get("users", uid);
        return u != null ? u : new Store.Row("uid", uid, "name", "", "tx_id", "0");
    }

    /** A user's pm in the whole app (table app_managers), -1 for none. */
    static long appPm(Store store, String uid) {
        Store.Row m = find(store, "app_managers", "uid", uid);
        return m == null ? -1 : m.num("pm");
    }

    /** The app's own managers: pm 1, or -2 (every channel). */
    static boolean appManager(Store store, String uid) {
        return appPm(store, uid) == 1 || appPm(store, uid) == -2;
    }

    /** pm of a user in a channel: 1 its owner, 0 one of its managers, -1 anyone else. */
    static long channelPm(Store store, Store.Row channel, String uid) {
        if (channel == null || uid == null) return -1;
        if (uid.equals(channel.str("owner_uid"))) return 1;
        Object managers = channel.get("managers");
        return managers instanceof List && ((List<?>) managers).contains(uid) ? 0 : -1;
    }

    /** Whether the user may manage the post besides its author: the channel's managers and the app's. */
    static boolean mayManage(Store store, Store.Row post, String uid) {
        return post != null && (channelPm(store, store.get("channels", post.str("kind_id")), uid) >= 0 || appManager(store, uid));
    }

    static Object setFlag(Store store, Request r, boolean set) {
        Store.Row post = store.get("posts", r.get("post_id"));
        if (post == null) return notHave("帖子不存在或已被删除");
        if (!mayManage(store, post, actor(store, r, "uid"))) return StubServer.fail("没有置顶权限");
        long bits = r.getLong("flag", 1);
        post.put("flag", set ? post.num("flag") | bits : post.num("flag") & ~bits);
        return StubServer.ok("msg", set ? "置顶成功" : "已取消置顶");
    }

    /** The first row of the table whose values match the given names and values. */
    static Store.Row find(Store store, String table, Object... kv) {
        for (Store.Row row : store.all(table)) {
            boolean all = true;
            for (int i = 0; i < kv.length && all; i += 2) {
                all = String.valueOf(kv[i + 1]).equals(row.str((String) kv[i]));
            }
            if (all) return row;
        }
        return null;
    }

    static boolean praised(Store store, String supportId, long kind, String uid) {
        return uid != null && find(store, "praises", "support_id", supportId, "praise_kind", kind, "uid", uid) != null;
    }

    static boolean acted(Store store, String postId, long kind, long op, String uid) {
        return uid != null && find(store, "acts", "post_id", postId, "uid", uid, "op", op, "act_kind", kind) != null;
    }

    static Store.Row praiseTarget(Store store, Request r) {
        return store.get(r.getLong("praise_kind", 1) == 2 ? "replies" : "posts", r.get("support_id"));
    }

    /** Removes the reply with its sub-replies; returns how many sub-replies went. */
    static int removeReply(Store store, Store.Row reply) {
        List<Store.Row> subs = store.where("sub_replies", "reply_id", reply.str("reply_id"));
        for (Store.Row sub : subs) store.remove("sub_replies", sub.str("sub_id"));
        store.remove("replies", reply.str("reply_id"));
        return subs.size();
    }

    /** The reader's visit: one row per visitor and page, its time the latest visit. */
    static void visit(Store store, String kind, String target, String uid) {
        Store.Row v = find(store, "visits", "kind", kind, "target", target, "uid", uid);
        if (v != null) store.all("visits").remove(v);
        store.add("visits", new Store.Row("kind", kind, "target", target, "uid", uid, "save_time", System.currentTimeMillis() / 1000));
    }

    /** The visitors, newest first; creator: a post's visitor who owns the post's channel. */
    static Map<String, Object> visitors(Store store, String kind, String target, Request r) {
        Store.Row post = "post".equals(kind) ? store.get("posts", target) : null;
        Store.Row channel = post == null ? null : store.get("channels", post.str("kind_id"));
        List<Store.Row> list = new ArrayList<Store.Row>();
        for (Store.Row v : store.all("visits")) {
            if (kind.equals(v.str("kind")) && String.valueOf(target).equals(v.str("target"))) {
                Store.Row u = user(store, v.str("uid"));
                list.add(0, new Store.Row("name", u.str("name"), "tx_id", u.str("tx_id"), "creator", channelPm(store, channel, v.str("uid")) == 1,
                        "pm", appPm(store, v.str("uid")), "disabletalk", "1".equals(u.str("disabletalk")) ? "1" : "0", "save_time", v.num("save_time")));
            }
        }
        return StubServer.ok("num", list.size(), "list", StubServer.page(list, r, "len"));
    }

    static Map<String, Object> replies(Store store, Request r, boolean newestFirst) {
        Store.Row post = store.get("posts", r.get("post_id"));
        if (post == null) return notHave("帖子不存在或已被删除");
        return StubServer.ok("list", replyPage(store, post, newestFirst, r, r.get("s_udid")));
    }

    /** A page (begin, len) of the post's replies by floor, each with its sub-replies and the viewer's flags. */
    static List<Store.Row> replyPage(Store store, Store.Row post, boolean newestFirst, Request r, String viewer) {
        List<Store.Row> all = new ArrayList<Store.Row>(store.where("replies", "post_id", post.str("post_id")));
        all.sort((a, b) -> Long.compare(a.num("layer"), b.num("layer")));
        if (newestFirst) Collections.reverse(all);
        List<Store.Row> list = new ArrayList<Store.Row>();
        for (Store.Row reply : StubServer.page(all, r, "len")) {
            Store.Row u = user(store, reply.str("uid"));
            List<Store.Row> subs = new ArrayList<Store.Row>();
            for (Store.Row sub : store.where("sub_replies", "reply_id", reply.str("reply_id"))) {
                Store.Row su = user(store, sub.str("uid"));
                subs.add(new Store.Row("uid", sub.str("uid"), "content", sub.str("content"), "reply_time", sub.num("reply_time"),
                        "sub_id", sub.str("sub_id"), "tx_id", su.str("tx_id"), "user_name", su.str("name")));
            }
            String id = reply.str("reply_id");
            list.add(new Store.Row("reply_id", id, "uid", reply.str("uid"), "user_name", u.str("name"), "tx_id", u.str("tx_id"),
                    "content", reply.str("content"), "reply_time", reply.num("reply_time"), "edit_time", reply.num("edit_time"),
                    "layer", reply.num("layer"), "praise_num", reply.num("praise_num"),
                    "isPraise", praised(store, id, 2, viewer), "isCollect", acted(store, id, 2, 0, viewer), "isReport", acted(store, id, 2, 1, viewer),
                    "xid", reply.get("xid") != null ? reply.str("xid") : "0", "xlen", reply.num("xlen"), "xkind", reply.get("xkind") != null ? reply.str("xkind") : "",
                    "sub_list", subs));
        }
        return list;
    }

    /** Width and height, as text under "w<id>" and "h<id>", of each picture the content names. */
    static Store.Row imageSizes(Store store, String content) {
        Store.Row sizes = new Store.Row();
        Matcher m = Pattern.compile("\\[img:(\\d{1,15})\\]").matcher(String.valueOf(content));
        while (m.find()) {
            Store.Media media = store.media(m.group(1));
            try {
                BufferedImage image = media == null ? null : ImageIO.read(new ByteArrayInputStream(media.data));
                if (image != null) {
                    sizes.put("w" + m.group(1), String.valueOf(image.getWidth()));
                    sizes.put("h" + m.group(1), String.valueOf(image.getHeight()));
                }
            } catch (java.io.IOException e) {
                // not a picture the server can read: the app falls back to a plain picture
            }
        }
        return sizes;
    }
}
