// Stands in for the cloud / YMS / AD servers the native engine talked to (sign-in, organisation
// directory, cloud phonebook, favorite groups, meeting schedules, conferences, push binding).
// It is reached only through LogicInterface.rpcCall(json); the seed data is cloud-data.json next to
// this class, and what the user changes is kept under <workDir>/cloud/state.json. Sign-in is a plain
// comparison with the seeded accounts, not an authentication service.
package ylLogic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Requests are JSON objects {"method": "...", "params": {...}}; every answer carries "code" (0 = ok)
 * and "msg". Account state changes reach the app through Engine.accountState(1, state, 2), always
 * after the answer: 1 logging in, 2 logged in, 0 logged out or failed (the failure code is then in
 * "cloud.profile"). A sign-in is decided loginDelayMs after the request on the engine's handler
 * (Engine.postDelayed), so a cancel can still stop it. A new work dir starts the server afresh.
 */
final class CloudServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static final int OK = 0;
    static final int ERR_NOT_LOGGED_IN = 1;
    static final int ERR_NOT_FOUND = 2;
    static final int ERR_BAD_REQUEST = 3;
    static final int ERR_NO_SERVICE = 4;

    // LoginError codes
    static final int ERR_PASSWORD = 0xea61;
    static final int ERR_USER_NOT_EXIST = 0xea62;
    static final int ERR_DNS = 0xea69;
    static final int ERR_PIN_NOT_FOUND = 61004;
    static final int ERR_PIN_NOT_NUMBER = 61006;
    static final int ERR_PIN_LENGTH = 61007;

    // FavoriteError codes
    static final int ERR_CATEGORY_NOT_EXIST = 551810;
    static final int ERR_CATEGORY_NAME_DUPLICATE = 551812;
    static final int ERR_FAVORITE_OVER_LIMIT = 551813;

    static final String FAVORITE_ROOT_ID = "favorite-root";
    static final int TYPE_DEPARTMENT = 10;
    static final int TYPE_VMR = 3;
    static final int HISTORY_MAX = 10;

    private static CloudServer sInstance;

    private final Data mData;
    private final State mState;
    private final Map<String, OrgItem> mOrgIndex = new LinkedHashMap<>();
    private OrgItem mOrgRoot;
    private final List<OrgItem> mPhonebook = new ArrayList<>();
    /** Each directory entry's contact id, given in load order as the engine's store would. */
    private long mContactIds;
    private final long mBaseTime;
    private final Map<String, List<String>> mConferences = new HashMap<>();
    private final String mWorkDir;

    // account state (not persisted except the session)
    private int mLoginState;
    private int mErrorCode;
    private Account mCurrent;
    private Object mPendingLogin;

    static synchronized String call(String json) {
        // a new work dir is a new start of the engine
        if (sInstance == null || !same(sInstance.mWorkDir, Engine.workDir())) {
            sInstance = new CloudServer();
        }
        JsonObject answer;
        try {
            JsonObject request = new JsonParser().parse(json).getAsJsonObject();
            String method = str(request, "method");
            JsonObject params = request.has("params") && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            answer = sInstance.handle(method, params);
        } catch (RuntimeException e) {
            answer = result(ERR_BAD_REQUEST, "bad request: " + e);
        }
        return GSON.toJson(answer);
    }

    private CloudServer() {
        mWorkDir = Engine.workDir();
        mData = loadData();
        mState = loadState();
        mBaseTime = roundUp(System.currentTimeMillis(), 5 * 60 * 1000L);
        if (mData.org != null) {
            mOrgRoot = buildOrg(mData.org, null);
        }
        if (mData.phonebook != null) {
            for (OrgJson j : mData.phonebook) {
                OrgItem item = buildOrg(j, null);
                mPhonebook.add(item);
            }
        }
        // the engine signs in again with the last session after a restart
        if (mState.enabled) {
            resumeSession();
        }
    }

    /** Signs in again with the last session, only when its sign-in remembered the password. */
    private void resumeSession() {
        Session s = mState.session;
        String password = s != null ? passwordOf(s.type, s.user) : "";
        if (!password.isEmpty()) {
            startLogin(s.type, s.user, password, s.server, s.outbound, false, false);
        }
    }

    // ------------------------------------------------------------------------------------ dispatch

    private JsonObject handle(String method, JsonObject p) {
        if (method == null) {
            return result(ERR_BAD_REQUEST, "no method");
        }
        switch (method) {
            case "cloud.profile":
                return profile();
            case "cloud.setEnable":
                return setEnable(bool(p, "enable"));
            case "cloud.login":
                return login(p);
            case "cloud.loginPin":
                return loginPin(str(p, "pin"), str(p, "server"));
            case "cloud.cancel":
                return cancel();
            case "cloud.logout":
                return logout();
            case "cloud.changePwd":
                return changePwd(str(p, "oldPassword"), str(p, "newPassword"));
            case "cloud.supportChangePwd":
                return supportChangePwd();
            case "cloud.history":
                return history(str(p, "type"));
            case "cloud.history.delete":
                return deleteHistory(str(p, "type"), str(p, "user"));
            case "org.available":
                return available(2);
            case "dir.available":
                return available(1);
            case "org.root":
                return orgRoot(bool(p, "excludeVmr"));
            case "org.node":
                return orgNode(str(p, "id"), bool(p, "excludeVmr"));
            case "org.nodes":
                return orgNodes(strings(p, "ids"), bool(p, "excludeVmr"));
            case "org.children":
                return orgChildren(str(p, "id"), bool(p, "excludeVmr"));
            case "org.leaves":
                return leaves(str(p, "id"), bool(p, "favorite"));
            case "org.search":
                return orgSearch(str(p, "key"), integer(p, "start", 0), integer(p, "limit", 100));
            case "org.user":
                return orgUser(str(p, "id"));
            case "org.my":
                return my();
            case "dir.contacts":
                return cloudContacts();
            case "fav.root":
                return favoriteRoot(bool(p, "excludeVmr"));
            case "fav.node":
                return favoriteNode(str(p, "id"), bool(p, "excludeVmr"));
            case "fav.children":
                return favoriteChildren(str(p, "id"), bool(p, "excludeVmr"));
            case "fav.add":
                return favoriteSave(null, str(p, "name"), strings(p, "members"));
            case "fav.edit":
                return favoriteSave(str(p, "id"), str(p, "name"), strings(p, "members"));
            case "fav.delete":
                return favoriteDelete(str(p, "id"));
            case "sched.list":
                return scheduleList();
            case "sched.detail":
                return scheduleDetail(str(p, "meetingId"), str(p, "scheduledId"));
            case "sched.read":
                return mark("read", str(p, "meetingId"), str(p, "scheduledId"));
            case "sched.ignore":
                return mark("ignored", str(p, "meetingId"), str(p, "scheduledId"));
            case "conf.create":
                return createConference(str(p, "subject"), strings(p, "members"));
            case "conf.members":
                return conferenceMembers(str(p, "number"));
            case "conf.history":
                return confHistory();
            case "conf.history.add":
                return confHistoryAdd(p);
            case "conf.history.delete":
                return confHistoryDelete(str(p, "confId"));
            case "push.bind":
                return pushBind(p);
            default:
                return result(ERR_BAD_REQUEST, "unknown method " + method);
        }
    }

    // ------------------------------------------------------------------------------------ accounts

    private JsonObject profile() {
        JsonObject r = result(OK, "");
        r.addProperty("enabled", mState.enabled);
        r.addProperty("state", mLoginState);
        r.addProperty("errorCode", mErrorCode);
        if (mLoginState == 0 && mErrorCode != 0) {
            r.addProperty("errorMsg", "login failed (" + mErrorCode + ")");
        }
        if (mCurrent != null) {
            r.addProperty("type", mCurrent.type);
            r.addProperty("user", mCurrent.user);
            r.addProperty("userNumber", mCurrent.number);
            r.addProperty("userName", mCurrent.name);
            r.addProperty("server", mCurrent.server);
        }
        boolean logged = mLoginState == 2 && mCurrent != null;
        r.addProperty("natInfo", logged ? 1 : 0);
        r.addProperty("dirType", logged ? mCurrent.dirType : 0);
        r.addProperty("supportMeeting", logged && mCurrent.supportMeeting);
        return r;
    }

    private JsonObject setEnable(boolean enable) {
        if (mState.enabled == enable) {
            return result(OK, "");
        }
        mState.enabled = enable;
        if (!enable) {
            boolean wasActive = mLoginState != 0;
            mPendingLogin = null;
            mCurrent = null;
            mLoginState = 0;
            mErrorCode = 0;
            saveState();
            if (wasActive) {
                Engine.accountState(1, 0, 2);
            }
        } else {
            saveState();
            resumeSession();
        }
        return result(OK, "");
    }

    private JsonObject login(JsonObject p) {
        if (!mState.enabled) {
            return result(ERR_NO_SERVICE, "cloud account disabled");
        }
        String type = str(p, "type");
        if (!"cloud".equals(type) && !"yms".equals(type) && !"ad".equals(type)) {
            return result(ERR_BAD_REQUEST, "unknown account type " + type);
        }
        startLogin(type, str(p, "user"), str(p, "password"), str(p, "server"), str(p, "outbound"),
                bool(p, "remember"), true);
        return result(OK, "");
    }

    private JsonObject loginPin(String pin, String server) {
        if (!mState.enabled) {
            return result(ERR_NO_SERVICE, "cloud account disabled");
        }
        final Object token = beginPending();
        int code = 0;
        Account account = null;
        if (pin == null || !pin.matches("[0-9]+")) {
            code = ERR_PIN_NOT_NUMBER;
        } else if (pin.length() != 9) {
            code = ERR_PIN_LENGTH;
        } else if (!knownServer("cloud", server)) {
            code = ERR_DNS;
        } else {
            String user = mData.pinCodes != null ? mData.pinCodes.get(pin) : null;
            account = user != null ? findAccount("cloud", user) : null;
            if (account == null) {
                code = ERR_PIN_NOT_FOUND;
            }
        }
        final int fCode = code;
        final Account fAccount = account;
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CloudServer.class) {
                    if (mPendingLogin != token || sInstance != CloudServer.this) {
                        return;
                    }
                    finishLogin(fCode, fAccount, null, null, false, false);
                }
            }
        }, mData.loginDelayMs);
        return result(OK, "");
    }

    private Object beginPending() {
        Object token = new Object();
        mPendingLogin = token;
        mCurrent = null;
        mLoginState = 1;
        mErrorCode = 0;
        Engine.accountState(1, 1, 2);
        return token;
    }

    /**
     * Moves to state 1 now and decides after the configured delay, so the waiting screen shows and
     * a cancel can still stop it.
     */
    private void startLogin(final String type, final String user, final String password, final String server,
                            final String outbound, final boolean remember, final boolean record) {
        final Object token = beginPending();
        Engine.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CloudServer.class) {
                    if (mPendingLogin != token || sInstance != CloudServer.this) {
                        return;
                    }
                    int code;
                    Account account = findAccount(type, user);
                    if (!knownServer(type, server)) {
                        code = ERR_DNS;
                    } else if (account == null || !sameServer(account.server, server)) {
                        code = ERR_USER_NOT_EXIST;
                    } else if (!currentPassword(account).equals(password)) {
                        code = ERR_PASSWORD;
                    } else {
                        code = account.error;
                    }
                    Session session = new Session();
                    session.type = type;
                    session.user = user;
                    session.server = server;
                    session.outbound = outbound;
                    finishLogin(code, account, session, password, remember, record);
                }
            }
        }, mData.loginDelayMs);
    }

    private void finishLogin(int code, Account account, Session session, String password, boolean remember,
                             boolean record) {
        mPendingLogin = null;
        if (code == 0 && account != null) {
            mCurrent = account;
            mLoginState = 2;
            mErrorCode = 0;
            if (session == null) {
                session = new Session();
                session.type = account.type;
                session.user = account.user;
                session.server = account.server;
                session.outbound = account.outbound;
            }
            mState.session = session;
            if (record) {
                addHistory(session, account.number, remember ? password : "");
            }
            if (mState.push != null) {
                mState.push.account = key(account);
            }
            saveState();
            Engine.accountState(1, 2, 2);
        } else {
            mCurrent = null;
            mLoginState = 0;
            mErrorCode = code != 0 ? code : ERR_USER_NOT_EXIST;
            Engine.accountState(1, 0, 2);
        }
    }

    private JsonObject cancel() {
        if (mLoginState == 1) {
            mPendingLogin = null;
            mLoginState = 0;
            mErrorCode = 0;
            mCurrent = null;
            Engine.accountState(1, 0, 2);
        }
        return result(OK, "");
    }

    private JsonObject logout() {
        boolean wasActive = mLoginState != 0;
        mPendingLogin = null;
        mCurrent = null;
        mLoginState = 0;
        mErrorCode = 0;
        mState.session = null;
        saveState();
        if (wasActive) {
            Engine.accountState(1, 0, 2);
        }
        return result(OK, "");
    }

    private JsonObject changePwd(String oldPassword, String newPassword) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (!canChangePassword(mCurrent)) {
            return result(ERR_NO_SERVICE, "password is managed elsewhere");
        }
        if (oldPassword == null || !currentPassword(mCurrent).equals(oldPassword)) {
            return result(ERR_PASSWORD, "wrong password");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return result(ERR_BAD_REQUEST, "empty password");
        }
        mState.passwords.put(key(mCurrent), newPassword);
        // a remembered password follows the change
        List<History> list = historyList(mCurrent.type);
        for (History h : list) {
            if (h.user.equals(mCurrent.user) && h.password != null && !h.password.isEmpty()) {
                h.password = newPassword;
            }
        }
        saveState();
        return result(OK, "");
    }

    private JsonObject supportChangePwd() {
        JsonObject r = result(loggedIn() ? OK : ERR_NOT_LOGGED_IN, "");
        r.addProperty("support", loggedIn() && canChangePassword(mCurrent));
        return r;
    }

    private static boolean canChangePassword(Account a) {
        return a.supportChangePwd != null ? a.supportChangePwd : !"ad".equals(a.type);
    }

    private JsonObject history(String type) {
        JsonObject r = result(OK, "");
        JsonArray items = new JsonArray();
        for (History h : historyList(type)) {
            items.add(GSON.toJsonTree(h));
        }
        r.add("items", items);
        return r;
    }

    private JsonObject deleteHistory(String type, String user) {
        boolean removed = false;
        for (Iterator<History> it = historyList(type).iterator(); it.hasNext(); ) {
            if (it.next().user.equals(user)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            saveState();
        }
        return result(removed ? OK : ERR_NOT_FOUND, "");
    }

    private void addHistory(Session s, String number, String password) {
        List<History> list = historyList(s.type);
        for (Iterator<History> it = list.iterator(); it.hasNext(); ) {
            if (it.next().user.equals(s.user)) {
                it.remove();
            }
        }
        History h = new History();
        h.user = s.user;
        h.number = number;
        h.password = password;
        h.server = s.server;
        h.outbound = s.outbound;
        list.add(0, h);
        while (list.size() > HISTORY_MAX) {
            list.remove(list.size() - 1);
        }
    }

    private List<History> historyList(String type) {
        if (type == null) {
            type = "cloud";
        }
        List<History> list = mState.history.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mState.history.put(type, list);
        }
        return list;
    }

    private boolean loggedIn() {
        return mLoginState == 2 && mCurrent != null;
    }

    private Account findAccount(String type, String user) {
        if (user == null || mData.accounts == null) {
            return null;
        }
        for (Account a : mData.accounts) {
            if (a.type.equals(type) && a.user.equalsIgnoreCase(user.trim())) {
                return a;
            }
        }
        return null;
    }

    private boolean knownServer(String type, String server) {
        if (mData.accounts == null) {
            return false;
        }
        for (Account a : mData.accounts) {
            if (a.type.equals(type) && sameServer(a.server, server)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameServer(String a, String b) {
        return normalizeServer(a).equals(normalizeServer(b));
    }

    private static String normalizeServer(String s) {
        if (s == null) {
            return "";
        }
        s = s.trim().toLowerCase(Locale.US);
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private String currentPassword(Account a) {
        String changed = mState.passwords.get(key(a));
        return changed != null ? changed : (a.password != null ? a.password : "");
    }

    /** The password remembered at the user's last sign-in, "" when none was kept. */
    private String passwordOf(String type, String user) {
        for (History h : historyList(type)) {
            if (h.user.equals(user)) {
                return h.password != null ? h.password : "";
            }
        }
        return "";
    }

    private static String key(Account a) {
        return a.type + ":" + a.user.toLowerCase(Locale.US);
    }

    // ------------------------------------------------------------------------------------ directory

    private JsonObject available(int dirType) {
        JsonObject r = result(OK, "");
        r.addProperty("available", loggedIn() && mCurrent.dirType == dirType);
        return r;
    }

    private JsonObject needOrg() {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (mCurrent.dirType != 2 || mOrgRoot == null) {
            return result(ERR_NO_SERVICE, "no organisation directory");
        }
        return null;
    }

    private JsonObject orgRoot(boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        return ok("node", full(mOrgRoot, excludeVmr, false));
    }

    private JsonObject orgNode(String id, boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        OrgItem item = mOrgIndex.get(id);
        if (item == null) {
            return result(ERR_NOT_FOUND, "no node " + id);
        }
        return ok("node", full(item, excludeVmr, false));
    }

    private JsonObject orgNodes(List<String> ids, boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        JsonArray nodes = new JsonArray();
        for (String id : ids) {
            OrgItem item = mOrgIndex.get(id);
            if (item == null) {
                item = favoriteMember(id);
            }
            if (item != null) {
                nodes.add(full(item, excludeVmr, false));
            }
        }
        return ok("nodes", nodes);
    }

    private JsonObject orgChildren(String id, boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        OrgItem item = mOrgIndex.get(id);
        if (item == null) {
            return result(ERR_NOT_FOUND, "no node " + id);
        }
        JsonArray nodes = new JsonArray();
        for (OrgItem child : item.children) {
            if (excludeVmr && child.type == TYPE_VMR) {
                continue;
            }
            nodes.add(idOnly(child, false));
        }
        return ok("nodes", nodes);
    }

    /**
     * Every member below a department (all levels) or in a favorite group, loaded.
     */
    private JsonObject leaves(String id, boolean favorite) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        JsonArray nodes = new JsonArray();
        if (favorite || (id != null && id.startsWith("favorite-"))) {
            if (FAVORITE_ROOT_ID.equals(id)) {
                Set<String> seen = new HashSet<>();
                for (FavGroup g : favorites()) {
                    for (String m : g.members) {
                        OrgItem item = favoriteMember(m);
                        if (item != null && seen.add(item.id)) {
                            nodes.add(full(item, false, true));
                        }
                    }
                }
            } else {
                FavGroup g = findFavorite(id);
                if (g != null) {
                    for (String m : g.members) {
                        OrgItem item = favoriteMember(m);
                        if (item != null) {
                            nodes.add(full(item, false, true));
                        }
                    }
                } else {
                    OrgItem item = favoriteMember(id);
                    if (item != null) {
                        nodes.add(full(item, false, true));
                    }
                }
            }
        } else {
            OrgItem item = mOrgIndex.get(id);
            if (item != null) {
                List<OrgItem> out = new ArrayList<>();
                collectMembers(item, out);
                for (OrgItem m : out) {
                    nodes.add(full(m, false, false));
                }
            }
        }
        return ok("nodes", nodes);
    }

    private JsonObject orgSearch(String key, int start, int limit) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        List<OrgItem> pool = new ArrayList<>();
        if (mCurrent.dirType == 2 && mOrgRoot != null) {
            collectMembers(mOrgRoot, pool);
        } else if (mCurrent.dirType == 1) {
            pool.addAll(mPhonebook);
        }
        String k = key == null ? "" : key.trim().toLowerCase(Locale.US);
        JsonArray nodes = new JsonArray();
        int index = 0;
        for (OrgItem m : pool) {
            if (!k.isEmpty() && !m.matches(k)) {
                continue;
            }
            if (index++ < start) {
                continue;
            }
            if (limit > 0 && nodes.size() >= limit) {
                break;
            }
            nodes.add(full(m, false, false));
        }
        return ok("nodes", nodes);
    }

    private JsonObject orgUser(String id) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        OrgItem item = favoriteMember(id);
        if (item == null) {
            return result(ERR_NOT_FOUND, "no user " + id);
        }
        return ok("node", full(item, false, false));
    }

    private JsonObject my() {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        OrgItem item = mOrgIndex.get(mCurrent.number);
        if (item == null) {
            item = new OrgItem();
            item.id = mCurrent.number;
            item.type = "yms".equals(mCurrent.type) || "ad".equals(mCurrent.type) ? 2 : 1;
            item.name = mCurrent.name != null ? mCurrent.name : mCurrent.user;
            item.number = mCurrent.number;
        }
        return ok("node", full(item, false, false));
    }

    private JsonObject cloudContacts() {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        List<OrgItem> pool = new ArrayList<>();
        if (mCurrent.dirType == 1) {
            pool.addAll(mPhonebook);
        } else if (mCurrent.dirType == 2 && mOrgRoot != null) {
            collectMembers(mOrgRoot, pool);
        }
        JsonArray nodes = new JsonArray();
        for (OrgItem m : pool) {
            nodes.add(full(m, false, false));
        }
        return ok("nodes", nodes);
    }

    private void collectMembers(OrgItem item, List<OrgItem> out) {
        for (OrgItem child : item.children) {
            if (child.type == TYPE_DEPARTMENT) {
                collectMembers(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private int memberCount(OrgItem item, boolean excludeVmr) {
        int count = 0;
        for (OrgItem child : item.children) {
            if (child.type == TYPE_DEPARTMENT) {
                count += memberCount(child, excludeVmr);
            } else if (!(excludeVmr && child.type == TYPE_VMR)) {
                count++;
            }
        }
        return count;
    }

    private OrgItem favoriteMember(String id) {
        if (id == null) {
            return null;
        }
        OrgItem item = mOrgIndex.get(id);
        if (item != null && item.type != TYPE_DEPARTMENT) {
            return item;
        }
        for (OrgItem p : mPhonebook) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject idOnly(OrgItem item, boolean favorite) {
        JsonObject o = new JsonObject();
        o.addProperty("id", item.id);
        o.addProperty("type", item.type);
        o.addProperty("favorite", favorite);
        o.addProperty("loaded", false);
        return o;
    }

    private JsonObject full(OrgItem item, boolean excludeVmr, boolean favorite) {
        JsonObject o = idOnly(item, favorite);
        o.addProperty("loaded", true);
        o.addProperty("contactId", item.contactId);
        o.addProperty("name", item.name);
        o.addProperty("i18nKey", item.i18nKey != null ? item.i18nKey : "");
        o.addProperty("pinyin", item.pinyin != null ? item.pinyin : "");
        if (item.number != null) {
            o.addProperty("number", item.number);
        }
        if (item.displayNumber != null) {
            o.addProperty("displayNumber", item.displayNumber);
        }
        if (item.oldId != null) {
            o.addProperty("oldId", item.oldId);
        }
        JsonArray parents = new JsonArray();
        for (OrgItem p = item.parent; p != null; p = p.parent) {
            JsonArray tmp = new JsonArray();
            tmp.add(p.id);
            tmp.addAll(parents);
            parents = tmp;
        }
        o.add("parentIds", parents);
        if (item.type == TYPE_DEPARTMENT) {
            o.addProperty("count", memberCount(item, excludeVmr));
            JsonArray children = new JsonArray();
            for (OrgItem child : item.children) {
                if (excludeVmr && child.type == TYPE_VMR) {
                    continue;
                }
                children.add(idOnly(child, favorite));
            }
            o.add("children", children);
        } else {
            o.addProperty("count", 1);
        }
        return o;
    }

    private OrgItem buildOrg(OrgJson j, OrgItem parent) {
        OrgItem item = new OrgItem();
        boolean department = j.children != null;
        item.type = j.type != null ? j.type : (department ? TYPE_DEPARTMENT : 1);
        item.number = j.number;
        item.id = j.id != null ? j.id : j.number;
        item.name = j.name;
        item.i18nKey = j.i18nKey;
        item.pinyin = j.pinyin;
        item.displayNumber = j.displayNumber;
        item.oldId = j.oldId;
        item.contactId = ++mContactIds;
        item.parent = parent;
        if (parent != null) {
            mOrgIndex.put(item.id, item);
        } else if (department) {
            mOrgIndex.put(item.id, item);
        }
        if (department) {
            for (OrgJson c : j.children) {
                item.children.add(buildOrg(c, item));
            }
        }
        return item;
    }

    // ------------------------------------------------------------------------------------ favorites

    private List<FavGroup> favorites() {
        String k = key(mCurrent);
        List<FavGroup> list = mState.favorites.get(k);
        if (list == null) {
            list = new ArrayList<>();
            if (mData.favorites != null) {
                for (FavGroup seed : mData.favorites) {
                    FavGroup g = new FavGroup();
                    g.id = seed.id;
                    g.name = seed.name;
                    g.members = new ArrayList<>(seed.members);
                    list.add(g);
                }
            }
            mState.favorites.put(k, list);
        }
        return list;
    }

    private FavGroup findFavorite(String id) {
        for (FavGroup g : favorites()) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private JsonObject favoriteRoot(boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        JsonObject root = new JsonObject();
        root.addProperty("id", FAVORITE_ROOT_ID);
        root.addProperty("type", TYPE_DEPARTMENT);
        root.addProperty("favorite", true);
        root.addProperty("loaded", true);
        root.addProperty("name", mData.favoriteRootName);
        root.addProperty("i18nKey", "favorite");
        root.add("parentIds", new JsonArray());
        JsonArray children = new JsonArray();
        int count = 0;
        for (FavGroup g : favorites()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", g.id);
            c.addProperty("type", TYPE_DEPARTMENT);
            c.addProperty("favorite", true);
            c.addProperty("loaded", false);
            children.add(c);
            count += groupCount(g, excludeVmr);
        }
        root.addProperty("count", count);
        root.add("children", children);
        return ok("node", root);
    }

    private int groupCount(FavGroup g, boolean excludeVmr) {
        int count = 0;
        for (String m : g.members) {
            OrgItem item = favoriteMember(m);
            if (item != null && !(excludeVmr && item.type == TYPE_VMR)) {
                count++;
            }
        }
        return count;
    }

    private JsonObject favoriteNode(String id, boolean excludeVmr) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        if (FAVORITE_ROOT_ID.equals(id)) {
            return favoriteRoot(excludeVmr);
        }
        FavGroup g = findFavorite(id);
        if (g == null) {
            OrgItem item = favoriteMember(id);
            if (item == null) {
                return result(ERR_NOT_FOUND, "no node " + id);
            }
            return ok("node", full(item, excludeVmr, true));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("type", TYPE_DEPARTMENT);
        o.addProperty("favorite", true);
        o.addProperty("loaded", true);
        o.addProperty("name", g.name);
        o.addProperty("i18nKey", "");
        JsonArray parents = new JsonArray();
        parents.add(FAVORITE_ROOT_ID);
        o.add("parentIds", parents);
        o.addProperty("count", groupCount(g, excludeVmr));
        JsonArray children = new JsonArray();
        for (String m : g.members) {
            OrgItem item = favoriteMember(m);
            if (item != null && !(excludeVmr && item.type == TYPE_VMR)) {
                children.add(idOnly(item, true));
            }
        }
        o.add("children", children);
        return ok("node", o);
    }

    private JsonObject favoriteChildren(String id, boolean excludeVmr) {
        JsonObject node = favoriteNode(id, excludeVmr);
        if (node.get("code").getAsInt() != OK) {
            return node;
        }
        JsonObject n = node.getAsJsonObject("node");
        return ok("nodes", n.has("children") ? n.get("children") : new JsonArray());
    }

    private JsonObject favoriteSave(String id, String name, List<String> members) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        if (name == null || name.trim().isEmpty()) {
            return result(ERR_BAD_REQUEST, "empty name");
        }
        name = name.trim();
        List<FavGroup> list = favorites();
        FavGroup target = null;
        if (id != null) {
            target = findFavorite(id);
            if (target == null) {
                return result(ERR_CATEGORY_NOT_EXIST, "no group " + id);
            }
        }
        for (FavGroup g : list) {
            if (g != target && g.name.equalsIgnoreCase(name)) {
                return result(ERR_CATEGORY_NAME_DUPLICATE, "duplicate name");
            }
        }
        List<String> clean = new ArrayList<>();
        for (String m : members) {
            if (favoriteMember(m) != null && !clean.contains(m)) {
                clean.add(m);
            }
        }
        if (clean.size() > mData.favoriteMemberLimit) {
            return result(ERR_FAVORITE_OVER_LIMIT, "too many members");
        }
        if (target == null) {
            if (list.size() >= mData.favoriteGroupLimit) {
                return result(ERR_FAVORITE_OVER_LIMIT, "too many groups");
            }
            target = new FavGroup();
            target.id = "favorite-g" + (mState.nextFavoriteId++);
            list.add(target);
        }
        target.name = name;
        target.members = clean;
        saveState();
        JsonObject r = result(OK, "");
        r.addProperty("id", target.id);
        return r;
    }

    private JsonObject favoriteDelete(String id) {
        JsonObject err = needOrg();
        if (err != null) {
            return err;
        }
        FavGroup g = findFavorite(id);
        if (g == null) {
            return result(ERR_CATEGORY_NOT_EXIST, "no group " + id);
        }
        favorites().remove(g);
        saveState();
        return result(OK, "");
    }

    // ------------------------------------------------------------------------------------ schedules

    private JsonObject scheduleList() {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (!mCurrent.supportMeeting) {
            return result(ERR_NO_SERVICE, "no meeting service");
        }
        JsonArray meetings = new JsonArray();
        if (mData.meetings != null) {
            for (MeetingJson m : mData.meetings) {
                if (visible(m)) {
                    meetings.add(meeting(m, false));
                }
            }
        }
        return ok("meetings", meetings);
    }

    private boolean visible(MeetingJson m) {
        return m.accounts == null || m.accounts.isEmpty() || m.accounts.contains(mCurrent.user);
    }

    private MeetingJson findMeeting(String meetingId, String scheduledId) {
        if (mData.meetings == null || meetingId == null) {
            return null;
        }
        for (MeetingJson m : mData.meetings) {
            if (meetingId.equals(m.meetingId) && (scheduledId == null || scheduledId.isEmpty()
                    || scheduledId.equals(m.scheduledId == null ? "" : m.scheduledId))) {
                return m;
            }
        }
        return null;
    }

    private JsonObject scheduleDetail(String meetingId, String scheduledId) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        MeetingJson m = findMeeting(meetingId, scheduledId);
        if (m == null || !visible(m)) {
            return result(ERR_NOT_FOUND, "no meeting " + meetingId);
        }
        return ok("meeting", meeting(m, true));
    }

    private JsonObject mark(String what, String meetingId, String scheduledId) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        Map<String, List<String>> marks = "read".equals(what) ? mState.read : mState.ignored;
        String k = key(mCurrent);
        List<String> set = marks.get(k);
        if (set == null) {
            set = new ArrayList<>();
            marks.put(k, set);
        }
        String id = meetingId + "|" + (scheduledId == null ? "" : scheduledId);
        if (!set.contains(id)) {
            set.add(id);
            saveState();
        }
        return result(OK, "");
    }

    /**
     * Stand-in for an organiser editing the schedule on the server (for tests, through a
     * same-package helper): the running server's meeting gets a new title, or is removed when
     * title is null. False when there is no such meeting. The app hears of it as the real server
     * tells it: a "meeting" push, played with the push stand-ins.
     */
    static synchronized boolean changeMeeting(String meetingId, String scheduledId, String title) {
        MeetingJson m = sInstance == null ? null : sInstance.findMeeting(meetingId, scheduledId);
        if (m == null) {
            return false;
        }
        if (title == null) {
            sInstance.mData.meetings.remove(m);
        } else {
            m.title = title;
        }
        return true;
    }

    private boolean marked(Map<String, List<String>> marks, MeetingJson m) {
        List<String> set = marks.get(key(mCurrent));
        return set != null && set.contains(m.meetingId + "|" + (m.scheduledId == null ? "" : m.scheduledId));
    }

    private JsonObject meeting(MeetingJson m, boolean withMembers) {
        long now = System.currentTimeMillis();
        long start = mBaseTime + m.startOffsetMinutes * 60000L;
        long end = start + m.durationMinutes * 60000L;
        String sched = m.scheduledId == null ? "" : m.scheduledId;
        JsonObject o = new JsonObject();
        o.addProperty("meetingId", m.meetingId);
        o.addProperty("scheduledId", sched);
        o.addProperty("id", m.meetingId + sched);
        o.addProperty("title", m.title);
        o.addProperty("titlePinyin", m.title != null ? m.title.toUpperCase(Locale.US) : "");
        o.addProperty("number", m.number);
        o.addProperty("foucusUri", m.number + "@" + (mCurrent.server != null ? mCurrent.server : ""));
        o.addProperty("organizer", m.organizer);
        o.addProperty("attendePin", m.attendePin != null ? m.attendePin : "");
        o.addProperty("presenterPin", m.presenterPin != null ? m.presenterPin : "");
        o.addProperty("address", m.address != null ? m.address : "");
        o.addProperty("note", m.note != null ? m.note : "");
        o.addProperty("startTime", start);
        o.addProperty("endTime", end);
        o.addProperty("lastUpdateTime", mBaseTime - 86400000L);
        o.addProperty("state", now < start ? 1 : (now < end ? 0 : 2));
        o.addProperty("reminderMinutesBeforeStart", m.reminderMinutes);
        o.addProperty("creationMinutesBeforeStart", m.reminderMinutes);
        o.addProperty("pattern", m.pattern);
        o.addProperty("interval", m.interval);
        o.addProperty("dayOfMonth", m.dayOfMonth);
        o.addProperty("dayOfWeekIndex", m.dayOfWeekIndex);
        o.addProperty("monthOfYear", m.monthOfYear);
        o.addProperty("occurrences", m.occurrences);
        o.addProperty("dailyType", 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        // day codes as the app reads them: 0 day, 1 weekday, 2 weekend day, 3 Sunday ... 9 Saturday
        int dayCode = c.get(Calendar.DAY_OF_WEEK) + 2;
        o.addProperty("dayOfWeek", dayCode);
        o.addProperty("recurrenceRange", m.pattern == 0 ? 0 : (m.occurrences > 0 ? 2 : 1));
        JsonArray days = new JsonArray();
        if (m.daysOfWeeks != null) {
            for (int d : m.daysOfWeeks) {
                days.add(d);
            }
        } else if (m.pattern == 2 || m.pattern == 4 || m.pattern == 6) {
            days.add(dayCode);
        }
        o.add("daysOfWeeks", days);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        o.addProperty("rangeStartDate", day.format(new Date(start)));
        o.addProperty("rangeEndDate", m.pattern != 0 && m.rangeDays > 0
                ? day.format(new Date(start + m.rangeDays * 86400000L)) : "");
        o.addProperty("hasNoEndDate", m.pattern != 0 && m.rangeDays <= 0 && m.occurrences <= 0);
        o.addProperty("hasData", withMembers);
        o.addProperty("isNew", !marked(mState.read, m));
        o.addProperty("ignoreRemind", marked(mState.ignored, m));
        o.addProperty("expire", now >= end);
        o.addProperty("canJoin", now >= start - 10 * 60000L && now < end);
        JsonArray members = new JsonArray();
        if (withMembers && m.members != null) {
            for (String number : m.members) {
                JsonObject member = new JsonObject();
                OrgItem item = favoriteMember(number);
                member.addProperty("name", item != null ? item.name : number);
                member.addProperty("number", number);
                members.add(member);
            }
        }
        o.add("memberList", members);
        return o;
    }

    // ------------------------------------------------------------------------------------ conferences

    private JsonObject createConference(String subject, List<String> members) {
        if (!loggedIn()) {
            return result(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (!mCurrent.supportMeeting) {
            return result(ERR_NO_SERVICE, "no meeting service");
        }
        String number = mData.conferencePrefix + String.format(Locale.US, "%04d", mState.nextConference++);
        List<String> list = new ArrayList<>();
        if (mCurrent.number != null) {
            list.add(mCurrent.number);
        }
        for (String m : members) {
            if (!list.contains(m)) {
                list.add(m);
            }
        }
        mConferences.put(number, list);
        saveState();
        JsonObject r = result(OK, "");
        r.addProperty("number", number);
        r.addProperty("subject", subject);
        return r;
    }

    private JsonObject conferenceMembers(String number) {
        List<String> members = number != null ? mConferences.get(number) : null;
        if (members == null && number != null && mData.meetings != null) {
            for (MeetingJson m : mData.meetings) {
                if (number.equals(m.number) && m.members != null) {
                    members = m.members;
                    break;
                }
            }
        }
        if (members == null) {
            return result(ERR_NOT_FOUND, "no conference " + number);
        }
        JsonObject r = result(OK, "");
        JsonArray items = new JsonArray();
        for (String m : members) {
            items.add(m);
        }
        r.add("items", items);
        return r;
    }

    private JsonObject confHistory() {
        return ok("items", GSON.toJsonTree(mState.confHistory));
    }

    private JsonObject confHistoryAdd(JsonObject p) {
        ConfHistory h = new ConfHistory();
        h.confId = str(p, "confId");
        if (h.confId == null || h.confId.isEmpty()) {
            return result(ERR_BAD_REQUEST, "no conference id");
        }
        h.password = str(p, "password");
        h.server = str(p, "server");
        h.type = str(p, "type");
        h.openCamera = bool(p, "openCamera");
        h.openMic = bool(p, "openMic");
        for (Iterator<ConfHistory> it = mState.confHistory.iterator(); it.hasNext(); ) {
            if (it.next().confId.equals(h.confId)) {
                it.remove();
            }
        }
        mState.confHistory.add(0, h);
        while (mState.confHistory.size() > HISTORY_MAX) {
            mState.confHistory.remove(mState.confHistory.size() - 1);
        }
        saveState();
        return result(OK, "");
    }

    private JsonObject confHistoryDelete(String confId) {
        boolean removed = false;
        for (Iterator<ConfHistory> it = mState.confHistory.iterator(); it.hasNext(); ) {
            if (it.next().confId.equals(confId)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            saveState();
        }
        return result(removed ? OK : ERR_NOT_FOUND, "");
    }

    // ------------------------------------------------------------------------------------ push

    private JsonObject pushBind(JsonObject p) {
        Push push = new Push();
        push.token = str(p, "token");
        push.appVersion = str(p, "appVersion");
        push.platform = str(p, "platform");
        push.debug = bool(p, "debug");
        push.account = loggedIn() ? key(mCurrent) : null;
        mState.push = push;
        saveState();
        JsonObject r = result(loggedIn() ? OK : ERR_NOT_LOGGED_IN, "");
        r.addProperty("bound", loggedIn());
        return r;
    }

    // ------------------------------------------------------------------------------------ storage

    private static Data loadData() {
        InputStream in = CloudServer.class.getResourceAsStream("cloud-data.json");
        if (in == null) {
            return new Data();
        }
        try {
            Reader reader = new InputStreamReader(in, UTF8);
            Data data = GSON.fromJson(reader, Data.class);
            return data != null ? data : new Data();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static File stateFile() {
        String dir = Engine.workDir();
        if (dir == null) {
            return null;
        }
        return new File(new File(dir, "cloud"), "state.json");
    }

    private static State loadState() {
        File f = stateFile();
        if (f != null && f.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(f), UTF8)) {
                State s = GSON.fromJson(reader, State.class);
                if (s != null) {
                    s.fill();
                    return s;
                }
            } catch (Exception e) {
                // a damaged file starts from the seed data again
            }
        }
        State s = new State();
        s.fill();
        return s;
    }

    private void saveState() {
        File f = stateFile();
        if (f == null) {
            return;
        }
        File dir = f.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File tmp = new File(dir, "state.json.tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), UTF8)) {
            GSON.toJson(mState, w);
        } catch (Exception e) {
            return;
        }
        if (!tmp.renameTo(f)) {
            f.delete();
            tmp.renameTo(f);
        }
    }

    // ------------------------------------------------------------------------------------ helpers

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static long roundUp(long time, long step) {
        return (time + step - 1) / step * step;
    }

    static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    /** A success result carrying {@code value} under {@code key}. */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject r = result(OK, "");
        r.add(key, value);
        return r;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int integer(JsonObject o, String name, int def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------------ model

    /** cloud-data.json */
    static class Data {
        long loginDelayMs = 600;
        String favoriteRootName = "Favorites";
        String conferencePrefix = "9100";
        int favoriteGroupLimit = 20;
        int favoriteMemberLimit = 100;
        List<Account> accounts;
        Map<String, String> pinCodes;
        OrgJson org;
        List<OrgJson> phonebook;
        List<FavGroup> favorites;
        List<MeetingJson> meetings;
    }

    static class Account {
        String type;
        String user;
        String password;
        String server;
        String outbound;
        String number;
        String name;
        int dirType = 2;
        boolean supportMeeting = true;
        Boolean supportChangePwd;
        int error;
    }

    static class OrgJson {
        String id;
        Integer type;
        String name;
        String i18nKey;
        String pinyin;
        String number;
        String displayNumber;
        String oldId;
        List<OrgJson> children;
    }

    static class MeetingJson {
        String meetingId;
        String scheduledId;
        String title;
        String number;
        String organizer;
        String attendePin;
        String presenterPin;
        String address;
        String note;
        int startOffsetMinutes;
        int durationMinutes = 60;
        int reminderMinutes = 15;
        int pattern;
        int interval = 1;
        int dayOfMonth;
        int dayOfWeekIndex;
        int monthOfYear;
        int occurrences;
        int rangeDays;
        int[] daysOfWeeks;
        List<String> members;
        List<String> accounts;
    }

    static class OrgItem {
        String id;
        int type;
        String name;
        String i18nKey;
        String pinyin;
        String number;
        String displayNumber;
        String oldId;
        long contactId;
        OrgItem parent;
        final List<OrgItem> children = new ArrayList<>();

        boolean matches(String key) {
            return contains(name, key) || contains(number, key) || contains(pinyin, key);
        }

        private static boolean contains(String s, String key) {
            return s != null && s.toLowerCase(Locale.US).contains(key);
        }
    }

    /** state.json */
    static class State {
        boolean enabled = true;
        Session session;
        Map<String, String> passwords;
        Map<String, List<History>> history;
        Map<String, List<FavGroup>> favorites;
        Map<String, List<String>> read;
        Map<String, List<String>> ignored;
        List<ConfHistory> confHistory;
        Push push;
        int nextFavoriteId = 1;
        int nextConference = 1;

        void fill() {
            if (passwords == null) passwords = new HashMap<>();
            if (history == null) history = new HashMap<>();
            if (favorites == null) favorites = new HashMap<>();
            if (read == null) read = new HashMap<>();
            if (ignored == null) ignored = new HashMap<>();
            if (confHistory == null) confHistory = new ArrayList<>();
        }
    }

    static class Session {
        String type;
        String user;
        String server;
        String outbound;
    }

    static class History {
        String user;
        String number;
        String password;
        String server;
        String outbound;
    }

    static class FavGroup {
        String id;
        String name;
        List<String> members = new ArrayList<>();
    }

    static class ConfHistory {
        String confId;
        String password;
        String server;
        String type;
        boolean openCamera;
        boolean openMic;
    }

    static class Push {
        String token;
        String appVersion;
        String platform;
        boolean debug;
        String account;
    }
}
