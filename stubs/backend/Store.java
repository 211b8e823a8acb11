// Stand-in for the app's backend (its own server, not in this repository): the users, friend
// requests, friendships, call history and profile pictures it keeps, held in memory.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** Registered users: userId -> {userId, Name, Profile, Gender, type}. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** The last userObj a socket sent for a user (guests too). */
    private final Map<String, Map<String, Object>> seen = new HashMap<>();
    /** rel[a][b]: the relation as a sees it: 0 b asked a, 1 a refused b, 2 a asked b, 3 b refused a, 4 friends. */
    private final Map<String, Map<String, Integer>> rel = new HashMap<>();
    /** userId -> calls, newest first: {id, duration}. */
    private final Map<String, List<Map<String, Object>>> calls = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    synchronized Map<String, Object> register(Map<String, Object> b) {
        String id = BackendServer.str(b.get("userId"));
        if (id == null) return null;
        Map<String, Object> p = users.get(id);
        if (p == null) {
            users.put(id, p = new LinkedHashMap<>());
            p.put("userId", id);
            p.put("Name", b.get("Name"));
            p.put("Profile", b.get("Profile"));
        }
        p.put("Gender", BackendServer.num(b.get("Gender"), 0));
        p.put("type", BackendServer.num(b.get("type"), 0));
        return new LinkedHashMap<>(p);
    }

    synchronized Map<String, Object> valid(String id) {
        Map<String, Object> p = users.get(id);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    synchronized Map<String, Object> rename(String id, String name) {
        Map<String, Object> p = users.get(id);
        if (p == null) return null;
        p.put("Name", name);
        return new LinkedHashMap<>(p);
    }

    synchronized Map<String, Object> photo(String id, byte[] image) {
        Map<String, Object> p = users.get(id);
        if (p == null) return null;
        pictures.put(id + ".png", image);
        p.put("Profile", id + ".png");
        return new LinkedHashMap<>(p);
    }

    synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    @SuppressWarnings("unchecked")
    synchronized void remember(String id, Object userObj) {
        if (id != null && userObj instanceof Map) seen.put(id, (Map<String, Object>) userObj);
    }

    /** The registered profile, else the one last seen on a socket. */
    synchronized Map<String, Object> profile(String id) {
        Map<String, Object> p = users.containsKey(id) ? users.get(id) : seen.get(id);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    synchronized int status(String a, String b) {
        Integer s = rel.getOrDefault(a, Map.of()).get(b);
        return s == null ? -1 : s;
    }

    private void set(String a, String b, int sa, int sb) {
        rel.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, sa);
        rel.computeIfAbsent(b, k -> new LinkedHashMap<>()).put(a, sb);
    }

    /** a asks b; a request to someone who already asked a makes them friends. Registered users only. */
    synchronized boolean request(String a, String b) {
        int s = status(a, b);
        if (!users.containsKey(a) || !users.containsKey(b) || a.equals(b) || s == 4 || s == 2) return false;
        if (s == 0) set(a, b, 4, 4); else set(a, b, 2, 0);
        return true;
    }

    /** a answers the request b sent. */
    synchronized boolean answer(String a, String b, boolean accept) {
        if (status(a, b) != 0) return false;
        if (accept) set(a, b, 4, 4); else set(a, b, 1, 3);
        return true;
    }

    synchronized boolean unfriend(String a, String b) {
        if (status(a, b) != 4) return false;
        rel.get(a).remove(b);
        rel.get(b).remove(a);
        return true;
    }

    /** One page of the profiles that a's relation code {@code code} points at. */
    synchronized List<Map<String, Object>> related(String a, int code, int skip, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : rel.getOrDefault(a, Map.of()).entrySet())
            if (e.getValue() == code && users.containsKey(e.getKey())) out.add(new LinkedHashMap<>(users.get(e.getKey())));
        return page(out, skip, limit);
    }

    synchronized void recordCall(String a, String b, int duration) {
        calls.computeIfAbsent(a, k -> new ArrayList<>()).add(0, new LinkedHashMap<>(Map.of("id", b, "duration", duration)));
        calls.computeIfAbsent(b, k -> new ArrayList<>()).add(0, new LinkedHashMap<>(Map.of("id", a, "duration", duration)));
    }

    /** a's calls with the other side's current profile and relation. */
    synchronized List<Map<String, Object>> history(String a, int skip, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : page(calls.getOrDefault(a, List.of()), skip, limit)) {
            String other = (String) c.get("id");
            Map<String, Object> p = profile(other), m = new LinkedHashMap<>(c);
            m.put("Name", p == null ? null : p.get("Name"));
            m.put("Profile", p == null ? null : p.get("Profile"));
            m.put("Gender", p == null ? 0 : BackendServer.num(p.get("Gender"), 0));
            m.put("ReqStatus", status(a, other));
            out.add(m);
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), all.size());
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + Math.max(limit, 0))));
    }
}
