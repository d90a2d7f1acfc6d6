/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-common): an observer told of its
 * owner's start and stop.
 */
package androidx.lifecycle;

public interface DefaultLifecycleObserver extends LifecycleObserver {

    default void onStart(LifecycleOwner owner) {
    }

    default void onStop(LifecycleOwner owner) {
    }
}
