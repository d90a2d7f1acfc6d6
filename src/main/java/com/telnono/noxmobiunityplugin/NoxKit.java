/*
 * Bridges Unity calls to the shared TelnonoKit instance for login, event logging, user properties
 * and remote config, and sends SDK results back to Unity listeners. Login results go to the
 * listener passed to registerFacebookCallback. Remote-config results go to the listener stored by
 * registerRCCallback. Most results are posted with runOnUiThread on UnityPlayer.currentActivity,
 * but facebookLogout calls onLogOut directly on the calling thread. Event logging picks a channel
 * on the shared kit first, so each log method sets the channel again right before it sends.
 */
package com.telnono.noxmobiunityplugin;

import android.os.Bundle;

import com.telnono.sdk.kit.TelnonoKit;
import com.telnono.sdk.kit.proxy.entity.LoginAccessToken;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity-facing wrapper around TelnonoKit; every SDK callback is posted to the Unity activity's UI
 * thread before reaching the Unity listeners.
 */
public class NoxKit {
    /**
     * Created lazily by getInstance; every caller of getInstance shares this one instance.
     */
    static NoxKit instance;

    public static NoxKit getInstance() {
        if (instance == null) {
            instance = new NoxKit();
        }
        return instance;
    }

    //#region private fields
    private LoginListener m_loginListener;
    /**
     * Every remote-config callback reads this field when it fires, so a listener registered after
     * a fetch has started still gets that fetch's result.
     */
    private RCListener m_rcListener;
    //#endregion

    // #region Facebook Login
    public void registerFacebookCallback(LoginListener listener){
        // Kept only so facebookLogout can report onLogOut; the SDK callbacks below capture the
        // listener parameter and do not read this field.
        m_loginListener = listener;
        TelnonoKit.getInstance().registerLoginCallback(new com.telnono.sdk.kit.proxy.listener.LoginListener (){
            @Override
            public void onSuccess(LoginAccessToken loginAccessToken) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener still registers the SDK callback, but each result is
                        // then silently dropped on the UI thread.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }
            @Override
            public void onFailed(final String message) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(message);
                        }
                    }
                });
            }
            @Override
            public void onCancel() {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A user cancel is reported through onFailed with the text "Canceled",
                            // so Unity gets cancel and failure on the same path.
                            listener.onFailed("Canceled");
                        }
                    }
                });
            }
        });
    }

    public void facebookLogin(){
        TelnonoKit.getInstance().login(UnityPlayer.currentActivity);
    }

    public void facebookLogout(){
        TelnonoKit.getInstance().logOut();
        // Unlike the login callbacks, onLogOut runs on the thread that called facebookLogout, and
        // it is skipped when no listener was registered.
        if (m_loginListener != null)
        {
            m_loginListener.onLogOut();
        }
    }

    public String getFBUserID() {
        LoginAccessToken token =  TelnonoKit.getInstance().loginGetAccessToken();
        // With no token, the method returns the literal string "null", not a null reference, so
        // callers must compare against that text.
        if (token == null) {
            return "null";
        }
        return token.getUserId();
    }

    public boolean facebookIsLogin(){
        // Logged in here means only that the SDK currently holds an access token.
        return TelnonoKit.getInstance().loginGetAccessToken() != null;
    }
    //#endregion

    //#region Remote Config and Logging Events

    public void registerRCCallback(RCListener listener){
        m_rcListener = listener;
    }

    public void firebaseLogEvent(String eventName, String json_dict) {
        // Firebase Logging Event
        TelnonoKit.getInstance().setLogEventChannel(0);

        // Channel 0 is selected before parsing, so it stays selected even when the JSON is
        // rejected and nothing is logged.
        try {
            JSONObject jObject = new JSONObject(json_dict);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jObject.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                // Each value is stored as a string through getString, so {"level":"3"} becomes a
                // Bundle with key level and string value 3. A JSONException at any point skips
                // logEvent entirely.
                bundle.putString(key, jObject.getString(key));
            }
            TelnonoKit.getInstance().logEvent(UnityPlayer.currentActivity, eventName, bundle);
        } catch (JSONException err) {
            PluginUtils.e("NoxKit", "Cannot parse json string:" + json_dict);
        }

    }

    public void setUserProperty(String key, String value) {
        TelnonoKit.getInstance().setUserProperty(UnityPlayer.currentActivity, key, value);
    }

    public void setRCDefault(String json_dict) {

        try {
            JSONObject jObject = new JSONObject(json_dict);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = jObject.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                // Every default is stored as a string, the same way event parameters are.
                map.put(key, jObject.getString(key));
            }

            TelnonoKit.getInstance().setDefaultConfigAsync(map, null);
        } catch (JSONException err) {
            PluginUtils.e("NoxKit", "Cannot parse json string:" + json_dict);
        }
    }

    public void rCFetch() {
        TelnonoKit.getInstance().fetchConfig(new NoxTaskListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Fetch result codes are 0 for success, 1 for cancel and 2 for failure. On failure
                // the exception message is appended, which gives "failed msg:null" when the
                // exception has no message.
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onFetched(0, "success");
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onFetched(1, "canceled.");
                        }
                    });
                }
            }

            @Override
            public void onFailed(final Exception e) {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onFetched(2, "failed msg:" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public void rCActivate() {
        TelnonoKit.getInstance().activateConfig(new NoxTaskListener<Boolean>() {
            @Override
            public void onSuccess(final Boolean aBoolean) {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the SDK's boolean is passed through unchanged; cancel and
                            // failure always report false with a text reason.
                            m_rcListener.onActivated(aBoolean, "success");
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onActivated(false, "canceled");
                        }
                    });
                }
            }

            @Override
            public void onFailed(final Exception e) {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onActivated(false, "failed. msg:" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public void rCFetchAndActivate() {
        TelnonoKit.getInstance().fetchAndActivateConfig(new NoxTaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK's boolean is ignored here: success is reported as code 0
                            // whatever its value, using the same 0/1/2 codes as rCFetch.
                            m_rcListener.onFetchAndActivated(0, "success");
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onFetchAndActivated(1, "canceled.");
                        }
                    });
                }
            }

            @Override
            public void onFailed(final Exception e) {
                if (m_rcListener != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_rcListener.onFetchAndActivated(2, "failed. msg:" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public String rCStringValueForKey(String key) {
        return  TelnonoKit.getInstance().getStringConfig(key);
    }

    public String rCGameStringValueForKey(String key) {
        return TelnonoKit.getInstance().getGameStringConfig(UnityPlayer.currentActivity, key);
    }

    public int rCNumberValueForKey(String key) {
        // The cast narrows the long config value to int and keeps only its low 32 bits, so values
        // outside the int range wrap.
        return (int) TelnonoKit.getInstance().getLongConfig(key);
    }

    public void forceACrash() {
        // Throws on the calling thread on purpose so a crash report is produced; nothing here
        // catches it.
        throw new RuntimeException("Testing crash for firebase Crashlytics");
    }

    public void adjustLogEvent(String eventToken) {
        // Using Adjust Logging Event
        TelnonoKit.getInstance().setLogEventChannel(1);
        // Channel 1 is set right before logging, and the event token is sent as the event name
        // with no parameters.
        TelnonoKit.getInstance().logEvent(UnityPlayer.currentActivity, eventToken, null);
    }

    //#endregion
}
