package stubserver;

/** New posts: a user writes a post into a channel; it joins the channel's posts and the feeds. */
public class Writing {

    static void register(final StubServer server) {
        final Store store = server.store;

        // The app sends the author's uid, the channel (kind_id), subject and content (text with
        // [img:ID] for each picture), and optionally an audio clip (xid, xlen, xkind) and its place.
        server.on("new_post_plus_url", r -> {
            Store.Row user = store.get("users", r.get("uid"));
            if (user == null) return StubServer.fail("请先登录");
            Store.Row channel = store.get("channels", r.get("kind_id"));
            if (channel == null) return StubServer.fail("频道不存在");
            String subject = r.has("subject") ? r.get("subject").trim() : "";
            String content = r.has("content") ? r.get("content").trim() : "";
            boolean audio = r.has("xid") && r.getLong("xlen", 0) > 0;
            if (subject.length() < 2 || subject.length() > 128) return StubServer.fail("标题要2到128个字");
            if (content.isEmpty() && !audio) return StubServer.fail("内容不能为空");
            long now = System.currentTimeMillis() / 1000;
            Store.Row post = store.add("posts", new Store.Row("kind_id", channel.str("id"), "uid", user.str("uid"),
                    "subject", subject, "content", content, "create_time", now, "edit_time", now,
                    "praise_num", 0L, "reply_num", 0L, "read_num", 0L, "flag", 0L));
            if (audio) {
                post.put("xid", r.get("xid"));
                post.put("xlen", r.getLong("xlen", 0));
                post.put("xkind", r.has("xkind") ? r.get("xkind") : "audio");
            }
            if (r.has("addr") && !r.get("addr").isEmpty()) {
                post.put("addr", r.get("addr"));
                post.put("gps_lat", r.get("gps_lat"));
                post.put("gps_lng", r.get("gps_lng"));
            }
            channel.put("post_num", channel.num("post_num") + 1);
            return StubServer.ok("post_id", post.str("post_id"), "msg", "发帖成功");
        });
    }
}
