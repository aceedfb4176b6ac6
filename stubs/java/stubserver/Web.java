package stubserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Web pages: the super links behind short links (cs/<code>, table super_links), the pages they
 * lead to (web/<file>, files in stubs/data/web) and the web shop (index.php, table shop_goods).
 */
public class Web {

    static final Path PAGES = Paths.get("stubs/data/web");
    static final Gson GSON = new Gson();

    static void register(final StubServer server) {
        final Store store = server.store;

        // Asked with csret=json, a short link tells its name, its preview and the page it leads to,
        // with an sso token for a signed-in user (table sso_tokens); opened as a page, it leads there.
        server.open("cs_link_url", r -> {
            Store.Row link = store.get("super_links", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (link == null) return StubServer.fail("链接不存在");
            String pageUrl = server.baseUrl() + "web/" + link.str("page");
            if (!r.has("csret")) {
                return html("<meta http-equiv=\"refresh\" content=\"0;url=" + pageUrl + "\">");
            }
            Map<String, Object> reply = StubServer.ok("link_name", link.str("name"), "preview", link.str("preview"),
                    "prevalue", link.str("preview").equals("img")
                            ? GSON.toJson(new Store.Row("img_id", link.str("img_id"), "w", link.num("w"), "h", link.num("h")))
                            : GSON.toJson(new Store.Row("url", pageUrl)),
                    "nextview", "html", "nextvalue", GSON.toJson(new Store.Row("url", pageUrl)),
                    "prepm", "", "nextpm", link.str("pm"));
            String uid = r.get("uid");
            if (r.has("s_id") && uid != null && uid.equals(store.sessionUdid(r.get("s_id"))) && store.get("users", uid) != null) {
                String token = store.token(8);
                store.add("sso_tokens", new Store.Row("id", token, "uid", uid));
                reply.put("oc_token", token);
            } else {
                reply.put("oc_token_msg", "请先登录");
            }
            // A page cached by the app is sent again only when it changed.
            if (link.str("pm").contains("cache")) {
                String md5 = Accounts.md5(new String(Files.readAllBytes(PAGES.resolve(link.str("page"))), StandardCharsets.UTF_8));
                reply.put("html_md5", md5);
                reply.put("need_update", !md5.equals(r.get("html_md5")));
            }
            return reply;
        });

        // A page; {user} becomes the name of the user whose sso token it was opened with.
        server.open("web_page_url", r -> page(store, r, r.path.substring(r.path.lastIndexOf('/') + 1)));
        server.open("more_info_url", r -> page(store, r, "about.html"));

        // The shop: its goods (do=shopindex) and one of them (do=goods&id=).
        server.open("shop_index_url", r -> {
            if ("goods".equals(r.get("do"))) {
                Store.Row goods = store.get("shop_goods", r.get("id"));
                if (goods == null) return null;
                return html(read("goods.html").replace("{name}", goods.str("name"))
                        .replace("{price}", goods.str("price")).replace("{desc}", goods.str("desc")));
            }
            StringBuilder list = new StringBuilder();
            for (Store.Row goods : store.all("shop_goods")) {
                list.append("<li><a href=\"index.php?mod=mobile&name=shopwap&do=goods&id=").append(goods.str("id"))
                        .append("\">").append(goods.str("name")).append(" ￥").append(goods.str("price")).append("</a></li>");
            }
            return html(read("shop.html").replace("{goods}", list));
        });
    }

    static Object page(Store store, Request r, String file) throws Exception {
        if (!file.matches("[\\w-]+\\.html") || !Files.exists(PAGES.resolve(file))) return null;
        Store.Row token = store.get("sso_tokens", String.valueOf(r.get("oc_token")));
        String uid = token == null ? null : token.str("uid");
        Store.Row user = uid != null && uid.equals(r.get("oc_uid")) ? store.get("users", uid) : null;
        return html(read(file).replace("{user}", user == null ? "游客" : user.str("name")));
    }

    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(PAGES.resolve(file)), StandardCharsets.UTF_8);
    }

    static Store.Media html(String text) {
        return new Store.Media(null, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null, 0);
    }
}
