package stubserver;

import java.security.MessageDigest;
import java.util.List;

/** Devices, sessions and users. */
public class Accounts {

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
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
