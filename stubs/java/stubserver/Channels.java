package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channels: classes and the channels in them, new channels, a channel's home and its pinned posts,
 * each user's follow list (kept as the app sends it, with a version that goes up on every save) and
 * the news of the channels a user follows. Followers go up and down as follow lists change; post
 * counts are counted from the posts table.
 */
public class Channels {

    /** Sent as the distance of a channel that has no place: the app shows it as unknown. */
    static final long NO_DISTANCE = 99999999;

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("bbs_class_api_url", r -> {
            if ("class_list".equals(r.get("op"))) {
                List<Store.Row> list = new ArrayList<Store.Row>();
                for (Store.Row c : store.all("channel_classes")) {
                    list.add(new Store.Row("class_id", c.str("id"), "class_name", c.str("class_name")));
                }
                return StubServer.ok("list", list);
            }
            if ("class_kinds".equals(r.get("op"))) {
                Store.Row c = store.get("channel_classes", r.get("class_id"));
                if (c == null) return StubServer.fail("没有这个分类");
                return channelPage(store, store.where("channels", "class", c.str("class_name")), r);
            }
            return StubServer.fail("op 不对");
        });

        // Newest channels first, with the distance from the place the app sends.
        server.on("bbs_kinds_new2_url", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>(store.all("channels"));
            list.sort((a, b) -> Long.compare(b.num("create_time"), a.num("create_time")));
            return channelPage(store, list, r);
        });

        server.on("pindao_init_tj_url", r -> {
            List<Store.Row> out = new ArrayList<Store.Row>();
            for (Store.Row c : recommended(store)) {
                out.add(channel(store, c, r));
            }
            return StubServer.ok("list", out);
        });

        // The follow list is sent back only when the app's version is not the stored one.
        server.on("pindao_get_user_list_url", r -> {
            Store.Row follows = store.get("follow_lists", r.get("uid"));
            long ver = follows == null ? 0 : follows.num("ver");
            boolean same = follows == null || r.getLong("ver", -1) == ver;
            return StubServer.ok("ver", ver, "list", same ? "" : follows.str("list"));
        });

        server.on("pindao_save_user_pindaolist_url", r -> {
            if (!r.has("uid") || !r.has("list")) return StubServer.fail("参数不全");
            Set<String> now = followedIds(r.get("list"));
            Store.Row follows = store.get("follow_lists", r.get("uid"));
            if (follows == null) follows = store.add("follow_lists", new Store.Row("id", r.get("uid"), "ver", 0L, "list", "{}"));
            Set<String> before = followedIds(follows.str("list"));
            for (Store.Row c : store.all("channels")) {
                String id = c.str("id");
                if (now.contains(id) != before.contains(id)) {
                    c.put("user_num", Math.max(0, c.num("user_num") + (now.contains(id) ? 1 : -1)));
                }
            }
            follows.put("list", r.get("list"));
            follows.put("ver", follows.num("ver") + 1);
            return StubServer.ok("ver", follows.num("ver"));
        });

        // What is new in each followed channel: today's posts and the latest post. A user who
        // never saved a list follows what the app gives a new user: the first five recommended.
        server.on("pindao_news_user_pindaolist2_url", r -> {
            Store.Row follows = store.get("follow_lists", r.get("uid"));
            List<Store.Row> followed = new ArrayList<Store.Row>();
            if (follows == null) {
                List<Store.Row> recommended = recommended(store);
                followed.addAll(recommended.subList(0, Math.min(5, recommended.size())));
            } else {
                for (String id : followedIds(follows.str("list"))) {
                    if (store.get("channels", id) != null) followed.add(store.get("channels", id));
                }
            }
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row c : followed) {
                String id = c.str("id");
                Store.Row news = channel(store, c, r);
                List<Store.Row> posts = posts(store, id);
                news.put("cur_post_num", String.valueOf(todayCount(posts)));
                news.put("last_post", posts.isEmpty() ? "" : new Gson().toJson(new Store.Row(
                        "post_id", posts.get(0).str("post_id"), "subject", posts.get(0).str("subject"))));
                news.put("can_post", true);
                list.add(news);
            }
            return StubServer.ok("list", list);
        });

        // A channel's home: its info, today's posts, and whether the asking user manages it.
        server.on("new_channel_home_url", r -> {
            Store.Row c = store.get("channels", r.get("id"));
            if (c == null) return StubServer.fail("频道不存在");
            Map<String, Object> reply = StubServer.ok();
            reply.putAll(channel(store, c, r));
            reply.put("today_num", String.valueOf(todayCount(posts(store, c.str("id")))));
            reply.put("is_manager", Posts.channelPm(store, c, r.get("uid")) >= 0 || Posts.appManager(store, r.get("uid")));
            return reply;
        });

        // A channel's posts, newest first (CommPostsFragment: id, begin, plen); past the last, not_have.
        server.on("new_bbs_posts2", r -> Feeds.postPage(store, r, posts(store, r.get("id"))));

        // The channel's pinned posts (flag bit 1), shown as tags above its posts.
        server.on("new_channel_tag_url", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row post : posts(store, r.get("id"))) {
                if ((post.num("flag") & 1) != 0) list.add(Feeds.item(store, post));
            }
            return StubServer.ok("list", list);
        });

        server.on("create_huashuo_pd_url", r -> {
            String name = r.has("name") ? r.get("name").trim() : "";
            if (name.isEmpty()) return StubServer.fail("频道名称不能为空");
            if (!store.where("channels", "title", name).isEmpty()) return StubServer.fail("频道名称已存在");
            if (!r.has("img_id") || store.media(r.get("img_id")) == null) return StubServer.fail("请先上传图标");
            Store.Row c = store.add("channels", new Store.Row("title", name, "desc", r.get("desc"), "img_id", r.get("img_id"),
                    "class", "", "user_num", 0L, "owner_uid", r.get("uid"), "k_status", r.getLong("k_status", 0),
                    "create_time", System.currentTimeMillis() / 1000));
            // a place at 0,0 (the app's 不显示位置, or none chosen) is no place
            if (r.has("loc_addr") && (Double.parseDouble(r.get("gps_lat")) != 0 || Double.parseDouble(r.get("gps_lng")) != 0)) {
                c.put("loc_addr", r.get("loc_addr"));
                c.put("gps_lat", Double.parseDouble(r.get("gps_lat")));
                c.put("gps_lng", Double.parseDouble(r.get("gps_lng")));
            }
            return StubServer.ok("id", c.str("id"), "msg", "创建成功");
        });
    }

    /** The recommended channels (marked tj), the most followed first, at most ten. */
    static List<Store.Row> recommended(Store store) {
        List<Store.Row> list = new ArrayList<Store.Row>(store.where("channels", "tj", true));
        list.sort((a, b) -> Long.compare(b.num("user_num"), a.num("user_num")));
        return list.subList(0, Math.min(10, list.size()));
    }

    /** A page (begin, plen) of channels; not_have tells that nothing follows it. */
    static Map<String, Object> channelPage(Store store, List<Store.Row> channels, Request r) {
        List<Store.Row> list = new ArrayList<Store.Row>();
        for (Store.Row c : StubServer.page(channels, r, "plen")) {
            list.add(channel(store, c, r));
        }
        return StubServer.ok("list", list, "not_have", r.getLong("begin", 0) + list.size() >= channels.size());
    }

    /**
     * A channel as the app reads it: kind is its name (the app copies it into title), counts as
     * text, and the distance in metres from the request's gps_lat/gps_lng.
     */
    static Store.Row channel(Store store, Store.Row c, Request r) {
        String id = c.str("id");
        Store.Row out = new Store.Row("id", id, "kind_id", id, "kind", c.str("title"), "title", c.str("title"),
                "desc", c.str("desc") == null ? "" : c.str("desc"), "img_id", c.str("img_id") == null ? "0" : c.str("img_id"),
                "user_num", String.valueOf(c.num("user_num")), "post_num", String.valueOf(posts(store, id).size()));
        long distance = NO_DISTANCE;
        if (c.get("gps_lat") != null && r.has("gps_lat") && r.has("gps_lng")) {
            try {
                distance = distance(Double.parseDouble(r.get("gps_lat")), Double.parseDouble(r.get("gps_lng")),
                        ((Number) c.get("gps_lat")).doubleValue(), ((Number) c.get("gps_lng")).doubleValue());
            } catch (NumberFormatException e) {
                distance = NO_DISTANCE;
            }
        }
        out.put("distance", distance);
        out.put("addr", c.str("loc_addr") == null ? "" : c.str("loc_addr"));
        return out;
    }

    /** The channel's posts, newest first. */
    static List<Store.Row> posts(Store store, String channelId) {
        List<Store.Row> posts = new ArrayList<Store.Row>(store.where("posts", "kind_id", channelId));
        posts.sort((a, b) -> Long.compare(b.num("create_time"), a.num("create_time")));
        return posts;
    }

    /** How many of the posts were written since midnight, server time. */
    static int todayCount(List<Store.Row> posts) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int n = 0;
        for (Store.Row p : posts) {
            if (p.num("create_time") * 1000 >= midnight.getTimeInMillis()) n++;
        }
        return n;
    }

    /** The channel ids in a follow list as the app sends it: {"ibg_udid":…, "list":[{"id":…}, …]}. */
    static Set<String> followedIds(String json) {
        Set<String> ids = new HashSet<String>();
        JsonElement root = JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json);
        if (root.isJsonObject() && root.getAsJsonObject().has("list") && root.getAsJsonObject().get("list").isJsonArray()) {
            for (JsonElement e : root.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("id")) ids.add(o.get("id").getAsString());
            }
        }
        return ids;
    }

    /** Great-circle distance in metres. */
    static long distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
