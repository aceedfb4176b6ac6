package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pictures and audio recordings: uploads are kept, served back by id and listed per user. */
public class Media {

    /** Bytes of one AMR-NB frame (20 ms) by its frame type. */
    static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("comm_up_img_url", r -> {
            Request.Upload file = r.file();
            if (file == null || file.data.length == 0) return StubServer.fail("没有收到图片");
            return StubServer.ok("img_id", store.putMedia(imageType(file.data), file.data, r.get("uid"), 0), "msg", "上传成功");
        });

        server.on("comm_cut_img_url", r -> {
            Store.Media m = store.media(r.get("id"));
            return m != null && m.type.startsWith("image/") ? m : null;
        });

        // The app names a recording "<uid>_<kind>_tmp<millis>[.<ms>].bgamr" and sends no uid.
        server.on("comm_up_audio_url", r -> {
            Request.Upload file = r.file();
            if (file == null || file.data.length == 0) return StubServer.fail("没有收到语音");
            long len = audioLength(file.filename, file.data);
            String owner = r.has("uid") ? r.get("uid") : file.filename.split("_")[0];
            return StubServer.ok("audio_id", store.putMedia("audio/amr", file.data, owner, len), "xlen", len, "msg", "上传成功");
        });

        server.on("sns_get_audio_url", r -> {
            Store.Media m = store.media(r.get("id"));
            return m != null && m.type.startsWith("audio/") ? m : null;
        });

        server.on("user_imgs_url", r -> list(store.mediaOf(r.get("uid"), "image/"), r, false));
        server.on("user_audios_url", r -> list(store.mediaOf(r.get("uid"), "audio/"), r, true));
    }

    /** A page (begin, plen) of the user's media as {id, time[, len]}; an empty page is not_have. */
    static Map<String, Object> list(List<Store.Media> media, Request r, boolean withLen) {
        List<Store.Row> list = new ArrayList<Store.Row>();
        for (Store.Media m : StubServer.page(media, r, "plen")) {
            Store.Row item = new Store.Row("id", m.id, "time", m.time);
            if (withLen) item.put("len", m.len);
            list.add(item);
        }
        if (list.isEmpty()) {
            Map<String, Object> reply = StubServer.fail("没有更多了");
            reply.put("not_have", true);
            return reply;
        }
        return StubServer.ok("list", list);
    }

    static String imageType(byte[] d) {
        if (d.length > 3 && d[0] == (byte) 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return "image/jpeg";
    }

    /**
     * Length in ms: the one the app writes into the file name ("name.<ms>.bgamr"), else 20 ms
     * for each AMR frame of the recording.
     */
    static long audioLength(String filename, byte[] d) {
        Matcher m = Pattern.compile("\\.(\\d+)\\.bgamr$").matcher(filename);
        if (m.find()) return Long.parseLong(m.group(1));
        long ms = 0;
        for (int i = new String(d, 0, Math.min(6, d.length)).equals("#!AMR\n") ? 6 : 0; i < d.length; i += AMR_FRAME[(d[i] >> 3) & 0x0f]) {
            ms += 20;
        }
        return ms;
    }
}
