/*
 * Supplies fixed app facts, a device id and permission groups to a shared config component, and
 * stores key-value pairs through SharedPrefsHelper in the store named by prefsName. getString and
 * putAll ignore their Context argument and always use that store. Permission groups come from the
 * settings region when one is set, otherwise from the device region type. getAddress always
 * returns null.
 */
package com.bytedance.sdk.openadsdk.provider;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.bytedance.sdk.component.common.config.AppInfoProvider;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.DeviceUtils;
import com.bytedance.sdk.openadsdk.multipro.prefs.SharedPrefsHelper;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;

import java.util.Iterator;
import java.util.Map;

public class AdAppInfoProvider implements AppInfoProvider {
  private Context context;

  /**
   * Names the preference store that both getString and putAll read and write.
   */
  String prefsName = "";

  public AdAppInfoProvider(Context context) {
    this.context = context;
  }

  @Override
  public int getSdkType() {
    return Integer.parseInt("");
  }

  @Override
  public String getDeviceId() {
    // Uses the context given at construction, not one passed per call.
    return DeviceUtils.getDeviceId(this.context);
  }

  @Override
  public String getString(Context context, String key, String defValue) {
    // The context argument is unused; the lookup goes to the prefsName store.
    return SharedPrefsHelper.getString(prefsName, key, defValue);
  }

  @Override
  public void putAll(Context context, Map<String, ?> kv) {
    // A null map is a no-op.
    if (kv == null) return;
    // Any Throwable ends the loop silently; entries written before it stay stored.
    try {
      Iterator<? extends Map.Entry<String, ?>> it = kv.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, ?> entry = it.next();
        Object value = entry.getValue();
        // Only Integer, Long, Float, Boolean and String values are stored; a Double or a null
        // value, for example, is skipped without error.
        if (value instanceof Integer) {
           SharedPrefsHelper.put(prefsName, entry.getKey(), (Integer) value);
        } else if (value instanceof Long) {
           SharedPrefsHelper.put(prefsName, entry.getKey(), (Long) value);
        } else if (value instanceof Float) {
           SharedPrefsHelper.put(prefsName, entry.getKey(), (Float) value);
        } else if (value instanceof Boolean) {
           SharedPrefsHelper.put(prefsName, entry.getKey(), (Boolean) value);
        } else if (value instanceof String) {
           SharedPrefsHelper.put(prefsName, entry.getKey(), (String) value);
        }
      }
    } catch (Throwable t) {
    }
  }

  @Override
  public String getAppName() {
    return "pangle_sdk";
  }

  @Override
  public Address getAddress(Context context) {
    return null;
  }

  @Override
  public String[] getPermissionGroups() {
    String[] permission = new String[]{
            "",  "","",""
    };
    // A region from settings takes priority over the device region type.
    String region = AppContext.getSettings().getRegion();
    if(!TextUtils.isEmpty(region)){
      if(region.equals("")|| region.equals("")){
        permission = new String[]{
               "",  "","",""
        };
      }
      // Any non-empty region returns here, so the region type below is not consulted.
      return permission;
    }

    // Types 1 and 2 share one replacement array; any other type keeps the default.
    switch (DeviceInfo.getRegionType()){
      case 1:
      case 2:
        permission = new String[]{
                "",  "","",""
        };
    }
    return permission;
  }

  @Override
  public int getSdkVersionCode() {
    return 3900;
  }

  @Override
  public String getPlatformName() {
    return "android";
  }
}
