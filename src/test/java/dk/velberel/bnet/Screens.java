package dk.velberel.bnet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

/** Test-side: hosts a fragment in a bare activity and reads what a screen shows. */
public final class Screens {
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow means the fragment's view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The items a history list (HistoryAdapter) shows. */
    public static java.util.List<dk.velberel.bnet.models.ListItem> items(androidx.recyclerview.widget.RecyclerView list) {
        // Throws ClassCastException when the list's adapter is not a HistoryAdapter.
        dk.velberel.bnet.sharedmenu.HistoryAdapter adapter = (dk.velberel.bnet.sharedmenu.HistoryAdapter) list.getAdapter();
        java.util.List<dk.velberel.bnet.models.ListItem> items = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    /** All texts shown under the view, joined by newlines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** In a generic form, taps the picker field, the option in the picker it opens, then the picker's OK. */
    public static void pick(AppCompatActivity activity, String field, String option) {
        org.junit.Assert.assertTrue(Views.click(activity.getWindow().getDecorView(), field));
        AppSession.settle();
        // This is null, and the next line throws, when the click opened no picker under that tag.
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker");
        org.junit.Assert.assertTrue(Views.click(picker.getView(), option));
        picker.getView().findViewById(R.id.txtCancel).performClick();   // the dialog's OK
        AppSession.settle();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Unlike AppSession.texts, empty TextViews are included, each as an empty line.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
