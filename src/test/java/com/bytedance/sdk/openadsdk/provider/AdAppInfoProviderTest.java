/*
 * Checks that putAll stores int, long, float, boolean and String values so that getString returns
 * their string form. A double is left out, and a null map changes nothing.
 */
package com.bytedance.sdk.openadsdk.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bytedance.sdk.openadsdk.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdAppInfoProviderTest {

    private Application app;
    private AdAppInfoProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        provider = new AdAppInfoProvider(app);
    }

    @Test
    public void putAllKeepsEachSupportedTypeAndSkipsOthers() {
        Map<String, Object> kv = new HashMap<>();
        kv.put("i", 7);
        kv.put("l", 8L);
        kv.put("f", 1.5f);
        kv.put("b", true);
        kv.put("s", "x");
        kv.put("d", 2.5d);
        provider.putAll(app, kv);
        // A null map must be accepted and must not remove what the first call stored.
        provider.putAll(app, null);
        assertEquals("7", provider.getString(app, "i", null));
        assertEquals("8", provider.getString(app, "l", null));
        assertEquals("1.5", provider.getString(app, "f", null));
        assertEquals("true", provider.getString(app, "b", null));
        assertEquals("x", provider.getString(app, "s", null));
        // The double was not stored, so getString returns the default given here.
        assertEquals("none", provider.getString(app, "d", "none"));
    }
}
