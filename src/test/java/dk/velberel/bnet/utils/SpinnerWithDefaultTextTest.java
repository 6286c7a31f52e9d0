/*
 * Checks SpinnerWithDefaultText inside a Robolectric activity, with Android's own spinner
 * selection switched on by a system property that the After method clears. Before any choice, the
 * spinner shows its prompt in the selected view, has no selected item and has not called the
 * listener. Each setSelection afterwards is reported, even one to position 0. The main looper is
 * idled after each change so posted selection work has run before asserting.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpinnerWithDefaultTextTest {

    @After
    public void restore() {
        // Cleared so later tests in the same JVM get Robolectric's default selection behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void showsThePromptAndReportsNoCauseUntilOneIsChosen() {
        // Android's own selection logic, not Robolectric's shortcut that reports every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity activity = Robolectric.setupActivity(Activity.class);
        SpinnerWithDefaultText symptoms = new SpinnerWithDefaultText(activity);
        symptoms.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.asList("Fever", "Cough")));
        // This prompt text is what the selected view shows until an item is chosen.
        symptoms.setPrompt("Symptoms");
        List<Integer> chosen = new ArrayList<>();
        symptoms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Attaching and idling lays the spinner out, so getSelectedView has a view to return.
        activity.setContentView(symptoms);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<Integer>(), chosen);
        assertNull(symptoms.getSelectedItem());
        assertEquals("Symptoms", ((TextView) symptoms.getSelectedView()).getText().toString());

        // choosing the first item, where the spinner already stands, still counts
        symptoms.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), chosen);
        assertEquals("Fever", symptoms.getSelectedItem());
        assertEquals("Fever", ((TextView) symptoms.getSelectedView()).getText().toString());

        symptoms.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Later selections are appended in order.
        assertEquals(Arrays.asList(0, 1), chosen);
    }
}
