/*
 * Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-runtime): a lifecycle that its owner
 * drives with events and that hands them to its DefaultLifecycleObservers. An observer added while
 * the owner is started is told of the start at once.
 */
package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleRegistry extends Lifecycle {

    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private boolean started;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
        if (started) {
            dispatch(observer, Event.ON_START);
        }
    }

    public void handleLifecycleEvent(Event event) {
        // Any thread may call this here; the library throws off the main thread.
        started = event == Event.ON_START;
        for (LifecycleObserver observer : observers) {
            dispatch(observer, event);
        }
    }

    private void dispatch(LifecycleObserver observer, Event event) {
        if (!(observer instanceof DefaultLifecycleObserver)) {
            return;
        }
        if (event == Event.ON_START) {
            ((DefaultLifecycleObserver) observer).onStart(owner);
        } else {
            ((DefaultLifecycleObserver) observer).onStop(owner);
        }
    }
}
