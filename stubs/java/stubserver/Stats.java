package stubserver;

import com.google.gson.Gson;

/**
 * Usage statistics: the app's own statistics agent (NetUpProcess) uploads the device and its
 * sessions with their pages; each upload is kept as it came, in the table "analytics".
 */
public class Stats {

    static void register(final StubServer server) {
        final Store store = server.store;
        final Gson gson = new Gson();

        // param json: IMEI, MAC, MODEL, ..., APPID, CHANNELKEY, VERSION, NET, LASTRECORD (the
        // current session) and DATA (the sessions closed since the last upload)
        server.open("analytics_info_url", r -> {
            if (!r.has("json")) return StubServer.fail("no json");
            Store.Row upload = gson.fromJson(r.get("json"), Store.Row.class);
            upload.put("upload_time", System.currentTimeMillis() / 1000);
            store.add("analytics", upload);
            return StubServer.ok();
        });
    }
}
