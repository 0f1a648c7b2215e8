// Stand-in for the app's backend (server replacement): the in-memory state of the server, its rows and
// the JSON shapes the app reads. Public so tests can seed and inspect it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static class User {
        public int id;
        public String account;          // null for guests and QQ/Weibo users
        public String passwordHash;
        public String name;
        public String phone;
        public int cityId;
        public String photo;            // file name under images/upload/user/, or null
        public int level = 1;
        public int actionPoint;
        public int actionGold;
        public String marketname;
        public String openId;           // uuid of a guest / third-party registration
        public long lastLoginTime;      // Unix seconds
        public String recordTime, updateTime;
        public String rongToken;
    }

    /** Device / session row, keyed by uuid (= the sid the app sends). */
    public static class Device {
        public String uuid;
        public int osType = 1;
        public String token = "";
        public int lastUserId;
        public boolean expired;         // true: user routes answer 101 until site/loginByUUID
        public String recordTime, updateTime;
    }

    public static class UserGroup {
        public int id;
        public String codeId, name, memo = "", photo;
        public int userId;              // owner (leader)
        public int status = 1;
        public String recordTime, updateTime;
        public final Map<Integer, String> members = new LinkedHashMap<Integer, String>(); // userId -> joinTime
    }

    public static class Target {
        public int id;
        public String name;
        public int userId, leaderId;
        public String startTime, endTime, finishTime;
        public int percent;
        public String memo = "";
        public String recordTime, updateTime;
        public final Set<Integer> userGroupIds = new HashSet<Integer>();
    }

    public static class Action {
        public int id;
        public String name;
        public int userId, leaderId;
        public String startTime, endTime, finishTime;
        public int actTarGroupId, weight, remaindTime, status;
        public String recordTime, updateTime;
    }

    public static class Discuss {
        public int id, actTarId, userId, type;
        public String msg, reward, recordTime;
    }

    public static class EventLog {
        public int id, userId, actionTargetId, type;
        public String params, recordTime;
    }

    public static class Sign {
        public int id, userId, type = 1;
        public String pos, recordTime;
    }

    public static class Suggestion {
        public int id, userId;
        public String content, recordTime;
    }

    public static class FriendRequest {
        public int id, fromUserId, toUserId;
        public String msg, recordTime;
        public int status;              // 0 pending, 1 accepted, 2 rejected
    }

    public static class Photo {
        public final String contentType;
        public final byte[] bytes;
        public Photo(String contentType, byte[] bytes) { this.contentType = contentType; this.bytes = bytes; }
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    public final Map<Integer, UserGroup> groups = new LinkedHashMap<Integer, UserGroup>();
    public final Map<Integer, Target> targets = new LinkedHashMap<Integer, Target>();
    public final Map<Integer, Action> actions = new LinkedHashMap<Integer, Action>();
    public final Map<Integer, Discuss> discusses = new LinkedHashMap<Integer, Discuss>();
    public final Map<Integer, EventLog> events = new LinkedHashMap<Integer, EventLog>();
    public final Map<Integer, Sign> signs = new LinkedHashMap<Integer, Sign>();
    public final List<Suggestion> suggestions = new ArrayList<Suggestion>();
    public final Map<Integer, FriendRequest> friendRequests = new LinkedHashMap<Integer, FriendRequest>();
    /** Symmetric: friendships.get(a) contains b iff friendships.get(b) contains a. */
    public final Map<Integer, Set<Integer>> friendships = new HashMap<Integer, Set<Integer>>();
    /** Uploaded files: key "user/<file>" or "userGroup/<file>". */
    public final Map<String, Photo> photos = new ConcurrentHashMap<String, Photo>();

    // version values answered by site/checkUpgrade and site/checkResource; settable by tests
    public volatile float serverVer = 2.0f;
    public volatile int forceUpgrade = 0;
    public volatile String upgradeUrl;  // null: <server>/download/app.apk
    public volatile String constVer = "1";
    public volatile String serviceText = "欢迎使用本应用。使用本服务即表示您同意遵守相关服务条款，请文明使用，保护个人隐私。";

    private int nextId = 1;
    private int photoSeq = 0;

    public synchronized int newId() { return nextId++; }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    public static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- seeding / lookup helpers (also used by the routes) ----

    public synchronized void setUpgrade(float serverVer, int forceUpgrade, String upgradeUrl) {
        this.serverVer = serverVer;
        this.forceUpgrade = forceUpgrade;
        this.upgradeUrl = upgradeUrl;
    }

    /** A user with an account and password (account null: a guest). */
    public synchronized User createUser(String account, String password, String name) {
        User u = new User();
        u.id = newId();
        u.account = account;
        u.passwordHash = password == null ? null : hash(password);
        u.name = name != null ? name : "用户" + u.id;
        u.recordTime = u.updateTime = now();
        u.lastLoginTime = System.currentTimeMillis() / 1000;
        users.put(u.id, u);
        return u;
    }

    public synchronized User findUserByAccount(String account) {
        if (account == null) return null;
        for (User u : users.values()) if (account.equals(u.account)) return u;
        return null;
    }

    public synchronized User checkPassword(String account, String password) {
        User u = findUserByAccount(account);
        return u != null && u.passwordHash != null && u.passwordHash.equals(hash(password == null ? "" : password)) ? u : null;
    }

    /** Binds device sid to user (a live session). */
    public synchronized Device bindDevice(String sid, int userId) {
        Device d = devices.get(sid);
        if (d == null) {
            d = new Device();
            d.uuid = sid;
            d.recordTime = now();
            devices.put(sid, d);
        }
        d.lastUserId = userId;
        d.expired = false;
        d.updateTime = now();
        return d;
    }

    /** Makes the next user route with this sid answer 101 until site/loginByUUID. */
    public synchronized void expireSession(String sid) {
        Device d = devices.get(sid);
        if (d != null) d.expired = true;
    }

    public synchronized User userBySid(String sid) {
        Device d = sid == null ? null : devices.get(sid);
        return d == null ? null : users.get(d.lastUserId);
    }

    public synchronized UserGroup createGroup(int ownerId, String name, String memo) {
        UserGroup g = new UserGroup();
        g.id = newId();
        g.codeId = String.valueOf(100000 + g.id);
        g.name = name;
        g.memo = memo == null ? "" : memo;
        g.userId = ownerId;
        g.recordTime = g.updateTime = now();
        g.members.put(ownerId, g.recordTime);
        groups.put(g.id, g);
        return g;
    }

    public synchronized Target createTarget(int userId, int leaderId, String name, String startTime, String endTime,
                                            List<Integer> userGroupIds) {
        Target t = new Target();
        t.id = newId();
        t.name = name;
        t.userId = userId;
        t.leaderId = leaderId;
        t.startTime = startTime;
        t.endTime = endTime;
        t.recordTime = t.updateTime = now();
        if (userGroupIds != null) for (Integer g : userGroupIds) if (groups.containsKey(g)) t.userGroupIds.add(g);
        targets.put(t.id, t);
        return t;
    }

    /** One action in one time slot; also writes its type-1 event log. */
    public synchronized Action createAction(int userId, int leaderId, String name, String startTime, String endTime,
                                            int actTarGroupId, int weight, int remaindTime) {
        return createActions(userId, leaderId, name, java.util.Collections.singletonList(startTime),
                java.util.Collections.singletonList(endTime), actTarGroupId, weight, remaindTime).get(0);
    }

    /** One action per (startTimes[i], endTimes[i]) slot, with consecutive ids; then their type-1 event logs. */
    public synchronized List<Action> createActions(int userId, int leaderId, String name, List<String> startTimes,
                                                   List<String> endTimes, int actTarGroupId, int weight, int remaindTime) {
        List<Action> made = new ArrayList<Action>();
        for (int i = 0; i < startTimes.size(); i++) {
            Action a = new Action();
            a.id = newId();
            a.name = name;
            a.userId = userId;
            a.leaderId = leaderId;
            a.startTime = startTimes.get(i);
            a.endTime = endTimes.get(i);
            a.actTarGroupId = actTarGroupId;
            a.weight = weight;
            a.remaindTime = remaindTime;
            a.recordTime = a.updateTime = now();
            actions.put(a.id, a);
            made.add(a);
        }
        for (Action a : made) addEvent(userId, a.id, 1, null);
        return made;
    }

    public synchronized EventLog addEvent(int userId, int actionTargetId, int type, String params) {
        EventLog e = new EventLog();
        e.id = newId();
        e.userId = userId;
        e.actionTargetId = actionTargetId;
        e.type = type;
        e.params = params;
        e.recordTime = now();
        events.put(e.id, e);
        return e;
    }

    public synchronized void makeFriends(int a, int b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    public synchronized Set<Integer> friendsOf(int userId) {
        Set<Integer> s = friendships.get(userId);
        if (s == null) friendships.put(userId, s = new HashSet<Integer>());
        return s;
    }

    public synchronized String storePhoto(String dir, int ownerId, byte[] bytes) {
        String file = ownerId + "_" + System.currentTimeMillis() / 1000 + "_" + (++photoSeq) + ".jpg";
        photos.put(dir + "/" + file, new Photo("image/jpeg", bytes));
        return file;
    }

    public synchronized List<UserGroup> groupsOf(int userId) {
        List<UserGroup> r = new ArrayList<UserGroup>();
        for (UserGroup g : groups.values()) if (g.members.containsKey(userId)) r.add(g);
        return r;
    }

    // ---- JSON shapes ----

    public static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("account", u.account);
        o.addProperty("name", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("cityId", u.cityId);
        o.addProperty("photo", u.photo);
        o.addProperty("level", u.level);
        o.addProperty("actionPoint", u.actionPoint);
        o.addProperty("actionGold", u.actionGold);
        o.addProperty("lastLoginTime", String.valueOf(u.lastLoginTime));
        o.addProperty("recordTime", u.recordTime);
        o.addProperty("updateTime", u.updateTime);
        return o;
    }

    public static JsonObject simpleUserJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("photo", u.photo);
        return o;
    }

    public static JsonObject friendJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("friendId", u.id);
        o.addProperty("name", u.name);
        o.addProperty("actionPoint", u.actionPoint);
        o.addProperty("actionGold", u.actionGold);
        o.addProperty("level", u.level);
        o.addProperty("photo", u.photo);
        o.addProperty("cityId", u.cityId);
        o.addProperty("phone", u.phone);
        o.addProperty("lastLoginTime", String.valueOf(u.lastLoginTime));
        return o;
    }

    public synchronized JsonObject userRateJson(User u) {
        int tAll = 0, tFin = 0, aAll = 0, aFin = 0, aA = 0;
        for (Target t : targets.values()) if (t.userId == u.id) { tAll++; if (t.percent >= 100) tFin++; }
        for (Action a : actions.values()) if (a.userId == u.id) { aAll++; if (a.status == 1) aFin++; if (a.weight == 0) aA++; }
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("targetAllCount", tAll);
        o.addProperty("targetFinishCount", tFin);
        o.addProperty("actionAllCount", aAll);
        o.addProperty("actionFinishCount", aFin);
        o.addProperty("actionWeightACount", aA);
        o.addProperty("recordTime", u.recordTime);
        o.addProperty("updateTime", now());
        return o;
    }

    /** Has both "id" and "userGroupId", so it fits UserGroup and GroupInfo readers alike. */
    public static JsonObject groupJson(UserGroup g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("userGroupId", g.id);
        o.addProperty("codeId", g.codeId);
        o.addProperty("name", g.name);
        o.addProperty("memo", g.memo == null ? "" : g.memo);
        o.addProperty("userId", g.userId);
        o.addProperty("photo", g.photo);
        o.addProperty("status", g.status);
        o.addProperty("recordTime", g.recordTime);
        o.addProperty("updateTime", g.updateTime);
        return o;
    }

    public static JsonObject targetJson(Target t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("userId", t.userId);
        o.addProperty("leaderId", t.leaderId);
        o.addProperty("startTime", t.startTime);
        o.addProperty("endTime", t.endTime);
        o.addProperty("finishTime", t.finishTime);
        o.addProperty("percent", t.percent);
        o.addProperty("memo", t.memo == null ? "" : t.memo);
        o.addProperty("recordTime", t.recordTime);
        o.addProperty("updateTime", t.updateTime);
        return o;
    }

    /** Rows whose JSON is exactly their fields, nulls included. */
    private static final Gson ROWS = new GsonBuilder().serializeNulls().create();

    public static JsonObject actionJson(Action a) {
        return ROWS.toJsonTree(a).getAsJsonObject();
    }

    public static JsonObject discussJson(Discuss d) {
        return ROWS.toJsonTree(d).getAsJsonObject();
    }

    public static JsonObject signJson(Sign s) {
        return ROWS.toJsonTree(s).getAsJsonObject();
    }

    /** The shared reply of regist, guestRegist, loginByAccount and loginByUUID. */
    public synchronized JsonObject sessionBundle(User u) {
        JsonObject data = new JsonObject();
        data.add("userInfo", userJson(u));
        JsonObject other = new JsonObject();
        other.add("userRate", userRateJson(u));
        data.add("otherInfo", other);
        JsonArray tl = new JsonArray();
        for (Target t : targets.values()) if (t.userId == u.id) tl.add(targetJson(t));
        data.add("targetList", tl);
        JsonArray al = new JsonArray();
        for (Action a : actions.values()) if (a.userId == u.id) al.add(actionJson(a));
        data.add("actionList", al);
        JsonArray gl = new JsonArray();
        for (UserGroup g : groupsOf(u.id)) gl.add(groupJson(g));
        data.add("userGroupList", gl);
        return data;
    }
}
