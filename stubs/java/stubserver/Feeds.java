package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The home feed: the hot posts, the banner of posts recommended for the home page, the home
 * sub-tabs and their lists (latest replies, pictures, recordings, activities), and a channel's
 * picture waterfall (a channel's count of today's posts is the Channels area's new_channel_home_url).
 * {@link #item} turns a post into the list item that the post lists read (PostsSimpleInfo),
 * {@link #actFlags} tells what the asking user did to the posts (ActFlag), as Posts keeps it.
 */
public class Feeds {

    /** The post flag bit of a post recommended for the home page (PostsFlagUtil.MAIN_TJ_FLAG). */
    static final long MAIN_TJ_FLAG = 0x0010;

    static final Pattern IMG = Pattern.compile("\\[img:(\\d{1,15})\\]");

    static void register(final StubServer server) {
        final Store store = server.store;

        // Most replied and praised first, then newest; index is the offset, size the page length.
        server.on("get_hots_url", r -> {
            List<Store.Row> posts = new ArrayList<Store.Row>(store.all("posts"));
            Collections.sort(posts, HOT);
            List<Store.Row> page = slice(posts, r.getLong("index", 0), r.getLong("size", 10));
            if (page.isEmpty()) return Posts.notHave("没有更多了");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row post : page) {
                list.add(item(store, post));
            }
            return StubServer.ok("list", list, "act_flag", actFlags(store, page, Posts.actor(store, r, "uid")));
        });

        // The recommended posts that have a picture, newest first, each with its first picture.
        server.on("huashuo_main_tj_post_url", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row post : store.all("posts")) {
                List<String> imgs = pictures(post);
                if ((post.num("flag") & MAIN_TJ_FLAG) != 0 && !imgs.isEmpty()) {
                    list.add(0, new Store.Row("post_id", post.str("post_id"), "uid", post.str("uid"),
                            "subject", post.str("subject"), "img_id", imgs.get(0)));
                }
            }
            return StubServer.ok("list", list);
        });

        // The other home sub-tabs and the waterfall: pages (begin, plen) of posts, newest first,
        // of the app's last "day" days when it sends one.
        // Latest replies: by the time of the last reply or sub-reply, else of the post.
        server.on("new_posts_action2", r -> {
            List<Store.Row> posts = new ArrayList<Store.Row>(store.all("posts"));
            posts.removeIf(p -> !inDays(r, lastReply(store, p)));
            Collections.sort(posts, Comparator.comparingLong((Store.Row p) -> -lastReply(store, p)));
            return postPage(store, r, posts);
        });
        server.on("new_posts_imgs", r -> postPage(store, r, newest(store, r, null, true, 0)));
        // The posts that carry the flag's bits (128: an activity).
        server.on("bbs_flag_posts_url", r -> postPage(store, r, newest(store, r, null, false, r.getLong("flag", 0))));
        // A channel's posts that have pictures.
        server.on("img_bbs_posts", r -> postPage(store, r, newest(store, r, r.get("id"), true, 0)));

        // The posts with a recording, as hot as get_hots_url orders them; index and size page them.
        server.on("get_hots_audios_url", r -> {
            List<Store.Row> posts = new ArrayList<Store.Row>();
            for (Store.Row post : store.all("posts")) {
                if (post.get("xid") != null && !"0".equals(post.str("xid"))) posts.add(post);
            }
            Collections.sort(posts, HOT);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row post : slice(posts, r.getLong("index", 0), r.getLong("size", 10))) {
                list.add(new Store.Row("post_id", post.str("post_id"), "uid", post.str("uid"), "kind_id", post.str("kind_id"),
                        "subject", post.str("subject"), "reply_num", String.valueOf(post.num("reply_num")),
                        "praise_num", String.valueOf(post.num("praise_num")), "audio_id", post.str("xid"), "audio_len", post.num("xlen")));
            }
            return StubServer.ok("list", list);
        });

        // The home sub-tabs in their order; a channel's tab is named after the channel.
        server.on("pindao_navigation_url", r -> {
            List<Store.Row> list = new ArrayList<Store.Row>();
            for (Store.Row tab : store.all("home_tabs")) {
                Store.Row channel = store.get("channels", tab.str("kind_id"));
                list.add(new Store.Row("kind_id", tab.str("kind_id"),
                        "kind", channel != null ? channel.str("title") : tab.str("kind")));
            }
            return StubServer.ok("list", list);
        });
    }

    /** Pinned first (post_top_sort_url), then most replied and praised, then newest. */
    static final Comparator<Store.Row> HOT = Comparator.comparingLong((Store.Row p) -> -p.num("top_flag"))
            .thenComparingLong(p -> -(p.num("reply_num") + p.num("praise_num")))
            .thenComparingLong(p -> -p.num("create_time"));

    /** The items from begin, at most len of them. */
    static <T> List<T> slice(List<T> items, long begin, long len) {
        int from = (int) Math.min(items.size(), Math.max(0, begin));
        return new ArrayList<T>(items.subList(from, (int) Math.min(items.size(), from + Math.max(0, len))));
    }

    /**
     * The posts of r's days newest first: of one channel (kindId, or all when null), only those
     * with pictures when pictured, only those with one of the flag's bits when flag isn't 0.
     */
    static List<Store.Row> newest(Store store, Request r, String kindId, boolean pictured, long flag) {
        List<Store.Row> posts = new ArrayList<Store.Row>();
        for (Store.Row post : store.all("posts")) {
            if ((kindId == null || kindId.equals(post.str("kind_id"))) && (!pictured || !pictures(post).isEmpty())
                    && (flag == 0 || (post.num("flag") & flag) != 0) && inDays(r, post.num("create_time"))) posts.add(post);
        }
        Collections.sort(posts, Comparator.comparingLong((Store.Row p) -> -p.num("create_time")));
        return posts;
    }

    /** Whether the time (in seconds) is within the request's last "day" days; any time when it sends none. */
    static boolean inDays(Request r, long time) {
        return !r.has("day") || time >= System.currentTimeMillis() / 1000 - r.getLong("day", 0) * 86400;
    }

    /** When the post was last replied to (a reply or a sub-reply), else when it was written. */
    static long lastReply(Store store, Store.Row post) {
        long last = post.num("create_time");
        for (Store.Row reply : store.where("replies", "post_id", post.str("post_id"))) {
            last = Math.max(last, reply.num("reply_time"));
            for (Store.Row sub : store.where("sub_replies", "reply_id", reply.str("reply_id"))) {
                last = Math.max(last, sub.num("reply_time"));
            }
        }
        return last;
    }

    /**
     * A page (begin, plen) of the posts as list items, with what the asking user did to them; past
     * the last post, not_have.
     */
    static Map<String, Object> postPage(Store store, Request r, List<Store.Row> posts) {
        List<Store.Row> page = StubServer.page(posts, r, "plen");
        if (page.isEmpty()) return Posts.notHave("没有更多了");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Row post : page) {
            list.add(item(store, post));
        }
        return StubServer.ok("list", list, "act_flag", actFlags(store, page, Posts.actor(store, r, "uid")));
    }

    /** Where an activity stands now, by its start and end ("yyyy-MM-dd HH:mm:ss"); null for other posts. */
    static String actTime(Store.Row post) {
        if (post.get("start_time") == null) return null;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return now.compareTo(post.str("start_time")) < 0 ? "未开始" : now.compareTo(post.str("end_time")) <= 0 ? "进行中" : "已结束";
    }

    /** A post as a list item: its author, channel, pictures with their sizes and its counts. */
    public static Map<String, Object> item(Store store, Store.Row post) {
        Store.Row user = Posts.user(store, post.str("uid"));
        Store.Row channel = store.get("channels", post.str("kind_id"));
        List<String> imgs = pictures(post);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("post_id", post.str("post_id"));
        item.put("uid", post.str("uid"));
        item.put("user_name", user.str("name"));
        item.put("tx_id", user.str("tx_id"));
        item.put("kind_id", post.str("kind_id"));
        item.put("kind", channel != null ? channel.str("title") : null);
        item.put("bbs_kind", channel != null ? channel.str("title") : null);
        item.put("kind_img_id", channel != null ? channel.str("img_id") : null);
        item.put("subject", post.str("subject"));
        item.put("url", post.str("url"));
        item.put("img_id", imgs.isEmpty() ? null : imgs.get(0));
        item.put("img_list", imgs);
        item.put("img_wh", Posts.imageSizes(store, post.str("content")));
        item.put("praise_num", String.valueOf(post.num("praise_num")));
        item.put("reply_num", post.num("reply_num"));
        item.put("subr_num", post.num("subr_num"));
        item.put("read_num", String.valueOf(post.num("read_num")));
        item.put("post_flag", post.num("flag"));
        item.put("flag", String.valueOf(post.num("flag")));
        item.put("create_time", post.num("create_time"));
        item.put("act_time_info", actTime(post));
        item.put("start_time", post.str("start_time"));
        item.put("end_time", post.str("end_time"));
        return item;
    }

    /** What uid did to each of the posts: praised, collected, reported. */
    public static List<Map<String, Object>> actFlags(Store store, List<Store.Row> posts, String uid) {
        List<Map<String, Object>> flags = new ArrayList<Map<String, Object>>();
        for (Store.Row post : posts) {
            String id = post.str("post_id");
            Map<String, Object> flag = new LinkedHashMap<String, Object>();
            flag.put("post_id", id);
            flag.put("praise", Posts.praised(store, id, 1, uid));
            flag.put("collect", Posts.acted(store, id, 1, 0, uid));
            flag.put("report", Posts.acted(store, id, 1, 1, uid));
            flags.add(flag);
        }
        return flags;
    }

    /** The ids of the pictures in a post's text ([img:id]), in their order. */
    public static List<String> pictures(Store.Row post) {
        List<String> ids = new ArrayList<String>();
        Matcher m = IMG.matcher(post.str("content") == null ? "" : post.str("content"));
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }
}
