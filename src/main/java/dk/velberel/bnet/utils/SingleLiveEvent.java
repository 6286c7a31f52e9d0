package dk.velberel.bnet.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live data for one-time events (a login's answer, a navigation): each value set is handed to
 * an observer once, and not again when an observer subscribes later, e.g. after the screen
 * is turned. The last value stays readable with {@link #getValue()}.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * This is true from setValue until one wrapped observer has taken the value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, value -> {
            // Only the first observer to get here receives the value. Observers added later, or
            // called after it, skip it.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // The flag is set before super.setValue, because super hands the value to active observers
        // at once.
        pending.set(true);
        super.setValue(value);
    }
}
