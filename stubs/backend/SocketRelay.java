// Stand-in for the app's backend (its own server, not in this repository): the Socket.IO relay
// for chat, online state, calls and friend requests made during a call. Everything goes to the
// app as one "VideoClient" event carrying a Map.
package backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings({"rawtypes", "unchecked"})
final class SocketRelay {
    private static final String OUT = "VideoClient";
    private final SocketIOServer io;
    private final Store store;
    private final String iceJson;
    private final Map<String, UUID> sockets = new HashMap<>();
    private final Map<UUID, String> owners = new HashMap<>();
    private final Set<String> away = new HashSet<>();
    private final Set<String> busy = new HashSet<>();
    private final Map<String, String> partner = new HashMap<>();
    private final Set<String> waiting = new LinkedHashSet<>();

    SocketRelay(SocketIOServer io, Store store, String iceJson) {
        this.io = io;
        this.store = store;
        this.iceJson = iceJson;
        io.addEventListener("ChatServer", Map.class, (c, d, ack) -> chat(c, d));
        io.addEventListener("VideoServer", Map.class, (c, d, ack) -> video(c, d));
        io.addEventListener("taltatro", Map.class, (c, d, ack) -> {
            if ("unbinduser".equals(d.get("eventName"))) unbind(c.getSessionId());
        });
        io.addDisconnectListener(c -> unbind(c.getSessionId()));
    }

    /** Sends to the socket bound to userId; false when that user has none. */
    synchronized boolean send(String userId, Map msg) {
        UUID id = userId == null ? null : sockets.get(userId);
        SocketIOClient c = id == null ? null : io.getClient(id);
        if (c != null) c.sendEvent(OUT, msg);
        return c != null;
    }

    private void bind(SocketIOClient c, String userId) {
        if (userId == null) return;
        sockets.put(userId, c.getSessionId());
        owners.put(c.getSessionId(), userId);
        away.remove(userId);
    }

    private synchronized void unbind(UUID session) {
        String u = owners.remove(session);
        if (u != null && session.equals(sockets.get(u))) {
            sockets.remove(u);
            waiting.remove(u);
            busy.remove(u);
        }
    }

    private synchronized void chat(SocketIOClient c, Map d) {
        String ev = String.valueOf(d.get("eventName")), user = BackendServer.str(d.get("userId"));
        Map data = d.get("data") instanceof Map ? (Map) d.get("data") : null;
        switch (ev) {
            case "UserStatus":
                bind(c, user);
                break;
            case "userOffline":
                if (user != null) away.add(user);
                break;
            case "IsOnline":
                c.sendEvent(OUT, BackendServer.msg("eventName", "IsOnline", "OtherUserId", user,
                        "status", sockets.containsKey(user) && !away.contains(user) ? 1 : 0));
                break;
            case "Chatting":
                if (data == null) break;
                send(BackendServer.str(data.get("OtherUserId")), d);
                Map tick = new LinkedHashMap(data);
                tick.put("tickType", 1);
                c.sendEvent(OUT, BackendServer.msg("eventName", "TickUpdatePersonal", "data", tick));
                break;
            case "TickUpdate":
                Map t = new LinkedHashMap(d);
                t.remove("eventName");
                send(BackendServer.str(d.get("OtherUserId")), BackendServer.msg("eventName", "TickUpdate", "data", t));
                break;
            case "UpdateReceiverTick":
                if (data != null) send(BackendServer.str(data.get("userId")), d);
                break;
            default: // the typing event (its name is an app string) and any other chat event for OtherUserId
                if (data != null) send(BackendServer.str(data.get("OtherUserId")), d);
        }
    }

    private synchronized void video(SocketIOClient c, Map d) {
        String ev = String.valueOf(d.get("eventName")), user = BackendServer.str(d.get("userId"));
        String s = BackendServer.str(d.get("s_userId")), r = BackendServer.str(d.get("r_userId"));
        String other = BackendServer.str(d.get("ReqUserId")), sid = c.getSessionId().toString();
        switch (ev) {
            case "UpdateSocket":
                bind(c, user);
                break;
            case "CreateCall":
                bind(c, s);
                store.remember(s, d.get("userObj"));
                if (busy.contains(r)) {
                    c.sendEvent(OUT, BackendServer.msg("eventName", "FinishSingleCall", "userId", r));
                    break;
                }
                busy.add(s);
                if (send(r, BackendServer.msg("eventName", "CallPing", "s_userId", s, "r_userId", r,
                        "userObj", d.get("userObj"), "ice_server", iceJson))) busy.add(r);
                break;
            case "RandomCall":
                bind(c, user);
                store.remember(user, d.get("userObj"));
                waiting.remove(user);
                busy.add(user);
                String mate = waiting.stream().filter(sockets::containsKey).findFirst().orElse(null);
                if (mate == null) {
                    waiting.add(user);
                } else {
                    waiting.remove(mate);
                    c.sendEvent(OUT, BackendServer.msg("eventName", "RandomCall", "userId", mate,
                            "userObj", store.profile(mate), "status", store.status(user, mate)));
                }
                break;
            case "JoinRoom": // r_userId offers to s_userId
                bind(c, r);
                store.remember(r, d.get("userObj"));
                partner.put(s, r);
                partner.put(r, s);
                busy.add(s);
                busy.add(r);
                Map join = new LinkedHashMap(d);
                join.put("OtherSocketId", sid);
                join.put("status", store.status(s, r));
                send(s, join);
                break;
            case "CallSetup": // the answer goes back to r_userId
                Map setup = new LinkedHashMap(d);
                setup.put("OtherSocketId", sid);
                send(r, setup);
                break;
            case "candidate":
                String to = BackendServer.str(d.get("socketId"));
                SocketIOClient target = to == null ? null : io.getClient(UUID.fromString(to));
                if (target != null) target.sendEvent(OUT, d);
                else send(partner.get(owners.get(c.getSessionId())), d);
                break;
            case "hangup":
            case "RandomHangup":
                String o = BackendServer.str(d.get("OtherUserId"));
                if (o == null) o = partner.get(user);
                waiting.remove(user);
                busy.remove(user);
                boolean joined = o != null && o.equals(partner.remove(user));
                if (o == null) break;
                busy.remove(o);
                partner.remove(o, user);
                send(o, BackendServer.msg("eventName", ev.equals("hangup") ? "hangup" : "DisContinue", "userId", user));
                if (joined) store.recordCall(user, o, BackendServer.num(d.get("duration"), 0));
                break;
            case "Status": // userId names the other side
                send(user, d);
                break;
            case "SendFriendReq":
            case "RequestAccept":
                if (user == null || other == null) break;
                if (ev.equals("SendFriendReq")) store.request(user, other);
                else store.answer(user, other, true);
                send(user, BackendServer.msg("eventName", "Reqstatus", "status", store.status(user, other)));
                send(other, BackendServer.msg("eventName", "Reqstatus", "status", store.status(other, user)));
                break;
            default:
        }
    }
}
