/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-common): a thing with a lifecycle.
 */
package androidx.lifecycle;

public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
