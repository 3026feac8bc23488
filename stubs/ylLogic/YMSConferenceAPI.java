/*
 * Replacement of the native engine's ylLogic.YMSConferenceAPI (the native library cannot be had).
 * Stand-in: the members come from the conference server stand-in (CloudServer "conf.members") when
 * the call goes to one of its conferences, else they are the call's far end; invited numbers are
 * added to the call's conference in the engine's call state.
 */
package ylLogic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class YMSConferenceAPI {

    /**
     * The members of the conference of the call whose id is cookie (with those invited into it);
     * an empty array when no such call is going on.
     */
    public static String[] getMemberList(String cookie) {
        int id = callId(cookie);
        String[] own = Calls.members(id);
        if (own.length == 0) {
            return own;
        }
        List<String> members = serverMembers(own[0]);
        if (members == null) {
            return own;
        }
        for (int i = 1; i < own.length; i++) {
            if (!members.contains(own[i])) {
                members.add(own[i]);
            }
        }
        return members.toArray(new String[members.size()]);
    }

    /**
     * Invites numbers into the conference of the established call whose id is cookie; false
     * without such a call or without a number.
     */
    public static boolean inviteMembers(String cookie, String[] numbers) {
        return Calls.invite(callId(cookie), numbers);
    }

    private static int callId(String cookie) {
        try {
            return cookie == null ? 0 : Integer.parseInt(cookie.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The members the conference server knows for conference number, or null when none. */
    static List<String> serverMembers(String number) {
        try {
            JsonObject params = new JsonObject();
            params.addProperty("number", number);
            JsonObject request = new JsonObject();
            request.addProperty("method", "conf.members");
            request.add("params", params);
            String answer = CloudServer.call(request.toString());
            if (answer == null) {
                return null;
            }
            JsonObject r = new JsonParser().parse(answer).getAsJsonObject();
            if (!r.has("code") || r.get("code").getAsInt() != 0 || !r.has("items")
                    || !r.get("items").isJsonArray()) {
                return null;
            }
            List<String> members = new ArrayList<String>();
            for (JsonElement e : r.getAsJsonArray("items")) {
                if (e.isJsonPrimitive()) {
                    members.add(e.getAsString());
                }
            }
            return members;
        } catch (RuntimeException e) {
            YlLog.w(Engine.TAG, "conference members of " + number + ": " + e);
            return null;
        }
    }
}
