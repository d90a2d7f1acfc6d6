/*
 * Checks the fallback order of a render chain: the dynamic presenter renders first, the view
 * presenter behind it gets its turn only when that fails, and just the last result reaches the
 * listener. Each test builds and starts a chain through chain(). It then reads the renderer or
 * failure code the shared listener stored, plus the children of the shared container.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SizeF;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.dynamic.renderer.DynamicRenderer;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.model.RenderResult;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressContainer;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressData;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressRenderListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ViewRenderer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressPresenterTest {

    /**
     * renderer and failCode are written only by the listener below, so they hold the last success
     * or failure the chain reported; failCode keeps its value across chain() calls within one
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExpressContainer container = new ExpressContainer(app);
    private Object renderer;
    private int failCode;

    private final ExpressRenderListener listener = new ExpressRenderListener() {
        public void onRenderSuccess(Object r, RenderResult result) {
            renderer = r;
        }

        public void onRenderFail(int code) {
            failCode = code;
        }
    };

    /**
     * Initialises AppContext before any presenter is built and wraps the template in a
     * MaterialMeta with a 320 by 50 size; only the dynamic presenter is started, so the view
     * presenter runs only if the chain hands control on. In these tests a null template makes the
     * dynamic step fail and null data makes the view step fail.
     */
    private RenderChain chain(JSONObject template, ExpressData data, boolean withView) {
        AppContext.init(app);
        RenderRequest request = new RenderRequest(new MaterialMeta(1, template, new JSONObject()), new SizeF(320, 50), "slot");
        DynamicExpressPresenter dynamic = new DynamicExpressPresenter(app, request, container, false);
        ViewExpressPresenter view = new ViewExpressPresenter(app, new View(app), request);
        view.setExpressData(data);
        // With withView false the dynamic presenter is alone in the chain, so its own failure is
        // the last one and goes straight to the listener.
        RenderChain chain = withView ? new RenderChain(listener, dynamic, view) : new RenderChain(listener, dynamic);
        dynamic.startRender(chain);
        return chain;
    }

    @Test
    public void dynamicSuccessReachesTheChainListener() throws Exception {
        chain(new JSONObject("{\"tpl\":1}"), null, true);
        assertTrue(renderer instanceof DynamicRenderer);
        // The rendered widget must be the first child of the container given to the dynamic
        // presenter.
        assertSame(((DynamicRenderer) renderer).getWidget(), container.getChildAt(0));
    }

    @Test
    public void dynamicFailureHandsOverToTheViewRender() {
        chain(null, new ExpressData(new JSONObject()), true);
        assertTrue(renderer instanceof ViewRenderer);
        // The failed dynamic render leaves nothing in the container, even though the view step
        // succeeded.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theLastFailureReachesTheListener() {
        chain(null, null, true);
        // Both steps fail here; the code reported is the view step's, not the dynamic template
        // error that came first.
        assertEquals(ViewRenderer.ERROR_NO_DATA, failCode);
        // Without the view step the dynamic failure is the last one, and its code replaces the
        // value left by the call above.
        chain(null, new ExpressData(new JSONObject()), false);
        assertEquals(DynamicRenderer.ERROR_NO_TEMPLATE, failCode);
    }
}
