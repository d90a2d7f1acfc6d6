/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-common): the marker type of every
 * lifecycle observer.
 */
package androidx.lifecycle;

public interface LifecycleObserver {
}
