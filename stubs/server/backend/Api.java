// Stand-in for the app's backend (server replacement): the route handlers (site/*, user/*, userGroup/*)
// written from what the app sends and reads. Every reply is {code, msg, data}; the acting user comes from the sid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer.FilePart;
import backend.BackendServer.Request;
import backend.Store.Action;
import backend.Store.Device;
import backend.Store.Discuss;
import backend.Store.EventLog;
import backend.Store.FriendRequest;
import backend.Store.Sign;
import backend.Store.Suggestion;
import backend.Store.Target;
import backend.Store.User;
import backend.Store.UserGroup;

class Api {
    static final int PAGE = 20;

    private final Store s;

    Api(Store store) { this.s = store; }

    /** Thrown to answer with a non-200 code. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data
                : data == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(data)));
        return o;
    }

    static JsonObject ok(Object data) { return reply(200, "ok", data == null ? "" : data); }

    static JsonObject ok() { return ok(""); }

    JsonObject handle(String route, Request r) {
        synchronized (s) {
            try {
                return dispatch(route, r);
            } catch (Fail f) {
                return reply(f.code, f.getMessage(), f.getMessage());
            }
        }
    }

    private JsonObject dispatch(String route, Request r) {
        switch (route) {
            case "site/checkUpgrade": return checkUpgrade(r);
            case "site/checkResource": return checkResource(r);
            case "site/regist": return regist(r);
            case "site/guestRegist": return guestRegist(r);
            case "site/loginByAccount": return loginByAccount(r);
            case "site/loginByUUID": return loginByUUID(r);
            case "site/getRongYunToken": return getRongYunToken(r);
            case "user/update": return update(r);
            case "user/bindAccount": return bindAccount(r);
            case "user/addSuggestion": return addSuggestion(r);
            case "user/searchUser": return searchUser(r);
            case "user/sendFriendRequest": return sendFriendRequest(r);
            case "user/getFriendRequest": return getFriendRequest(r);
            case "user/acceptFriend": return answerFriend(r, true);
            case "user/rejectFriend": return answerFriend(r, false);
            case "user/getFriendList": return getFriendList(r);
            case "user/removeFriend": return removeFriend(r);
            case "user/createTargetGroup": return createTargetGroup(r);
            case "user/SearchTargetGroups": return searchTargetGroups(r);
            case "user/detailTargetGroup": return detailTargetGroup(r);
            case "user/updateTargetGroup": return updateTargetGroup(r);
            case "user/deleteTargetGroup": return deleteTargetGroup(r);
            case "user/removeUserGroupTarget": return removeUserGroupTarget(r);
            case "user/createAction": return createAction(r);
            case "user/updateAction": return updateAction(r);
            case "user/deleteAction": return deleteAction(r);
            case "user/detailAction": return detailAction(r);
            case "user/listTargetActions": return listTargetActions(r);
            case "user/SearchTargetActions": return searchTargetActions(r);
            case "user/createActionDiscuss": return createActionDiscuss(r);
            case "user/deleteActionDiscuss": return deleteActionDiscuss(r);
            case "user/getActionPraises": return getActionPraises(r);
            case "user/ListTargetChangeApply": me(r); return ok(new JsonArray());
            case "user/sign": return sign(r);
            case "user/listSign": return listSign(r);
            case "userGroup/createUserGroup": return createUserGroup(r);
            case "userGroup/updateUserGroup": return updateUserGroup(r);
            case "userGroup/deleteUserGroup": return deleteUserGroup(r);
            case "userGroup/leaveUserGroup": return leaveUserGroup(r);
            case "userGroup/kickFromGroup": return kickFromGroup(r);
            case "userGroup/abdicate": return abdicate(r);
            case "userGroup/inviteToGroup": return inviteToGroup(r);
            case "userGroup/listUserGroup": return listUserGroup(r);
            case "userGroup/listUserMember": return listUserMember(r);
            case "userGroup/listGroupTarget": return listGroupTarget(r);
            case "userGroup/listGroupEventLog": return listGroupEventLog(r);
            default: return reply(404, "接口不存在", "");
        }
    }

    // ---- helpers ----

    /**
     * The acting user from sid. A known device whose session expired answers 101 (site/loginByUUID with the
     * same sid restores it); an unknown sid answers 102, since 101 there would make the app relogin forever.
     */
    private User me(Request r) {
        String sid = r.str("sid");
        Device d = sid == null ? null : s.devices.get(sid);
        User u = d == null ? null : s.users.get(d.lastUserId);
        if (u == null) throw new Fail(102, "账号不存在，请重新登录");
        if (d.expired) throw new Fail(101, "下线通知");
        return u;
    }

