/*
 * Holds the fields of an ad request and serializes them to JSON for reporting. The type parameter
 * lets setters return the caller's own subclass, so calls can be chained. toJson adds each string
 * only when non-empty and each number only when positive, except orientation, network type and the
 * nested device object, which are always written. Device details are gathered fresh in
 * buildDeviceJson on every call, and user data comes from UserInfoManager at serialization time
 * rather than from a field.
 */
package com.bytedance.sdk.openadsdk.report.model;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.utils.NetUtils;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.UserInfoManager;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicButton;
import com.bytedance.sdk.openadsdk.core.dynamic.strings.StringKeys;
import com.bytedance.sdk.openadsdk.strings.StringDecoder;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.utils.NetworkInfo;
import com.measure.sdk.core.internal.adid.AdIdProvider;

import org.json.JSONObject;

/**
 * T is the concrete request type, so chained setters keep returning it.
 */
public class AdRequestInfo<T extends   AdRequestInfo> implements JsonConvertible {

  private String appId;
  private String codeId;
  private int width = 0;
  /**
   * Defaults to the construction time in whole seconds; 12345 ms becomes 12.
   */
  private long timestamp = System.currentTimeMillis() / 1000L;   // seconds
  private String extra;
  private String reserved;
  private String adType;
  private String platform;
  private String sessionId;
  private String channel;
  private String scene;
  private int orientation = 0;
  private String adSlotName;
  /**
   * No setter assigns this field, so its value comes only from this initializer.
   */
  private String deviceInfo = DynamicButton.decodeString("");

  /**
   * Setters on this instance return the raw AdRequestInfo type.
   */
  public static AdRequestInfo<AdRequestInfo> create() {
    return new AdRequestInfo<AdRequestInfo>();
  }

  /**
   * The cast is unchecked; if T does not match the runtime class, a ClassCastException appears
   * where the result is assigned, not here.
   */
  private T self() {
    return (T) this;
  }

  public T setWidth(int w) {
    this.width = w;
    return self();
  }

  public T setTimestamp(long ts) {
    this.timestamp = ts;
    return self();
  }

  public T setAppId(String appId) {
    this.appId = appId;
    return self();
  }

  public String getAppId() {
    return appId;
  }

  public T setAdType(String adType) {
    this.adType = adType;
    return self();
  }

  public String getAdType() {
    return adType;
  }

  public T setCodeId(String codeId) {
    this.codeId = codeId;
    return self();
  }

  public String getCodeId() {
    return codeId;
  }

  public T setReserved(String reserved) {
    this.reserved = reserved;
    return self();
  }

  public String getReserved() {
    return reserved;
  }

  public T setExtra(String extra) {
    this.extra = extra;
    return self();
  }

  public String getExtra() {
    return extra;
  }

  public T setChannel(String channel) {
    this.channel = channel;
    return self();
  }

  public String getChannel() {
    return channel;
  }

  public T setScene(String scene) {
    this.scene = scene;
    return self();
  }

  public String getScene() {
    return scene;
  }

  public T setSessionId(String sessionId) {
    this.sessionId = sessionId;
    return self();
  }

  public String getSessionId() {
    return sessionId;
  }

  public T setOrientation(int orientation) {
    this.orientation = orientation;
    return self();
  }

  public int getOrientation() {
    return orientation;
  }

  public String getDeviceInfo() {
    return deviceInfo;
  }

  public String getAdSlotName() {
    return adSlotName;
  }

  public String getPlatform() {
    return platform;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getWidth() {
    return width;
  }

  @Override
  @JProtect
  public JSONObject toJson() {
    // Keys are added in a fixed order; a failure part way through stops later keys.
    JSONObject jsonObject = new JSONObject();
    try {
      if (!TextUtils.isEmpty(getAppId())) {
        jsonObject.put(StringKeys.decodeString(""), getAppId());
      }
      if (!TextUtils.isEmpty(getCodeId())) {
        jsonObject.put(StringKeys.decodeString(""), getCodeId());
      }
      if (!TextUtils.isEmpty(getAdType())) {
        jsonObject.put(StringKeys.decodeString(""), getAdType());
      }
      if (!TextUtils.isEmpty(getDeviceInfo())) {
        jsonObject.put(StringKeys.decodeString(""), getDeviceInfo());
      }
      // When the slot name is empty the DeviceInfo default is written, so this key is always
      // present.
      if (!TextUtils.isEmpty(getAdSlotName())) {
        jsonObject.put(StringKeys.decodeString(""), getAdSlotName());
      } else {
        jsonObject.put(StringKeys.decodeString(""), DeviceInfo.getDefaultAdSlotName());
      }
      // A timestamp of zero or below is left out, so setTimestamp(0) drops the key.
      if (getTimestamp() > 0) {
        jsonObject.put(StringKeys.decodeString(""), getTimestamp());
      }
      // Width defaults to 0 and is therefore omitted unless set to a positive value.
      if (getWidth() > 0) {
        jsonObject.put(StringKeys.decodeString(""), getWidth());
      }
      if (!TextUtils.isEmpty(getExtra())) {
        jsonObject.put(StringKeys.decodeString(""), getExtra());
      }
      // Orientation is written even at its default of 0.
      jsonObject.put(StringKeys.decodeString(""), getOrientation());
      if (!TextUtils.isEmpty(getScene())) {
        jsonObject.put(StringKeys.decodeString(""), getScene());
      }
      if (!TextUtils.isEmpty(getChannel())) {
        jsonObject.put(StringKeys.decodeString(""), getChannel());
      }
      if (!TextUtils.isEmpty(getPlatform())) {
        jsonObject.put(StringKeys.decodeString(""), getPlatform());
      }
      if (!TextUtils.isEmpty(getReserved())) {
        jsonObject.put(StringKeys.decodeString(""), getReserved());
      }
      if (!TextUtils.isEmpty(getSessionId())) {
        jsonObject.put(StringKeys.decodeString(""), getSessionId());
      }
      // The user data is read from the singleton twice: once to test and once to write.
      if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserData())) {
        jsonObject.put(StringKeys.decodeString(""), UserInfoManager.getInstance().getUserData());
      }

      // The network type is looked up from the application context at serialization time.
      jsonObject.put(StringKeys.decodeString(""), NetUtils.getNetworkType(AppContext.getContext()));


      jsonObject.put(StringKeys.decodeString(""), buildDeviceJson());

    } catch (Exception e) {
      // The partly filled object built so far is still returned after an exception.
      e.printStackTrace();
    }
    return jsonObject;
  }

  @JProtect
  private JSONObject buildDeviceJson() {
    JSONObject jsonObject = new JSONObject();
    try {
      // Device fields come from Build, DeviceInfo, NetworkInfo and AdIdProvider, read anew on
      // every call.
      jsonObject.put(StringDecoder.decodeString(""), 1);
      jsonObject.put(StringKeys.decodeString(""), Build.MODEL);
      jsonObject.put(StringKeys.decodeString(""), Build.MANUFACTURER);
      jsonObject.put(StringKeys.decodeString(""), DeviceInfo.getOsVersion());
      jsonObject.put(StringKeys.decodeString(""), DeviceInfo.getRomVersion());
      jsonObject.put(StringKeys.decodeString(""), NetworkInfo.getIpAddress(true));
      jsonObject.put(StringKeys.decodeString(""), AdIdProvider.getInstance().getAdId());
    } catch (Exception e) {

    }
    // Any exception is swallowed, and the partial object is still nested into the request JSON.
    return jsonObject;
  }

}
