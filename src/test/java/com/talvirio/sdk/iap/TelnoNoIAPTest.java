/*
 * Drives the in-app purchase module through TelnoNoIAP and IAPManager: init with product lists and
 * a public key, product and purchase queries, purchase flows, and status checks. Every listener
 * callback lands in one Results object. buy signs a purchase JSON with SHA1withRSA and hands it to
 * BillingClient.completeNextPurchase before startConsume, so the module's signature check passes
 * only when the signing key matches the public key given at init. Each test first clears the
 * module's static instances by reflection and builds a new Activity. Helpers null the result field
 * they wait on before each call, because waitFor stops as soon as that field is non-null.
 */
package com.talvirio.sdk.iap;

import static com.talvirio.sdk.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.talvirio.sdk.iap.proxy.IAPManager;
import com.talvirio.sdk.iap.proxy.db.IAPDbData;
import com.talvirio.sdk.iap.proxy.db.IAPDbHelper;
import com.talvirio.sdk.iap.proxy.entity.ProductDetail;
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail;
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesStatusQueryListener;
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener;
import com.talvirio.sdk.iap.proxy.server.ServerParams;
import com.talvirio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IAP jobs as the Unity plugin calls them through TelnoNoIAP, over the billing stand-in
 * (unpaid unless the test pays with a purchase signed by its own key pair) and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnoNoIAPTest {

    /**
     * One RSA pair for the whole class: the public half is given to init, and the private half
     * signs the purchases that should verify.
     */
    private static KeyPair keys;

    /**
     * A single Results object serves as every listener in a test, so fields written by earlier
     * calls stay until a helper or the test resets them.
     */
    private final Results results = new Results();
    private Activity activity;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Made once in makeKeys and shared by every test.
        keys = generator.generateKeyPair();
    }

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared before any getInstance call in the test, so each test's calls
        // build new instances.
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The module's singletons outlive a test in Robolectric's sandbox: each test starts afresh. */
    public static void resetSingletons() throws Exception {
        for (Class<?> owner : new Class<?>[] {TelnoNoIAP.class, IAPManager.class, IAPDbHelper.class}) {
            for (Field field : owner.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the owning class are cleared;
                // any other static state is left as it is.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                    field.setAccessible(true);
                    // The field is static, so null is passed as the object, and setAccessible lets
                    // private fields be written.
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void initSucceedsAndReportsSubscriptionSupport() {
        init(publicKey());
        // onInitSuccess records 0, so 0 here means success and not an error code.
        assertEquals(Integer.valueOf(0), results.initCode);
        assertTrue(TelnoNoIAP.getInstance().isSupportSubscription());
    }

    @Test
    public void initWithoutPublicKeyFailsWithParamsError() {
        init(null);
        assertEquals(Integer.valueOf(IAPError.PARAMS_ERROR), results.initCode);
        queryProducts();
        // After a failed init, a query reports SERVICE_UNAVAILABLE, not SDK_NOT_INIT.
        assertEquals(Integer.valueOf(IAPError.SERVICE_UNAVAILABLE), results.failCode);
    }

    @Test
    public void callsBeforeInitAnswerNotInitialised() {
        TelnoNoIAP iap = TelnoNoIAP.getInstance();
        iap.registerPurchasesUpdateListener(results);
        iap.queryProductDetails(results);
        // No wait is needed: before init, each call answers SDK_NOT_INIT at once through its
        // listener.
        assertEquals(Integer.valueOf(IAPError.SDK_NOT_INIT), results.failCode);
        // Both query failures write failCode, so it is cleared between them.
        results.failCode = null;
        iap.queryPurchase(results);
        assertEquals(Integer.valueOf(IAPError.SDK_NOT_INIT), results.failCode);
        iap.startConsume(activity, "coins_100");
        // startConsume reports through the update listener registered above, not by a return
        // value.
        assertEquals(Integer.valueOf(IAPError.SDK_NOT_INIT), results.updateCode);
        assertFalse(iap.isSupportSubscription());
    }

    @Test
    public void queryProductDetailsSortsTheThreeKinds() {
        init(publicKey());
        queryProducts();
        Map<String, ProductDetail> products = byId(results.products);
        assertEquals(3, products.size());
        // customProductType: 0 consumable, 2 non-consumable, 1 subscription
        assertEquals(0, products.get("coins_100").getCustomProductType());
        assertEquals(2, products.get("remove_ads").getCustomProductType());
        assertEquals(1, products.get("vip_monthly").getCustomProductType());
        assertEquals(1, products.get("vip_monthly").getProductType());
        // The subscription's price comes back in micros.
        assertEquals(3000000000L, products.get("vip_monthly").getPriceAmountMicros());

        // a repeat query reads the stored rows back before it updates them, and leaves the first answer as it was
        List<ProductDetail> first = results.products;
        queryProducts();
        assertEquals(3, results.products.size());
        // Maps keyed by product id are compared, so ProductDetail.equals decides whether the first
        // list's entries were left unchanged.
        assertEquals(products, byId(first));
    }

    @Test
    public void purchaseFlowIsUnpaidByDefault() {
        init(publicKey());
        queryProducts();
        TelnoNoIAP.getInstance().startConsume(activity, "coins_100");
        waitFor(() -> results.updateCode != null);
        // With no purchase queued through completeNextPurchase, the flow ends as USER_CANCELED
        // with an empty list.
        assertEquals(Integer.valueOf(IAPError.USER_CANCELED), results.updateCode);
        assertTrue(results.updated.isEmpty());
    }

    @Test
    public void paidConsumableIsVerifiedConsumedAndStored() throws Exception {
        init(publicKey());
        queryProducts();
        buy("coins_100", "GPA.1000-0001", keys.getPrivate());
        assertEquals(Integer.valueOf(IAPError.OK), results.updateCode);
        PurchasesDetail detail = results.updated.get(0);
        assertEquals("coins_100", detail.getProductId());
        assertTrue(detail.isSignatureValid());
        assertTrue(detail.getProcess());
        // The verified order is stored under its order id.
        assertNotNull(IAPDbData.INSTANCE.getOrderInfo(activity, "GPA.1000-0001"));

        // consumed: nothing is owned any more, and the query still answers
        queryPurchases();
        // A consumable is gone after consumption, so the owned list is empty but not null.
        assertTrue(results.owned.isEmpty());
    }

    @Test
    public void paidNonConsumableIsAcknowledgedAndOwned() throws Exception {
        init(publicKey());
        queryProducts();
        buy("remove_ads", "GPA.2000-0001", keys.getPrivate());
        assertEquals(Integer.valueOf(IAPError.OK), results.updateCode);
        assertTrue(results.updated.get(0).getProcess());

        queryPurchases();
        assertEquals(1, results.owned.size());
        // The non-consumable stays owned after its purchase.
        assertEquals("GPA.2000-0001", results.owned.get(0).getOrderId());

        results.updateCode = null;
        TelnoNoIAP.getInstance().startConsume(activity, "remove_ads");
        waitFor(() -> results.updateCode != null);
        // A second purchase of an owned non-consumable fails at once with CONSUME_ALREADY_OWNED.
        assertEquals(Integer.valueOf(IAPError.CONSUME_ALREADY_OWNED), results.updateCode);
    }

    @Test
    public void paidSubscriptionIsCheckedWithTheOrderServer() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The order URL must be set before init so that the subscription check goes to this
            // server.
            ServerParams.INSTANCE.setURL_ORDER_QUERY(server.url("ws/iap/android/order"));
            init(publicKey());
            queryProducts();
            // the server answers this order with JSON formatted over several lines
            buy("vip_monthly", "GPA.3000-0001", keys.getPrivate());
            assertEquals(Integer.valueOf(IAPError.OK), results.updateCode);
            PurchasesDetail detail = results.updated.get(0);
            // Expiry, price and auto-renew are taken from the server's answer for this order id.
            assertEquals(4102444800000L, detail.getExpiryTimeMillis());
            assertEquals(3000000000L, detail.getPriceAmountMicros());
            assertTrue(detail.getAutoRenewing());
            assertFalse(detail.isExpire());
            // The order id is sent as a query parameter of a GET.
            assertTrue(server.requests().contains("GET /ws/iap/android/order?orderId=GPA.3000-0001"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    public void orderServerFailureFailsTheSubscription() throws Exception {
        StubServer server = StubServer.start();
        try {
            ServerParams.INSTANCE.setURL_ORDER_QUERY(server.url("ws/iap/android/order"));
            init(publicKey());
            queryProducts();
            buy("vip_monthly", "GPA.3000-0404", keys.getPrivate());
            // When the server fails this order, the update reports code 1 with the message
            // "network error" and no purchases.
            assertEquals(Integer.valueOf(1), results.updateCode);
            assertEquals("network error", results.updateMessage);
            assertTrue(results.updated.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRejected() throws Exception {
        init(publicKey());
        queryProducts();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        buy("coins_100", "GPA.1000-0666", generator.generateKeyPair().getPrivate());
        // A purchase signed by a key other than the one given at init fails verification with
        // PROCESS_ERROR.
        assertEquals(Integer.valueOf(IAPError.PROCESS_ERROR), results.updateCode);
        // still owned: the query answers only the purchase whose signature holds, and stores no forged order
        buy("remove_ads", "GPA.2000-0001", keys.getPrivate());
        queryPurchases();
        assertEquals(1, results.owned.size());
        // The forged order is not stored.
        assertNull(IAPDbData.INSTANCE.getOrderInfo(activity, "GPA.1000-0666"));
    }

    @Test
    public void statusCheckReportsPassedAndUnknownPurchasesOfOneBatch() {
        init(publicKey());
        PurchasesDetail coins = new PurchasesDetail("GPA.1000-0002", "", "{\"productId\":\"coins_100\"}");
        coins.setProductType(PurchasesDetail.Companion.getPRODUCT_TYPE_INAPP());
        PurchasesDetail unknown = new PurchasesDetail("GPA.9000-0001", "", "{\"productId\":\"gold_bar\"}");
        // The products' types decide the outcome: a purchase of a known product with the INAPP
        // type passes, and one for a product in no list fails; passed and failed come from a
        // single call.
        IAPManager.Companion.getInstance().checkPurchasesStatus(new LinkedHashSet<>(List.of(coins, unknown)), results);
        // Set.of equals the HashSet the listener got by content, so the order of members does not
        // matter.
        assertEquals(Set.of(coins), results.passed);
        assertEquals(Set.of(unknown), results.failed);
    }

    @Test
    public void consumeNeedsAQueriedKnownProduct() {
        init(publicKey());
        TelnoNoIAP.getInstance().startConsume(activity, "coins_100");
        // Before a product query, even a configured product cannot be consumed.
        assertEquals(Integer.valueOf(IAPError.PROCESS_ERROR), results.updateCode);

        queryProducts();
        TelnoNoIAP.getInstance().startConsume(activity, "gold_bar");
        // After the query, an id missing from every product list is a PARAMS_ERROR.
        assertEquals(Integer.valueOf(IAPError.PARAMS_ERROR), results.updateCode);
    }

    private static String publicKey() {
        // getEncoded gives the key's X.509 form, which is Base64-encoded for the options.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private void init(String publicKey) {
        IAPOptions.Builder builder = new IAPOptions.Builder()
                .setConsumeProductIds(List.of("coins_100"))
                .setNonConsumeProductIds(List.of("remove_ads"))
                .setSubscribeProductIds(List.of("vip_monthly"));
        // A null key leaves it unset, which the missing-key test relies on.
        if (publicKey != null) {
            builder.setPublicKey(publicKey);
        }
        TelnoNoIAP.getInstance().init(activity, builder.build(), results);
        // The update listener is registered right after init, before the wait, so flows in the
        // test report to results.
        TelnoNoIAP.getInstance().registerPurchasesUpdateListener(results);
        waitFor(() -> results.initCode != null);
    }

    private void queryProducts() {
        results.products = null;
        TelnoNoIAP.getInstance().queryProductDetails(results);
        // failCode is not reset here, so a failure left from an earlier call ends this wait at
        // once.
        waitFor(() -> results.products != null || results.failCode != null);
    }

    private void queryPurchases() {
        results.owned = null;
        TelnoNoIAP.getInstance().queryPurchase(results);
        // A failed query sets only failCode, so this wait ends only on success.
        waitFor(() -> results.owned != null);
    }

    /** Pays the next flow with a purchase signed by the given key, then starts it. */
    private void buy(String productId, String orderId, PrivateKey signer) throws Exception {
        // The token is derived from the order id and the time is now, so each call builds a
        // distinct, unacknowledged purchase in state 0.
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.talvirio.sdk\",\"productId\":\""
                + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\",\"acknowledged\":false}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        // The exact UTF-8 bytes of this string are signed, so the string passed below must be the
        // same one.
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        // The queued purchase answers the next flow only, so it is set before startConsume.
        BillingClient.completeNextPurchase(json, Base64.getEncoder().encodeToString(signature.sign()));
        results.updateCode = null;
        TelnoNoIAP.getInstance().startConsume(activity, productId);
        waitFor(() -> results.updateCode != null);
    }

    private static Map<String, ProductDetail> byId(List<ProductDetail> products) {
        Map<String, ProductDetail> map = new HashMap<>();
        for (ProductDetail product : products) {
            // If two products share an id, the later one replaces the earlier.
            map.put(product.getProductId(), product);
        }
        return map;
    }

    /** What the caller's listeners got back. */
    private static class Results implements OnIAPInitListener, OnIAPPurchasesUpdateListener,
            OnIAPProductDetailsQueryListener, OnIAPPurchasesQueryListener, OnIAPPurchasesStatusQueryListener {
        Integer initCode;
        Integer updateCode;
        String updateMessage;
        List<PurchasesDetail> updated;
        Integer failCode;
        List<ProductDetail> products;
        List<PurchasesDetail> owned;
        Set<PurchasesDetail> passed;
        Set<PurchasesDetail> failed;

        @Override
        public void onInitSuccess() {
            // Success is recorded as 0, the value the tests compare initCode against.
            initCode = 0;
        }

        @Override
        public void onInitFailed(int code, String message) {
            initCode = code;
        }

        @Override
        public void onUpdated(int code, String message, List<PurchasesDetail> purchasesDetails) {
            updateMessage = message;
            updated = purchasesDetails;
            // updateCode, the field the tests wait on, is written after the message and the list.
            updateCode = code;
        }

        @Override
        public void onQueryDetailsSuccess(List<ProductDetail> productDetails) {
            products = productDetails;
        }

        @Override
        public void onQueryDetailsFailed(int code, String message) {
            failCode = code;
        }

        @Override
        public void onPurchasesQuerySuccess(List<PurchasesDetail> purchasesDetails) {
            owned = purchasesDetails;
        }

        @Override
        public void onPurchasesQueryFailed(int code, String message) {
            // Product and purchase query failures share failCode, so a test cannot tell them apart
            // by field.
            failCode = code;
        }

        @Override
        public void onSuccess(HashSet<PurchasesDetail> purchasesDetails) {
            passed = purchasesDetails;
        }

        @Override
        public void onFailed(HashSet<PurchasesDetail> purchasesDetails, int code, String message) {
            // The failure code and message are dropped; only the failed purchases are kept.
            failed = purchasesDetails;
        }
    }
}
