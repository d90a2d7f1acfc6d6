/*
 * Replacement for androidx.multidex.MultiDexApplication: the runtimes this SDK runs on (API 21+, and
 * Robolectric) load every dex file themselves, so the application class has nothing more to do.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
