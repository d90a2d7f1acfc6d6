/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-common): the lifecycle of an owner,
 * with the start and stop events its observers get.
 */
package androidx.lifecycle;

public abstract class Lifecycle {

    public abstract void addObserver(LifecycleObserver observer);

    /**
     * Two events only; the library also has ON_CREATE, ON_RESUME, ON_PAUSE, ON_DESTROY and ON_ANY.
     */
    public enum Event {
        ON_START,
        ON_STOP
    }
}
