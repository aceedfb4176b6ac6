package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Devices, sessions and users: registering with a phone and an SMS code, signing in with the
 * password or a bound QQ account, the profile, the avatar, name and phone changes, the app's
 * settings and its new version.
 */
public class Accounts {

    /**
     * The texts a server "sends" (its sms table's live rows {phone, code, time, used}) are also
     * kept under this system property followed by the server's port: the phones' inbox, where a
     * test reads the code a phone got.
     */
    public static final String SMS_INBOX = "stubserver.sms.";

    static void register(final StubServer server) {
        final Store store = server.store;

        // A device that sends the same identifiers again gets its udid back.
        server.open("phone_user_udid_url", r -> {
            String ids = r.get("imei") + "|" + r.get("android_id") + "|" + r.get("serial_num") + "|" + r.get("mac");
            boolean known = r.has("imei") || r.has("android_id") || r.has("serial_num") || r.has("mac");
            List<Store.Row> same = store.where("devices", "ids", ids);
            Store.Row device = known && !same.isEmpty() ? same.get(0) : store.add("devices", new Store.Row(
                    "ids", ids, "model", r.get("model"), "ibg_kind", r.get("ibg_kind")));
            if (device.get("safe_md5") == null) device.put("safe_md5", md5(device.str("udid") + store.token(8)));
            return StubServer.ok("udid", device.str("udid"), "safe_md5", device.str("safe_md5"));
        });

        server.open("get_sessionid_url", r -> {
            Store.Row owner = store.get("devices", r.get("udid"));
            if (owner == null) owner = store.get("users", r.get("udid"));
            if (owner == null || !r.has("safe_md5") || !r.get("safe_md5").equals(owner.str("safe_md5"))) {
                return StubServer.fail("设备校验失败");
            }
            return StubServer.ok("session_id", store.newSession(r.get("udid")));
        });

        // ret tells whether a user has the phone number.
        server.on("is_registed_url", r -> store.where("users", "phone", r.get("phone")).isEmpty()
                ? StubServer.fail("该手机号还没有注册") : StubServer.ok("msg", "该手机号已注册"));

        System.getProperties().put(SMS_INBOX + server.port(), store.all("sms"));

        // A code for a new phone (register, change of phone).
        server.on("sms_send_code_url", r -> {
            if (!isPhone(r.get("phone"))) return StubServer.fail("手机号格式不正确");
            return sendCode(store, r.get("phone"));
        });

        // A code for a registered phone; key is the JSON {app_kind, phone}.
        server.on("sms_send_code2_url", r -> {
            JsonObject key;
            try {
                key = new Gson().fromJson(r.get("key"), JsonObject.class);
            } catch (RuntimeException e) {
                key = null;
            }
            String phone = key == null || !key.has("phone") ? null : key.get("phone").getAsString();
            if (!isPhone(phone)) return StubServer.fail("手机号格式不正确");
            if (store.where("users", "phone", phone).isEmpty()) return StubServer.fail("该手机号还没有注册");
            return sendCode(store, phone);
        });

        server.on("regist_auto_url", r -> {
            String phone = r.get("phone");
            if (!isPhone(phone) || !r.has("pwd")) return StubServer.fail("手机号和密码不能为空");
            if (!store.where("users", "phone", phone).isEmpty()) return StubServer.fail("该手机号已注册");
            if (!codeOk(store, phone, r.get("code"))) return StubServer.fail("验证码错误");
            Store.Row user = store.add("users", new Store.Row("name", "手机用户" + phone.substring(7), "phone", phone,
                    "password", r.get("pwd"), "tx_id", "0", "desc", "", "points", 0L));
            return signIn(store, user, r);
        });

        server.on("login_auto_url", r -> {
            for (Store.Row user : store.where("users", "phone", r.get("phone"))) {
                if (r.has("pwd") && r.get("pwd").equals(user.str("password"))) return signIn(store, user, r);
            }
            return StubServer.fail("手机号或密码错误");
        });

        // Signs in the user that the openid of bind_kind (qq) is bound to.
        server.on("relate_login_url", r -> {
            List<Store.Row> bound = store.where("users", r.get("bind_kind") + "_openid", r.get("openid"));
            if (!r.has("openid") || bound.isEmpty()) return StubServer.fail("该账号还没有绑定手机号");
            return signIn(store, bound.get(0), r);
        });

        // Binds the openid to the registered phone whose code was sent, then signs that user in.
        server.on("bind_login_url", r -> {
            List<Store.Row> users = store.where("users", "phone", r.get("phone"));
            if (!r.has("openid") || !r.has("bind_kind")) return StubServer.fail("缺少要绑定的账号");
            if (users.isEmpty()) return StubServer.fail("该手机号还没有注册");
            if (!codeOk(store, r.get("phone"), r.get("code"))) return StubServer.fail("验证码错误");
            users.get(0).put(r.get("bind_kind") + "_openid", r.get("openid"));
            return signIn(store, users.get(0), r);
        });

        server.on("get_user_info_url", r -> {
            Store.Row user = store.get("users", r.get("phone_uid"));
            if (user == null) return StubServer.fail("用户不存在");
            return StubServer.ok("uid", user.str("uid"), "name", user.str("name"), "phone", user.str("phone"),
                    "img_id", imgId(user), "pm", Posts.appPm(store, user.str("uid")), "kind_ids", kindIds(store, user.str("uid")));
        });

        server.on("user_save_tx_imgid_url", r -> {
            Store.Row user = store.get("users", r.get("uid"));
            Store.Media img = store.media(r.get("img_id"));
            if (user == null) return StubServer.fail("用户不存在");
            if (img == null || !img.type.startsWith("image/")) return StubServer.fail("图片不存在");
            user.put("tx_id", img.id);
            return StubServer.ok("msg", "头像已保存");
        });

        // Changes the name, or the phone to a new one whose code was sent.
        server.on("mod_user_info_url", r -> {
            Store.Row user = store.get("users", r.get("uid"));
            if (user == null) return StubServer.fail("用户不存在");
            if (r.has("phone")) {
                if (!isPhone(r.get("phone"))) return StubServer.fail("手机号格式不正确");
                if (!store.where("users", "phone", r.get("phone")).isEmpty()) return StubServer.fail("该手机号已注册");
                if (!codeOk(store, r.get("phone"), r.get("code"))) return StubServer.fail("验证码错误");
                user.put("phone", r.get("phone"));
            } else if (r.has("name")) {
                user.put("name", r.get("name").trim());
            } else {
                return StubServer.fail("没有要修改的资料");
            }
            return StubServer.ok("msg", "修改成功", "name", user.str("name"), "phone", user.str("phone"));
        });

        // The newest version (seed table app_versions): ver is its version code.
        server.open("app_update_url", r -> {
            Store.Row last = newest(store);
            if (last == null) return StubServer.fail("没有版本信息");
            return StubServer.ok("ver", last.num("ver"), "ver_name", last.str("ver_name"), "update_info", last.str("update_info"));
        });

        // The app's settings for its kind (seed table app_settings): the main screen's tabs.
        server.open("get_app_settings_url", r -> {
            List<Store.Row> settings = store.where("app_settings", "app_kind", r.get("app_kind"));
            return settings.isEmpty() ? StubServer.fail("没有应用设置") : StubServer.ok("tabs", settings.get(0).get("tabs"));
        });

        // The newest version's package, a file beside the seed.
        server.open("down_app_url", r -> {
            Store.Row last = newest(store);
            if (last == null) return null;
            return new Store.Media(last.str("id"), "application/vnd.android.package-archive",
                    Files.readAllBytes(Paths.get(StubServer.SEED).resolveSibling(last.str("file"))), null, 0);
        });
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[34578]\\d{9}");
    }

