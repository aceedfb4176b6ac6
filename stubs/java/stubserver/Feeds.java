package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The home feed: the hot posts, the banner of posts recommended for the home page, the home
 * sub-tabs and a channel's count of today's posts. {@link #item} turns a post into the list item
 * that the post lists read (PostsSimpleInfo), {@link #actFlags} gives what the asking user did to
 * the posts (ActFlag): praised (a "praises" row with support_id, praise_uid and praise_kind 1),
 * collected or reported (an "acts" row with post_id, uid and op 0 or 1).
 */
public class Feeds {

    /** The post flag bit of a post recommended for the home page (PostsFlagUtil.MAIN_TJ_FLAG). */
    static final long MAIN_TJ_FLAG = 0x0010;

    static final Pattern IMG = Pattern.compile("\\[img:(\\w+)\\]");

    static void register(final StubServer server) {
        final Store store = server.store;

        // Most replied and praised first, then newest; index is the offset, size the page length.
        server.on("get_hots_url", r -> {
            List<Store.Row> posts = new ArrayList<Store.Row>(store.all("posts"));
            Collections.sort(posts, Comparator.comparingLong((Store.Row p) -> -(replies(store, p).size() + p.num("praise_num")))
                    .thenComparingLong(p -> -p.num("create_time")));
            int begin = (int) Math.max(0, r.getLong("index", 0));
            int end = (int) Math.min(posts.size(), begin + Math.max(0, r.getLong("size", 10)));
            if (begin >= end) {
                Map<String, Object> reply = StubServer.fail("没有更多了");
                reply.put("not_have", true);
                return reply;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Row post : posts.subList(begin, end)) {
                list.add(item(store, post));
            }
            return StubServer.ok("list", list, "act_flag", actFlags(store, posts.subList(begin, end), user(store, r)));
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

        // A channel's name and how many of its posts were written since midnight.
        server.on("new_channel_home_url", r -> {
            Store.Row channel = store.get("channels", r.get("id"));
            if (channel == null) return StubServer.fail("频道不存在");
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            int today = 0;
            for (Store.Row post : store.where("posts", "kind_id", channel.str("id"))) {
                if (post.num("create_time") >= midnight.getTimeInMillis() / 1000) today++;
            }
            return StubServer.ok("kind", channel.str("title"), "today_num", String.valueOf(today));
        });
    }

    /** A post as a list item: its author, channel, pictures with their sizes and its counts. */
    public static Map<String, Object> item(Store store, Store.Row post) {
        Store.Row user = store.get("users", post.str("uid"));
        Store.Row channel = store.get("channels", post.str("kind_id"));
        List<String> imgs = pictures(post);
        Map<String, String> wh = new LinkedHashMap<String, String>();
        for (String id : imgs) {
            BufferedImage img = image(store, id);
            if (img != null) {
                wh.put("w" + id, String.valueOf(img.getWidth()));
                wh.put("h" + id, String.valueOf(img.getHeight()));
            }
        }
        int subReplies = 0;
        for (Store.Row reply : replies(store, post)) {
            subReplies += store.where("sub_replies", "reply_id", reply.str("reply_id")).size();
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("post_id", post.str("post_id"));
        item.put("uid", post.str("uid"));
        item.put("user_name", user != null ? user.str("name") : null);
        item.put("tx_id", user != null ? user.str("tx_id") : null);
        item.put("kind_id", post.str("kind_id"));
        item.put("kind", channel != null ? channel.str("title") : null);
        item.put("bbs_kind", channel != null ? channel.str("title") : null);
        item.put("kind_img_id", channel != null ? channel.str("img_id") : null);
        item.put("subject", post.str("subject"));
        item.put("url", post.str("url"));
        item.put("img_id", imgs.isEmpty() ? null : imgs.get(0));
        item.put("img_list", imgs);
        item.put("img_wh", wh);
        item.put("praise_num", String.valueOf(post.num("praise_num")));
        item.put("reply_num", replies(store, post).size());
        item.put("subr_num", subReplies);
        item.put("read_num", String.valueOf(post.num("read_num")));
        item.put("post_flag", post.num("flag"));
        item.put("flag", String.valueOf(post.num("flag")));
        item.put("create_time", post.num("create_time"));
        return item;
    }

    /** What uid did to each of the posts: praised, collected, reported. */
    public static List<Map<String, Object>> actFlags(Store store, List<Store.Row> posts, String uid) {
        List<Map<String, Object>> flags = new ArrayList<Map<String, Object>>();
        for (Store.Row post : posts) {
            String id = post.str("post_id");
            Map<String, Object> flag = new LinkedHashMap<String, Object>();
            flag.put("post_id", id);
            flag.put("praise", has(store.where("praises", "support_id", id), "praise_uid", uid, "praise_kind", "1"));
            flag.put("collect", has(store.where("acts", "post_id", id), "uid", uid, "op", "0"));
            flag.put("report", has(store.where("acts", "post_id", id), "uid", uid, "op", "1"));
            flags.add(flag);
        }
        return flags;
    }

    /** The user a request comes from: its session's, else the udid it sends. */
    public static String user(Store store, Request r) {
        String udid = r.has("s_id") ? store.sessionUdid(r.get("s_id")) : null;
        return udid != null ? udid : r.get("s_udid");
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

    static List<Store.Row> replies(Store store, Store.Row post) {
        return store.where("replies", "post_id", post.str("post_id"));
    }

    static BufferedImage image(Store store, String id) {
        Store.Media m = store.media(id);
        try {
            return m == null ? null : ImageIO.read(new ByteArrayInputStream(m.data));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether one of the rows has both values. */
    static boolean has(List<Store.Row> rows, String k1, String v1, String k2, String v2) {
        for (Store.Row row : rows) {
            if (String.valueOf(v1).equals(row.str(k1)) && v2.equals(row.str(k2))) return true;
        }
        return false;
    }
}