    private static String need(Request r, String key) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(100, "缺少参数" + key);
        return v;
    }

    private static int needInt(Request r, String key) {
        int v = r.integer(key, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw new Fail(100, "缺少参数" + key);
        return v;
    }

    private UserGroup group(int id) {
        UserGroup g = s.groups.get(id);
        if (g == null) throw new Fail(105, "该组不存在");
        return g;
    }

    private Target target(int id) {
        Target t = s.targets.get(id);
        if (t == null) throw new Fail(105, "目标不存在");
        return t;
    }

    private Action action(int id) {
        Action a = s.actions.get(id);
        if (a == null) throw new Fail(105, "行动不存在");
        return a;
    }

    private static Fail denied() { return new Fail(104, "没有权限"); }

    private String savePhoto(Request r, String dir, int ownerId) {
        FilePart f = r.files.get("photo");
        return f == null || f.bytes.length == 0 ? null : s.storePhoto(dir, ownerId, f.bytes);
    }

    private JsonObject userMap(Set<Integer> ids) {
        JsonObject m = new JsonObject();
        for (Integer id : ids) {
            User u = s.users.get(id);
            if (u != null) m.add(String.valueOf(id), Store.simpleUserJson(u));
        }
        return m;
    }

    // ---- site/* ----

    private JsonObject checkUpgrade(Request r) {
        JsonObject d = new JsonObject();
        d.addProperty("serverVer", s.serverVer);
        d.addProperty("forceUpgrade", s.forceUpgrade);
        d.addProperty("upgradeUrl", s.upgradeUrl != null ? s.upgradeUrl : r.serverBase + "download/app.apk");
        return ok(d);
    }

    private JsonObject checkResource(Request r) {
        JsonObject d = new JsonObject();
        d.addProperty("resHost", r.serverBase + BackendServer.RES_PATH.substring(1));
        JsonObject list = new JsonObject();
        list.addProperty("const.json", s.constVer);
        d.add("resourceList", list);
        return ok(d);
    }

    private JsonObject login(Request r, User u, String sid) {
        Device d = s.bindDevice(sid, u.id);
        d.osType = r.integer("osType", d.osType);
        if (r.has("token")) d.token = r.str("token");
        u.lastLoginTime = System.currentTimeMillis() / 1000;
        return ok(s.sessionBundle(u));
    }

    private JsonObject regist(Request r) {
        String sid = need(r, "sid");
        String account = need(r, "account");
        String password = need(r, "password");
        if (s.findUserByAccount(account) != null) throw new Fail(1000, "用户名已注册");
        User u = s.createUser(account, password, r.has("name") ? r.str("name") : account);
        u.marketname = r.str("marketname");
        u.photo = savePhoto(r, "user", u.id);
        return login(r, u, sid);
    }

    private JsonObject guestRegist(Request r) {
        String uuid = r.has("uuid") ? r.str("uuid") : need(r, "sid");
        User u = s.userBySid(uuid);
        if (u == null) {
            u = s.createUser(null, null, r.str("name"));
            if (!r.has("name")) u.name = "游客" + u.id;
            u.openId = uuid;
            u.marketname = r.str("marketname");
            u.photo = savePhoto(r, "user", u.id);
        }
        return login(r, u, uuid);
    }

    private JsonObject loginByAccount(Request r) {
        String sid = need(r, "sid");
        String account = need(r, "account");
        if (s.findUserByAccount(account) == null) throw new Fail(102, "账号不存在");
        User u = s.checkPassword(account, r.str("password"));
        if (u == null) throw new Fail(103, "密码错误");
        return login(r, u, sid);
    }

    private JsonObject loginByUUID(Request r) {
        String sid = r.str("sid");
        User u = s.userBySid(sid);
        if (u == null) throw new Fail(102, "账号不存在，请重新登录");
        return login(r, u, sid);
    }

    private JsonObject getRongYunToken(Request r) {
        User u = me(r);
        if (u.rongToken == null || r.integer("refresh", 0) == 1)
            u.rongToken = "rytoken-" + u.id + "-" + Long.toHexString(System.nanoTime());
        JsonObject d = new JsonObject();
        d.addProperty("token", u.rongToken);
        return ok(d);
    }

    // ---- user/* account ----

    private JsonObject update(Request r) {
        User u = me(r);
        boolean changed = false;
        String name = r.str("name");
        if (name != null && !name.isEmpty() && !name.equals(u.name)) { u.name = name; changed = true; }
        String phone = r.str("phone");
        if (phone != null && !phone.isEmpty() && !phone.equals(u.phone)) {
            for (User o : s.users.values())
                if (o.id != u.id && phone.equals(o.phone)) throw new Fail(1000, "手机号已被注册");
            u.phone = phone;
            changed = true;
        }
        String photo = savePhoto(r, "user", u.id);
        if (photo != null) { u.photo = photo; changed = true; }
        if (!changed) throw new Fail(1000, "没有任何修改");
        u.updateTime = Store.now();
        return ok();
    }

    private JsonObject bindAccount(Request r) {
        User u = me(r);
        String account = need(r, "account");
        String password = need(r, "password");
        if (u.account != null) throw new Fail(1000, "已绑定账号");
        if (s.findUserByAccount(account) != null) throw new Fail(1000, "该账号已被使用");
        u.account = account;
        u.passwordHash = Store.hash(password);
        u.updateTime = Store.now();
        return ok();
    }

    private JsonObject addSuggestion(Request r) {
        User u = me(r);
        Suggestion g = new Suggestion();
        g.id = s.newId();
        g.userId = u.id;
        g.content = need(r, "content");
        g.recordTime = Store.now();
        s.suggestions.add(g);
        return ok();
    }

    // ---- friends ----

    private JsonObject searchUser(Request r) {
        me(r);
        User found = s.findUserByAccount(r.str("account"));
        return ok(found == null ? new JsonArray() : Store.userJson(found));
    }

    private JsonObject sendFriendRequest(Request r) {
        User u = me(r);
        int friendId = needInt(r, "friendId");
        if (friendId == u.id) throw new Fail(1000, "不能添加自己为好友");
        if (!s.users.containsKey(friendId)) throw new Fail(102, "账号不存在");
        if (s.friendsOf(u.id).contains(friendId)) throw new Fail(1000, "你们已经是好友");
        for (FriendRequest q : s.friendRequests.values())
            if (q.status == 0 && q.fromUserId == u.id && q.toUserId == friendId) {
                q.msg = r.str("msg");
                return ok();
            }
        FriendRequest q = new FriendRequest();
        q.id = s.newId();
        q.fromUserId = u.id;
        q.toUserId = friendId;
        q.msg = r.str("msg");
        q.recordTime = Store.now();
        s.friendRequests.put(q.id, q);
        return ok();
    }

    private JsonObject getFriendRequest(Request r) {
        User u = me(r);
        JsonArray a = new JsonArray();
        for (FriendRequest q : s.friendRequests.values()) {
            User from = s.users.get(q.fromUserId);
            if (q.status != 0 || q.toUserId != u.id || from == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("requestId", q.id);
            o.addProperty("userId", from.id);
            o.addProperty("name", from.name);
            o.addProperty("photo", from.photo);
            o.addProperty("lastLoginTime", String.valueOf(from.lastLoginTime));
            o.addProperty("actionPoint", from.actionPoint);
            o.addProperty("level", from.level);
            o.addProperty("msg", q.msg);
            o.addProperty("recordTime", q.recordTime);
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject answerFriend(Request r, boolean accept) {
        User u = me(r);
        FriendRequest q = s.friendRequests.get(needInt(r, "requestId"));
        if (q == null || q.toUserId != u.id) throw new Fail(105, "好友申请不存在");
        if (q.status != 0) throw new Fail(1000, "该申请已处理");
        q.status = accept ? 1 : 2;
        if (accept) s.makeFriends(u.id, q.fromUserId);
        return ok();
    }

    private JsonObject getFriendList(Request r) {
        User u = me(r);
        JsonArray a = new JsonArray();
        for (User f : s.users.values()) if (s.friendsOf(u.id).contains(f.id)) a.add(Store.friendJson(f));
        return ok(a);
    }

    private JsonObject removeFriend(Request r) {
        User u = me(r);
        int friendId = needInt(r, "friendId");
        if (!s.friendsOf(u.id).contains(friendId)) throw new Fail(105, "好友不存在");
        s.friendsOf(u.id).remove(friendId);
        s.friendsOf(friendId).remove(u.id);
        return ok();
    }

    // ---- targets ----

    private JsonObject createTargetGroup(Request r) {
        User u = me(r);
        String name = need(r, "name");
        List<Integer> groupIds = r.ints("userGroupId");
        int owner = u.id, leader = 0;
        int uid = r.integer("userId", 0);
        if (uid > 0 && uid != u.id) {                       // a leader assigns a target to a member
            boolean allowed = false;
            for (Integer gid : groupIds) {
                UserGroup g = s.groups.get(gid);
                if (g != null && g.userId == u.id && g.members.containsKey(uid)) allowed = true;
            }
            if (!allowed) throw denied();
            owner = uid;
            leader = u.id;
        }
        for (Integer gid : groupIds) if (!s.groups.containsKey(gid)) throw new Fail(105, "该组不存在");
        Target t = s.createTarget(owner, leader, name, need(r, "startTime"), need(r, "endTime"), groupIds);
        if (r.has("memo")) t.memo = r.str("memo");
        JsonObject d = new JsonObject();
        d.add("targetInfo", Store.targetJson(t));
        d.add("userInfo", Store.userJson(u));
        return ok(d);
    }

    private JsonObject searchTargetGroups(Request r) {
        User u = me(r);
        List<Target> l = new ArrayList<Target>();
        for (Target t : s.targets.values()) if (t.userId == u.id) l.add(t);
        return ok(page(l, r, new IdOf<Target>() { public int id(Target t) { return t.id; } },
                new Json<Target>() { public JsonObject json(Target t) { return Store.targetJson(t); } }));
    }

    private JsonObject detailTargetGroup(Request r) {
        me(r);
        Target t = target(needInt(r, "id"));
        JsonObject d = new JsonObject();
        d.add("targetInfo", Store.targetJson(t));
        JsonArray acts = new JsonArray();
        for (Action a : s.actions.values()) if (a.actTarGroupId == t.id) acts.add(Store.actionJson(a));
        d.add("actionInfo", acts);
        d.add("groupInfo", groupsOfTarget(t));
        return ok(d);
    }

    private JsonArray groupsOfTarget(Target t) {
        JsonArray gs = new JsonArray();
        for (UserGroup g : s.groups.values()) if (t.userGroupIds.contains(g.id)) gs.add(Store.groupJson(g));
        return gs;
    }

    private JsonObject updateTargetGroup(Request r) {
        User u = me(r);
        Target t = target(needInt(r, "id"));
        if (t.userId != u.id && t.leaderId != u.id) throw denied();
        if (r.has("name")) t.name = r.str("name");
        if (r.has("startTime")) t.startTime = r.str("startTime");
        if (r.has("endTime")) t.endTime = r.str("endTime");
        if (r.has("memo")) t.memo = r.str("memo");
        if (r.has("userGroupId")) {
            t.userGroupIds.clear();
            for (Integer gid : r.ints("userGroupId")) if (s.groups.containsKey(gid)) t.userGroupIds.add(gid);
        }
        if (r.has("percent")) {
            int p = Math.max(0, Math.min(100, r.integer("percent", t.percent)));
            if (p != t.percent) {
                s.addEvent(u.id, t.id, 2, "{\"fromPercent\":\"" + t.percent + "\",\"toPercent\":\"" + p + "\"}");
                t.percent = p;
                t.finishTime = p >= 100 ? Store.now() : null;
            }
        }
        t.updateTime = Store.now();
        return ok();
    }

    private JsonObject deleteTargetGroup(Request r) {
        User u = me(r);
        Target t = target(needInt(r, "id"));
        if (t.userId != u.id && t.leaderId != u.id) throw denied();
        s.targets.remove(t.id);
        for (Action a : s.actions.values()) if (a.actTarGroupId == t.id) a.actTarGroupId = 0;
        for (Iterator<EventLog> it = s.events.values().iterator(); it.hasNext(); ) {
            EventLog e = it.next();
            if (e.type == 2 && e.actionTargetId == t.id) it.remove();
        }
        return ok();
    }

    private JsonObject removeUserGroupTarget(Request r) {
        User u = me(r);
        Target t = target(needInt(r, "targetGroupId"));
        if (t.userId != u.id && t.leaderId != u.id) throw denied();
        t.userGroupIds.removeAll(r.ints("userGroupId"));
        return ok();
    }

    // ---- actions ----

    private JsonObject createAction(Request r) {
        User u = me(r);
        String name = need(r, "name");
        List<String> starts = r.list("startTime"), ends = r.list("endTime");
        if (starts.isEmpty() || starts.size() != ends.size()) throw new Fail(100, "时间参数错误");
        List<Integer> tids = r.ints("actTarGroupId");
        int tid = tids.isEmpty() ? 0 : tids.get(0);
        if (tid != 0) target(tid);
        int owner = u.id, leader = 0;
        int uid = r.integer("userId", 0);
        if (uid > 0 && uid != u.id) {                       // a leader adds an action to a member's target
            Target t = s.targets.get(tid);
            if (t == null || t.userId != uid || (t.leaderId != u.id && !leadsGroupOf(u.id, uid))) throw denied();
            owner = uid;
            leader = u.id;
        }
        int first = s.createActions(owner, leader, name, starts, ends, tid,
                r.integer("weight", 2), r.integer("remaindTime", 0)).get(0).id;
        JsonObject d = new JsonObject();
        d.addProperty("actionTargetId", first);
        d.add("userInfo", Store.userJson(u));
        return ok(d);
    }

    private boolean leadsGroupOf(int leader, int member) {
        for (UserGroup g : s.groups.values()) if (g.userId == leader && g.members.containsKey(member)) return true;
        return false;
    }

    private JsonObject updateAction(Request r) {
        User u = me(r);
        Action a = action(needInt(r, "id"));
        if (a.userId != u.id && a.leaderId != u.id) throw denied();
        String before = Store.actionJson(a).toString();
        if (r.has("name")) a.name = r.str("name");
        if (r.has("startTime")) a.startTime = r.str("startTime");
        if (r.has("endTime")) a.endTime = r.str("endTime");
        if (r.has("weight")) a.weight = r.integer("weight", a.weight);
        if (r.has("remaindTime")) a.remaindTime = r.integer("remaindTime", a.remaindTime);
        if (r.has("actTarGroupId")) {
            List<Integer> tids = r.ints("actTarGroupId");
            int tid = tids.isEmpty() ? 0 : tids.get(0);
            if (tid != 0) target(tid);
            a.actTarGroupId = tid;
        }
        if (r.has("status")) {
            int st = r.integer("status", a.status);
            if (st == 1 && a.status != 1) {
                a.finishTime = Store.now();
                User owner = s.users.get(a.userId);
                if (owner != null) owner.actionPoint += 1;
            } else if (st != 1) {
                a.finishTime = null;
            }
            a.status = st;
        }
        if (before.equals(Store.actionJson(a).toString())) throw new Fail(1000, "您并未修改");
        a.updateTime = Store.now();
        return ok();
    }

    private JsonObject deleteAction(Request r) {
        User u = me(r);
        Action a = action(needInt(r, "id"));
        if (a.userId != u.id && a.leaderId != u.id) throw denied();
        s.actions.remove(a.id);
        for (Iterator<Discuss> it = s.discusses.values().iterator(); it.hasNext(); )
            if (it.next().actTarId == a.id) it.remove();
        for (Iterator<EventLog> it = s.events.values().iterator(); it.hasNext(); ) {
            EventLog e = it.next();
            if (e.type == 1 && e.actionTargetId == a.id) it.remove();
        }
        return ok();
    }

    private JsonObject detailAction(Request r) {
        me(r);
        Action a = action(needInt(r, "id"));
        Target t = s.targets.get(a.actTarGroupId);
        JsonObject d = new JsonObject();
        d.add("actionInfo", Store.actionJson(a));
        d.add("targetInfo", t == null ? JsonNull.INSTANCE : Store.targetJson(t));
        d.add("groupInfo", t == null ? new JsonArray() : groupsOfTarget(t));
        Set<Integer> ids = new LinkedHashSet<Integer>();
        ids.add(a.userId);
        JsonArray dl = new JsonArray();
        for (Discuss x : s.discusses.values())
            if (x.actTarId == a.id && s.users.containsKey(x.userId)) {
                dl.add(Store.discussJson(x));
                ids.add(x.userId);
            }
        d.add("userInfo", userMap(ids));
        d.add("discussList", dl);
        return ok(d);
    }

    private JsonObject listTargetActions(Request r) {
        User u = me(r);
        String date = need(r, "date");
        List<Action> l = new ArrayList<Action>();
        for (Action a : s.actions.values())
            if (a.userId == u.id && a.startTime != null && a.startTime.startsWith(date)) l.add(a);
        Collections.sort(l, new Comparator<Action>() {
            public int compare(Action x, Action y) { return x.startTime.compareTo(y.startTime); }
        });
        JsonArray arr = new JsonArray();
        for (Action a : l) arr.add(Store.actionJson(a));
        return ok(arr);
    }

    private JsonObject searchTargetActions(Request r) {
        User u = me(r);
        int type = r.integer("type", 2);
        String now = Store.now();
        List<Action> l = new ArrayList<Action>();
        for (Action a : s.actions.values()) {
            if (a.userId != u.id) continue;
            boolean ended = a.status == 1 || (a.endTime != null && a.endTime.compareTo(now) < 0);
            if ((type == 1) == ended) l.add(a);
        }
        return ok(page(l, r, new IdOf<Action>() { public int id(Action a) { return a.id; } },
                new Json<Action>() { public JsonObject json(Action a) { return Store.actionJson(a); } }));
    }

    // ---- discussions and praises ----

    private JsonObject createActionDiscuss(Request r) {
        User u = me(r);
        Action a = action(needInt(r, "actTarId"));
        int type = r.integer("type", 3);
        if (type == 1)
            for (Discuss x : s.discusses.values())
                if (x.type == 1 && x.actTarId == a.id && x.userId == u.id) return ok();   // one like per user
        if (type == 3 && (r.str("msg") == null || r.str("msg").isEmpty())) throw new Fail(100, "评论不能为空");
        Discuss x = new Discuss();
        x.id = s.newId();
        x.actTarId = a.id;
        x.userId = u.id;
        x.type = type;
        x.msg = r.str("msg");
        x.reward = r.str("reward");
        x.recordTime = Store.now();
        s.discusses.put(x.id, x);
        return ok();
    }

    private JsonObject deleteActionDiscuss(Request r) {
        User u = me(r);
        Discuss x = s.discusses.get(needInt(r, "discussId"));
        if (x == null) throw new Fail(105, "评论不存在");
        if (x.userId != u.id) throw denied();
        s.discusses.remove(x.id);
        return ok();
    }

    private JsonObject getActionPraises(Request r) {
        User u = me(r);
        JsonArray pl = new JsonArray();
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (Discuss x : s.discusses.values()) {
            Action a = s.actions.get(x.actTarId);
            if (x.type != 1 || a == null || a.userId != u.id || x.userId == u.id || !s.users.containsKey(x.userId))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);                   // the app opens the action with this id
            o.addProperty("userId", x.userId);
            o.addProperty("name", a.name);
            o.addProperty("recordTime", x.recordTime);
            pl.add(o);
            ids.add(x.userId);
        }
        JsonObject d = new JsonObject();
        d.add("praiseList", pl);
        d.add("userInfo", userMap(ids));
        return ok(d);
    }

    // ---- signs ----

    private JsonObject sign(Request r) {
        User u = me(r);
        Sign g = new Sign();
        g.id = s.newId();
        g.userId = u.id;
        g.pos = need(r, "pos");
        g.recordTime = Store.now();
        s.signs.put(g.id, g);
        u.actionGold += 1;
        return ok();
    }

    private JsonObject listSign(Request r) {
        User u = me(r);
        List<Sign> l = new ArrayList<Sign>();
        for (Sign g : s.signs.values()) if (g.userId == u.id) l.add(g);
        return ok(page(l, r, new IdOf<Sign>() { public int id(Sign g) { return g.id; } },
                new Json<Sign>() { public JsonObject json(Sign g) { return Store.signJson(g); } }));
    }

    // ---- user groups ----

    private JsonObject createUserGroup(Request r) {
        User u = me(r);
        UserGroup g = s.createGroup(u.id, need(r, "name"), r.str("memo"));
        g.photo = savePhoto(r, "userGroup", g.id);
        JsonObject d = new JsonObject();
        d.add("groupInfo", Store.groupJson(g));
        d.add("userInfo", Store.userJson(u));
        return ok(d);
    }

    private JsonObject updateUserGroup(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "id"));
        if (g.userId != u.id) throw denied();
        if (r.has("name") && !r.str("name").isEmpty()) g.name = r.str("name");
        if (r.has("memo")) g.memo = r.str("memo");
        String photo = savePhoto(r, "userGroup", g.id);
        if (photo != null) g.photo = photo;
        g.updateTime = Store.now();
        return ok();
    }

    private JsonObject deleteUserGroup(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        if (g.userId != u.id) throw denied();
        s.groups.remove(g.id);
        for (Target t : s.targets.values()) t.userGroupIds.remove(g.id);
        return ok();
    }

    private JsonObject leaveUserGroup(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        if (!g.members.containsKey(u.id)) throw new Fail(105, "您不在该组中");
        if (g.userId == u.id) throw new Fail(1000, "组长不能退出，请先转让组长或解散该组");
        g.members.remove(u.id);
        return ok();
    }

    private JsonObject kickFromGroup(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        int uid = needInt(r, "userId");
        if (g.userId != u.id) throw denied();
        if (uid == u.id) throw new Fail(1000, "不能移除自己");
        if (g.members.remove(uid) == null) throw new Fail(105, "该成员不在组中");
        return ok();
    }

    private JsonObject abdicate(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        int uid = needInt(r, "userId");
        if (g.userId != u.id) throw denied();
        if (!g.members.containsKey(uid)) throw new Fail(105, "该成员不在组中");
        g.userId = uid;
        g.updateTime = Store.now();
        return ok();
    }

    private JsonObject inviteToGroup(Request r) {
        User u = me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        int uid = needInt(r, "userId");
        if (!g.members.containsKey(u.id)) throw denied();
        if (!s.users.containsKey(uid)) throw new Fail(102, "账号不存在");
        if (g.members.containsKey(uid)) throw new Fail(1000, "该用户已在组中");
        g.members.put(uid, Store.now());
        return ok();
    }

    private JsonObject listUserGroup(Request r) {
        User u = me(r);
        JsonArray a = new JsonArray();
        for (UserGroup g : s.groupsOf(u.id)) a.add(Store.groupJson(g));
        return ok(a);
    }

    private JsonObject listUserMember(Request r) {
        me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        JsonArray a = new JsonArray();
        for (Integer uid : g.members.keySet()) {
            User m = s.users.get(uid);
            if (m == null) continue;
            JsonObject o = Store.userJson(m);
            o.addProperty("userGroupId", g.id);
            o.addProperty("status", 1);
            o.addProperty("joinTime", g.members.get(uid));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject listGroupTarget(Request r) {
        me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        JsonArray a = new JsonArray();
        for (Target t : s.targets.values()) if (t.userGroupIds.contains(g.id)) a.add(Store.targetJson(t));
        return ok(a);
    }

    /**
     * type 1: action events of the group's members for actions under targets linked to the group;
     * type 2: progress events of the targets in groupTargetIds (or all targets linked to the group).
     * Newest first, paged by maxId (id < maxId).
     */
    private JsonObject listGroupEventLog(Request r) {
        me(r);
        UserGroup g = group(needInt(r, "userGroupId"));
        int type = r.integer("type", 1);
        List<Integer> tids = r.ints("groupTargetIds");
        int maxId = r.integer("maxId", Integer.MAX_VALUE);
        List<EventLog> l = new ArrayList<EventLog>(s.events.values());
        Collections.reverse(l);
        JsonArray arr = new JsonArray();
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (EventLog e : l) {
            if (arr.size() >= PAGE) break;
            if (e.type != type || e.id >= maxId) continue;
            JsonObject o = new JsonObject();
            if (type == 1) {
                Action a = s.actions.get(e.actionTargetId);
                Target t = a == null ? null : s.targets.get(a.actTarGroupId);
                if (t == null || !t.userGroupIds.contains(g.id) || !g.members.containsKey(a.userId)) continue;
                o.addProperty("id", e.id);
                o.addProperty("name", a.name);
                o.addProperty("startTime", a.startTime);
                o.addProperty("endTime", a.endTime);
                o.addProperty("finishTime", a.finishTime);
                o.addProperty("recordTime", e.recordTime);
                o.addProperty("status", a.status);
                o.addProperty("userId", a.userId);
            } else {
                Target t = s.targets.get(e.actionTargetId);
                if (t == null || (tids.isEmpty() ? !t.userGroupIds.contains(g.id) : !tids.contains(t.id))) continue;
                o.addProperty("id", e.id);
                o.addProperty("name", t.name);
                o.addProperty("recordTime", e.recordTime);
                o.addProperty("percent", t.percent);
                o.addProperty("userId", e.userId);
            }
            o.addProperty("actionTargetId", e.actionTargetId);
            o.addProperty("type", e.type);
            o.addProperty("params", e.params);
            arr.add(o);
            ids.add(o.get("userId").getAsInt());
        }
        JsonObject d = new JsonObject();
        d.add("eventList", arr);
        d.add("eventUserInfo", userMap(ids));
        return ok(d);
    }

    // ---- paging ----

    interface IdOf<T> { int id(T t); }

    interface Json<T> { JsonObject json(T t); }

    /** maxId: rows with id < maxId, newest first; minId: rows with id > minId, ascending; none: newest first. */
    private static <T> JsonArray page(List<T> rows, Request r, final IdOf<T> idOf, Json<T> json) {
        final boolean asc = r.has("minId") && !r.has("maxId");
        int maxId = r.integer("maxId", Integer.MAX_VALUE), minId = r.integer("minId", Integer.MIN_VALUE);
        List<T> l = new ArrayList<T>();
        for (T t : rows) if (idOf.id(t) < maxId && idOf.id(t) > minId) l.add(t);
        Collections.sort(l, new Comparator<T>() {
            public int compare(T a, T b) { return asc ? idOf.id(a) - idOf.id(b) : idOf.id(b) - idOf.id(a); }
        });
        JsonArray arr = new JsonArray();
        for (int i = 0; i < l.size() && i < PAGE; i++) arr.add(json.json(l.get(i)));
        return arr;
    }
}
