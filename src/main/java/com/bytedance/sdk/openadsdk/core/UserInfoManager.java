/*
 * Keeps one shared instance that holds the host's raw user text and its parsed JSON; the getters
 * read fields from the parsed copy.
 */
package com.bytedance.sdk.openadsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user, from the user data (a JSON text) that the host app sets. */
public class UserInfoManager {

    private static final UserInfoManager INSTANCE = new UserInfoManager();

    private volatile String userData;
    private volatile JSONObject user = new JSONObject();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserData(String data) throws JSONException {
        // Parsing comes first, so invalid text throws before either field changes; null resets to
        // an empty object.
        user = data == null ? new JSONObject() : new JSONObject(data);
        userData = data;
    }

    public String getUserData() {
        return userData;
    }

    public String getUserId() {
        // Missing fields read as the empty string, or as 0 for the numbers.
        return user.optString("user_id");
    }

    public int getAge() {
        return user.optInt("age");
    }

    public int getUserStatus() {
        return user.optInt("status");
    }

    public Object getUserSettings() {
        return user.opt("settings");
    }
}
