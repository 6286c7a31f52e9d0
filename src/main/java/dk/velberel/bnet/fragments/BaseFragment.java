/*
 * Base for the app's fragments that show content only once a profile is loaded. onCreateView asks
 * the subclass for its view through getRealView only when the Profile singleton's id is nonzero,
 * and records whether it did. onResume calls the subclass's normalResume only when that view was
 * built and the id is still nonzero. onAttach keeps the hosting activity and, when the host
 * implements ActivityCallbackListener, also keeps it as a callback.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.activities.ActivityCallbackListener;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends Fragment {

    /**
     * True only when getRealView built this fragment's view; onResume checks it so that
     * normalResume never runs for a fragment that showed nothing.
     */
    private boolean hasGottenRealView;

    public ActivityCallbackListener activityCallback;
    public FragmentActivity context;
    public MenuTopbar topbar;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; any other context makes attaching
        // throw ClassCastException.
        this.context = (FragmentActivity)context;
        super.onAttach(context);
        if (context instanceof ActivityCallbackListener) {
            activityCallback = (ActivityCallbackListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Profile.getInstance().id != 0) {
            hasGottenRealView = true;
            return getRealView(inflater, container, savedInstanceState);
        } else {
            // When there is no profile the fragment returns a null view, and later resumes skip
            // normalResume.
            hasGottenRealView = false;
        }
        return null;
    }

    public abstract View getRealView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    public abstract void normalResume();

    @Override
    public void onResume() {
        super.onResume();
        if (Profile.getInstance().id != 0 && hasGottenRealView) {
            normalResume();
        }
    }

    /**
     * Reads the topbar field declared in this class, which must be assigned before this is called;
     * a subclass's own private topbar field is a separate field and does not set it.
     */
    public void setupTopbar(@NotNull String title, boolean hasAccept, boolean hasCancel) {
        topbar.setTitle(title);
        topbar.setRightVisibility(hasAccept);
        topbar.setLeftVisibility(hasCancel);
    }
}
