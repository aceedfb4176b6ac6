package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: tables of rows (users, devices, channels, posts, replies,
 * sub_replies, and whatever an area adds), pictures and recordings by id, and sessions. Loaded
 * from the seed file; new items get ids from one counter above every seeded id. Its methods are
 * synchronized; the server handles one request at a time, so a handler may change the rows it got.
 */
public class Store {

    /** One item: names to values (String, Long, Double, Boolean, List, Map). */
    public static class Row extends LinkedHashMap<String, Object> {

        public Row() {
        }

        public Row(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) {
                put((String) kv[i], kv[i + 1]);
            }
        }

        /** The value as text, null when absent. */
        public String str(String key) {
            Object v = get(key);
            return v == null ? null : String.valueOf(v);
        }

        /** The value as a whole number, 0 when absent or not a number. */
        public long num(String key) {
            Object v = get(key);
            if (v instanceof Number) return ((Number) v).longValue();
            try {
                return Long.parseLong(String.valueOf(v));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Bytes kept by id: a picture or a recording, with its owner's uid, (for audio) its length in
     * ms, and the time it was stored in seconds.
     */
    public static class Media {
        public final String id, type, owner;
        public final byte[] data;
        public final long len;
        public final long time = System.currentTimeMillis() / 1000;

        Media(String id, String type, byte[] data, String owner, long len) {
            this.id = id;
            this.type = type;
            this.data = data;
            this.owner = owner;
            this.len = len;
        }
    }

    /** The key of each table's rows; tables not named here use "id". */
    static final Map<String, String> KEYS = new HashMap<String, String>();

    static {
        KEYS.put("users", "uid");
        KEYS.put("devices", "udid");
        KEYS.put("posts", "post_id");
        KEYS.put("replies", "reply_id");
        KEYS.put("sub_replies", "sub_id");
    }

    private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
    private final Map<String, Media> media = new LinkedHashMap<String, Media>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private long lastId;

    /**
     * Reads the seed: an object whose members are tables (arrays of rows), except "pictures",
     * whose rows {id, file, uid} name PNG files beside the seed, and "recordings", whose rows
     * {id, file, uid, len} name AMR recordings (len in ms). Its times are seconds from the server's
     * start (before it when negative), so that the seeded posts keep their age.
     */
    static Store load(Path seed) throws IOException {
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        long start = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JsonElement> table : root.entrySet()) {
            for (JsonElement e : table.getValue().getAsJsonArray()) {
                Row row = gson.fromJson(e, Row.class);
                fromStart(row, start);
                String id = row.str(keyOf(table.getKey()));
                if (id != null && id.matches("\\d{1,18}")) store.lastId = Math.max(store.lastId, Long.parseLong(id));
                if (table.getKey().equals("pictures") || table.getKey().equals("recordings")) {
                    byte[] data = Files.readAllBytes(seed.resolveSibling(row.str("file")));
                    store.media.put(id, new Media(id, table.getKey().equals("pictures") ? "image/png" : "audio/amr",
                            data, row.str("uid"), row.num("len")));
                } else {
                    store.all(table.getKey()).add(row);
                }
            }
        }
        return store;
    }

    /** The row's times (time, ..._time, ..._time_i) from start on; an activity's start and end as its text. */
    static void fromStart(Row row, long start) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!e.getKey().matches("(\\w+_)?time(_i)?") || !(e.getValue() instanceof Long)) continue;
            long time = start + (Long) e.getValue();
            e.setValue(e.getKey().matches("(start|end)_time")
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000)) : time);
        }
    }

    public static String keyOf(String table) {
        return KEYS.containsKey(table) ? KEYS.get(table) : "id";
    }

    /** The table's rows, in the order they were added (the live list). */
    public synchronized List<Row> all(String table) {
        List<Row> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<Row>();
            tables.put(table, rows);
        }
        return rows;
    }

    /** The row whose key is id, or null. */
    public synchronized Row get(String table, String id) {
        for (Row row : all(table)) {
            if (String.valueOf(id).equals(row.str(keyOf(table)))) return row;
        }
        return null;
    }

    /** The rows whose value under key reads as value. */
    public synchronized List<Row> where(String table, String key, Object value) {
        List<Row> found = new ArrayList<Row>();
        for (Row row : all(table)) {
            if (String.valueOf(value).equals(row.str(key))) found.add(row);
        }
        return found;
    }

    /** Adds the row, giving it a new id under the table's key when it has none; returns it. */
    public synchronized Row add(String table, Row row) {
        if (row.get(keyOf(table)) == null) row.put(keyOf(table), newId());
        all(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, String id) {
        return all(table).remove(get(table, id));
    }

    /** A new id, numeric, above every id given so far. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** Keeps the bytes under a new id and returns it. */
    public synchronized String putMedia(String type, byte[] data, String owner, long len) {
        String id = newId();
        media.put(id, new Media(id, type, data, owner, len));
        return id;
    }

    public synchronized Media media(String id) {
        return media.get(id);
    }

    /** The owner's media whose type starts with typePrefix, newest first. */
    public synchronized List<Media> mediaOf(String owner, String typePrefix) {
        List<Media> found = new ArrayList<Media>();
        for (Media m : media.values()) {
            if (m.type.startsWith(typePrefix) && String.valueOf(owner).equals(m.owner)) found.add(0, m);
        }
        return found;
    }

    /** A random hex string of n bytes, for keys and session ids. */
    public synchronized String token(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Opens a session for the device or user udid and returns its id. */
    public synchronized String newSession(String udid) {
        String sid = token(16);
        sessions.put(sid, udid);
        return sid;
    }

    /** The udid whose session sid is, or null when the store doesn't know sid. */
    public synchronized String sessionUdid(String sid) {
        return sessions.get(sid);
    }
}