    /** Issues a new six-digit code to the phone; only the newest code for a phone counts. */
    static Map<String, Object> sendCode(Store store, String phone) {
        String code = String.format("%06d", Long.parseLong(store.token(4), 16) % 1000000);
        store.add("sms", new Store.Row("phone", phone, "code", code, "time", System.currentTimeMillis() / 1000, "used", false));
        return StubServer.ok("msg", "验证码已发送");
    }

    /** Whether code is the newest unused code sent to the phone; a code that matches is used up. */
    static boolean codeOk(Store store, String phone, String code) {
        List<Store.Row> sent = store.where("sms", "phone", phone);
        if (sent.isEmpty() || code == null) return false;
        Store.Row last = sent.get(sent.size() - 1);
        if (!code.trim().equals(last.str("code")) || Boolean.TRUE.equals(last.get("used"))) return false;
        last.put("used", true);
        return true;
    }

    /** The reply of every sign-in (LoginAutoApi): the user's uid as udid, a new key and a session. */
    static Map<String, Object> signIn(Store store, Store.Row user, Request r) throws Exception {
        user.put("safe_md5", md5(user.str("uid") + store.token(8)));
        return StubServer.ok("phone_uid", user.str("uid"), "user_name", user.str("name"), "phone", user.str("phone"),
                "session_id", store.newSession(user.str("uid")), "safe_md5", user.str("safe_md5"),
                "ibg_kind", r.get("app_kind"), "img_id", imgId(user), "pm", Posts.appPm(store, user.str("uid")), "kind_ids", kindIds(store, user.str("uid")));
    }

    /** The avatar's picture id, "0" for none. */
    static String imgId(Store.Row user) {
        return user.get("tx_id") == null ? "0" : user.str("tx_id");
    }

    /** The channels whose manager a user with app pm 2 is (app_managers' kind_ids), as [{kind_id}]. */
    static List<Store.Row> kindIds(Store store, String uid) {
        List<Store.Row> list = new ArrayList<Store.Row>();
        for (Store.Row m : store.where("app_managers", "uid", uid)) {
            if (!(m.get("kind_ids") instanceof List)) continue;
            for (Object id : (List<?>) m.get("kind_ids")) list.add(new Store.Row("kind_id", String.valueOf(id)));
        }
        return list;
    }

    static Store.Row newest(Store store) {
        Store.Row last = null;
        for (Store.Row v : store.all("app_versions")) {
            if (last == null || v.num("ver") > last.num("ver")) last = v;
        }
        return last;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
