/*
 * Hands an Activity result's request code, result code and Intent to a login handler.
 */
package com.telnono.sdk.kit.proxy.i;

import android.content.Intent;

public interface LoginResultAction {

    void onActivityLoginResult(int requestCode, int resultCode, Intent data);

}
