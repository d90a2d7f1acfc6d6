/*
 * Checks NoxSDKUnityApplication's start-up wiring under Robolectric. Manifest meta-data gives
 * Adjust its context, app token and environment, and the application serves as the shared context.
 * Adjust's resumed flag follows activity resume and pause until onTerminate. A second test changes
 * adjust.env to an unknown value and runs onCreate again to show that Adjust then gets no config.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application as Robolectric creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NoxSDKUnityApplicationTest {

    @Test
    public void startsAdjustFromTheManifestUntilTerminated() {
        NoxSDKUnityApplication app = (NoxSDKUnityApplication) RuntimeEnvironment.getApplication();
        assertSame(app, NoxSDKUnityApplication.getContext());
        assertSame(app, Adjust.config.context);
        assertEquals("kitsandboxapp", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup resumes the activity, which sets Adjust.resumed; the following pause clears it.
        assertTrue(Adjust.resumed);
        controller.pause();
        assertFalse(Adjust.resumed);

        // After onTerminate, a resumed activity no longer reaches Adjust.
        app.onTerminate();
        controller.resume();
        assertFalse(Adjust.resumed);
    }

    @Test
    public void anUnknownEnvironmentSkipsTheKitStart() {
        NoxSDKUnityApplication app = (NoxSDKUnityApplication) RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("adjust.env", "staging");
        // Clears the config left by the first onCreate, so a null afterwards shows that this
        // onCreate did not start Adjust.
        Adjust.config = null;
        app.onCreate();
        assertNull(Adjust.config);
    }
}
