/*
 * Drives the device report against a server started by StubServer: a report posts an encoded
 * payload, the settings in the answer go to ReportListener.apply, and each failure case tested
 * goes to reload instead. Two semaphores count those callbacks, so a test can wait for the answer
 * handled off the test thread with a timeout. setUp resets the static singleton and its last send
 * time through reflection. Without that reset, a report and its throttle would carry over from the
 * previous test.
 */
package com.bytedance.sdk.openadsdk.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.bytedance.sdk.component.utils.EncodeUtils;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.UserInfoManager;
import com.talvirio.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DeviceReporterTest {

    /**
     * Each permit is one apply or reload callback; tryAcquire with a timeout waits for it without
     * polling.
     */
    private final Semaphore applied = new Semaphore(0);
    private final Semaphore reloaded = new Semaphore(0);
    private Application app;
    private StubServer stub;
    private DeviceReporter reporter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        UserInfoManager.getInstance().setUserData("{\"user_id\":\"u1\"}");
        // instance and lastSendTime are static, so they are reset here; with lastSendTime at zero
        // the first report of each test is not held back by the wait between reports.
        Field instance = DeviceReporter.class.getDeclaredField("instance");
        Field lastSendTime = DeviceReporter.class.getDeclaredField("lastSendTime");
        instance.setAccessible(true);
        lastSendTime.setAccessible(true);
        instance.set(null, null);
        ((AtomicLong) lastSendTime.get(null)).set(0);
        stub = StubServer.start();
        AppConfig config = AppContext.getConfig();
        // The listener passes each call on to the real AppConfig before releasing its semaphore,
        // so the config change is in place when the test wakes.
        reporter = DeviceReporter.getInstance(new ReportListener() {
            public void reload() {
                config.reload();
                reloaded.release();
            }

            public void apply(JSONObject settings) {
                config.apply(settings);
                applied.release();
            }
        });
    }

    @After
    public void tearDown() {
        stub.stop();
        // Clears the address a test may have overridden so the next test uses the default one
        // again.
        System.clearProperty(StubServer.URL_PROPERTY);
    }

    @Test
    public void reportSendsTheDeviceAndAppliesTheAnsweredSettings() throws Exception {
        reporter.report(false);
        assertTrue(applied.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("test-region", AppContext.getSettings().getRegion());
        assertEquals("stored-by-server", DeviceReporter.getStoredId(app));
        List<String> requests = stub.requests();
        assertEquals(1, requests.size());
        // Each recorded request starts with its method and path, so cutting that prefix leaves the
        // JSON body; its payload field is encoded, and EncodeUtils.decode turns it back into the
        // JSON that was sent.
        String body = requests.get(0).substring("POST /openadsdk/ ".length());
        JSONObject sent = new JSONObject(EncodeUtils.decode(new JSONObject(body).getString("payload")));
        assertEquals(app.getPackageName(), sent.getString("package_name"));
    }

    @Test
    public void reportWaitsTenMinutesUnlessForced() throws Exception {
        reporter.report(false);
        assertTrue(applied.tryAcquire(10, TimeUnit.SECONDS));
        // This unforced report comes within the wait and sends nothing; the forced one after it
        // sends, which makes two requests in all.
        reporter.report(false);
        reporter.report(true);
        assertTrue(applied.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals(2, stub.requests().size());
    }

    @Test
    public void failuresReloadTheKeptSettings() throws Exception {
        // The address points at a path the server does not serve, so the request fails; every
        // report here is forced so each of the three cases really tries to send.
        System.setProperty(StubServer.URL_PROPERTY, stub.url("none/"));
        reporter.report(true);
        assertTrue("http error", reloaded.tryAcquire(10, TimeUnit.SECONDS));
        // With the property cleared there is no server address to send to.
        System.clearProperty(StubServer.URL_PROPERTY);
        reporter.report(true);
        assertTrue("no server address", reloaded.tryAcquire(10, TimeUnit.SECONDS));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the report fail before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        reporter.report(true);
        assertTrue("no network", reloaded.tryAcquire(10, TimeUnit.SECONDS));
        // None of the three failures may reach apply.
        assertEquals(0, applied.availablePermits());
    }
}
