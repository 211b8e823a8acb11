// Stand-in for the app's backend (its own server, not in this repository): the HTTP events the
// app posts, its two multipart uploads, the ad data file and the Socket.IO relay, on 127.0.0.1.
// Settings (System properties): backend.httpPort (8070), backend.socketPort (8071),
// backend.adsFile (stubs/backend/ads.json), backend.iceUrls (comma separated,
// stun:127.0.0.1:3478,turn:127.0.0.1:3478), backend.iceUser, backend.iceCredential.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final Store store = new Store();
    private HttpServer http;
    private SocketIOServer io;
    private SocketRelay relay;

    public static BackendServer start() {
        BackendServer b = new BackendServer();
        try {
            Configuration cfg = new Configuration();
            cfg.setHostname("127.0.0.1");
            cfg.setPort(Integer.getInteger("backend.socketPort", 8071));
            cfg.getSocketConfig().setReuseAddress(true);
            cfg.setJsonSupport(new JacksonJsonSupport() {
                // netty-socketio writes a binary attachment (the chat's picture bytes) into the
                // event's JSON as base64 broken into lines, which is not valid JSON: drop the breaks.
                @Override
                public <T> T readValue(String namespace, ByteBufInputStream src, Class<T> type) throws IOException {
                    byte[] text = new String(src.readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\r\n]", "")
                            .getBytes(StandardCharsets.UTF_8);
                    return super.readValue(namespace, new ByteBufInputStream(Unpooled.wrappedBuffer(text)), type);
                }
            });
            b.io = new SocketIOServer(cfg);
            b.relay = new SocketRelay(b.io, b.store, JSON.writeValueAsString(ice()));
            b.io.start();
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.httpPort", 8070)), 0);
            b.http.createContext("/", b::handle);
            b.http.start();
        } catch (IOException e) {
            b.stop();
            throw new IllegalStateException(e);
        }
        return b;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (io != null) io.stop();
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend: http 127.0.0.1:" + Integer.getInteger("backend.httpPort", 8070)
                + ", socket.io 127.0.0.1:" + Integer.getInteger("backend.socketPort", 8071));
    }

    private static Map<String, Object> ice() {
        Map<String, Object> server = msg("urls", List.of(System.getProperty("backend.iceUrls",
                        "stun:127.0.0.1:3478,turn:127.0.0.1:3478").split(",")),
                "username", System.getProperty("backend.iceUser", "backend"),
                "credential", System.getProperty("backend.iceCredential", "backend"));
        return msg("iceServers", List.of(server));
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            if (method.equals("POST") && path.equals("/api/event")) {
                answer(x, event(JSON.readValue(x.getRequestBody().readAllBytes(), Map.class)));
            } else if (method.equals("POST") && path.equals("/api/upload")) {
                answer(x, upload(parts(x.getRequestBody().readAllBytes(), x.getRequestHeaders().getFirst("Content-Type"))));
            } else if (method.equals("GET") && path.equals("/ads")) {
                Path file = Path.of(System.getProperty("backend.adsFile", "stubs/backend/ads.json"));
                if (Files.isRegularFile(file)) send(x, 200, "application/json", Files.readAllBytes(file));
                else answer(x, fail(404, "no ad data"));
            } else if (method.equals("GET") && path.startsWith("/ProfilePic/") && store.picture(path.substring(12)) != null) {
                send(x, 200, "image/png", store.picture(path.substring(12)));
            } else {
                answer(x, fail(404, "not found"));
            }
        } catch (IOException | RuntimeException e) {
            answer(x, fail(400, "bad request"));
        } finally {
            x.close();
        }
    }

    /** One event posted by the app; answers {data: …} or an error status with {message}. */
    private Object[] event(Map<String, Object> b) {
        String ev = String.valueOf(b.get("eventName")), id = str(b.get("id")), other = str(b.get("ReqUserId"));
        int skip = num(b.get("skip"), 0), limit = num(b.get("limit"), Integer.MAX_VALUE);
        switch (ev) {
            case "CheckKey":
                return fail(403, "key refused");
            case "UserRegistered":
                return found(store.register(b), 400, "userId missing");
            case "ValidUser":
                return found(store.valid(str(b.get("userId"))), 401, "unknown user");
            case "GetFriend":
                return ok(store.related(id, 4, skip, limit));
            case "GetRequest":
                return ok(store.related(id, 0, skip, limit));
            case "History":
                return ok(store.history(id, skip, limit));
            case "RequestSend":
                return changed(store.request(id, other), id, other);
            case "RequestAccept":
            case "RequestReject":
                return changed(store.answer(id, other, ev.equals("RequestAccept")), id, other);
            case "DeleteFriend":
                if (!store.unfriend(id, other)) return fail(409, "not friends");
                relay.send(other, msg("eventName", "DeleteFriend", "userId", id));
                return changed(true, id, other);
            case "IceServer":
                return ok(ice());
            default:
                return fail(400, "unknown event " + ev);
        }
    }

    private Object[] upload(Map<String, byte[]> p) {
        String ev = text(p.get("eventName")), user = text(p.get("userId"));
        if ("UpdatePhoto".equals(ev) && p.containsKey("image")) return found(store.photo(user, p.get("image")), 404, "unknown user");
        if ("UpdateProfile".equals(ev) && p.containsKey("Name")) return found(store.rename(user, text(p.get("Name"))), 404, "unknown user");
        return fail(400, "unknown upload " + ev);
    }

    private Object[] changed(boolean done, String id, String other) {
        return done ? ok(msg("ReqStatus", store.status(id, other))) : fail(409, "no such change");
    }

    private static Object[] ok(Object data) {
        return new Object[]{200, msg("data", data)};
    }

    private static Object[] found(Object data, int code, String why) {
        return data != null ? ok(data) : fail(code, why);
    }

    private static Object[] fail(int code, String why) {
        return new Object[]{code, msg("message", why)};
    }

    private static void answer(HttpExchange x, Object[] a) throws IOException {
        send(x, (Integer) a[0], "application/json", JSON.writeValueAsBytes(a[1]));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(byte[] body, String type) {
        Map<String, byte[]> out = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
        if (!bm.find()) return out;
        byte[] all = new byte[body.length + 2], delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = find(all, delim, 0);
        while (at >= 0) {
            int head = at + delim.length, end = find(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = end < 0 ? -1 : find(all, delim, end + 4);
            if (next < 0) break;
            Matcher nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(new String(all, head, end - head, StandardCharsets.ISO_8859_1));
            if (nm.find()) out.put(nm.group(1), Arrays.copyOfRange(all, end + 4, next));
            at = next;
        }
        return out;
    }

    private static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> msg(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static int num(Object o, int otherwise) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? otherwise : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
