/*
 * Downloads one resource into the placement's cache on a background thread through CacheLoader,
 * then passes the result as text to a CacheCallback on the main thread.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;
import android.os.AsyncTask;

import com.talvirio.sdk.ads.cache.CacheCallback;
import com.talvirio.sdk.ads.cache.CacheLoader;

public class HtmlCacheTask extends AsyncTask {

    private CacheCallback callback;

    private String placementId;

    public HtmlCacheTask(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // execute must pass a Context, the URL and the callback, in that order.
        Context context = (Context) objects[0];
        String url = (String) objects[1];
        callback = (CacheCallback) objects[2];
        return CacheLoader.getInstance().load(context,placementId,url);
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        if (callback != null) {
            callback.onResult(String.valueOf(obj), null);
        }
    }
}
