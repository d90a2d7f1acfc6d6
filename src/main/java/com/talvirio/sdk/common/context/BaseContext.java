package com.talvirio.sdk.common.context;

import android.content.Context;

/**
 * A node of the SDK's context tree: an Android context plus the parent it takes the app's key,
 * token and region from.
 */
public class BaseContext {

    protected BaseContext parentContext;

    protected Context context;

    public BaseContext(BaseContext parentContext, Context context) {
        this.parentContext = parentContext;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Asks up the chain to the root. A node with no parent gives null unless a subclass overrides
     * this.
     */
    public AppInfo getAppInfo() {
        return parentContext != null ? parentContext.getAppInfo() : null;
    }

    public String getGeo() {
        return parentContext != null ? parentContext.getGeo() : null;
    }
}
