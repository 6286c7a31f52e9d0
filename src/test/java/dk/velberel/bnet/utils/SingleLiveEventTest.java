/*
 * Checks what SingleLiveEvent hands to observers. The value set before anyone observes goes to the
 * first observer, together with later values. A second observer added afterwards receives nothing,
 * and getValue still returns the latest value.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEventTest {

    private static class Screen implements LifecycleOwner {
        /**
         * Moved to RESUMED at construction so each observer is active as soon as it is registered;
         * LiveData delivers only to owners that are at least STARTED.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        Screen() {
            lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void anAnswerIsHandledOnceNotAgainByAScreenThatComesBack() {
        SingleLiveEvent<String> loginAnswer = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();

        // Set before any observer exists, like an answer that arrives while no screen is
        // listening.
        loginAnswer.setValue("401");
        loginAnswer.observe(new Screen(), first::add);
        loginAnswer.observe(new Screen(), second::add);
        loginAnswer.setValue("200");

        assertEquals(List.of("401", "200"), first);
        assertEquals(Collections.emptyList(), second);
        assertEquals("200", loginAnswer.getValue());
    }
}
