/*
 * Copies the fields of a Facebook SDK AccessToken into a plain holder that the Login interface
 * returns, so callers read token data through simple getters. Fields are assigned only in the
 * constructor and have no setters. An instance built from a null token, or with the no-argument
 * constructor, keeps every field null.
 */
package com.telnono.sdk.kit.proxy.entity;

import com.facebook.AccessToken;
import com.talvirio.sdk.iap.utils.NoxLog;

import java.util.Date;
import java.util.Set;

public class LoginAccessToken {

    private String token;

    private Date expires;

    private Set<String> permissions;

    private Set<String> declinedPermissions;

    private Date lastRefresh;

    private String applicationId;

    private String userId;

    public LoginAccessToken(AccessToken facebookAccessToken) {
        if (facebookAccessToken == null) {
            // Logs and returns early, leaving every field null rather than throwing.
            NoxLog.e("token is null!");
            return;
        }

        this.token = facebookAccessToken.getToken();

        expires = facebookAccessToken.getExpires();
        permissions = facebookAccessToken.getPermissions();
        declinedPermissions = facebookAccessToken.getDeclinedPermissions();
        lastRefresh = facebookAccessToken.getLastRefresh();
        applicationId = facebookAccessToken.getApplicationId();
        userId = facebookAccessToken.getUserId();
    }

    public LoginAccessToken() {
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Starts with Object's default class-and-hash text, then adds one line per field; null
        // fields print as "null".
        return super.toString() + "\ntoken:" + token + "\nexpires:" + expires + "\npermissions:" + permissions
                + "\ndeclinedPermissions:" + declinedPermissions
                + "\nlastRefresh:" + lastRefresh + "\napplicationId:" + applicationId
                + "\nuserId:" + userId;
    }
}
