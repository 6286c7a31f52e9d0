/*
 * A child list screen reused as a picker: it shows a given subset of children, puts a
 * caller-chosen title in the top bar, and hands the tapped child to a callback. newInstance stores
 * the callback and title and passes the children to the parent list before the fragment is shown.
 * onViewCreated then applies the title.
 */
package dk.velberel.bnet.reuseable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChildPickerListFragment extends ChildListFragment{

    private OnChildPicked onPicked;
    private String title;

    private void init(OnChildPicked onPicked, String title, List<Child> childrentToPick ){
        this.onPicked = onPicked;
        this.title = title;
        super.setChildrenToBePicked(childrentToPick);
    }

    public static ChildPickerListFragment newInstance(OnChildPicked onPicked, String title, List<Child> childsToPick ){
        ChildPickerListFragment f = new ChildPickerListFragment();
        f.init(onPicked, title, childsToPick);
        return f;
    }

    @Override
    public Child getChildIfOnlyOne() {
        return super.getChildIfOnlyOne();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onUserItemClick(UserObjectModel userObjectModel) {
        // The tapped row's id is resolved against the Profile singleton rather than the passed-in
        // list, and the result goes to the callback as returned.
        Child chosen = Profile.getInstance().getChildById(userObjectModel.getUserObjectId());
        onPicked.onChildPicked(chosen);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupTopbar(this.title, false, false);
    }

    @Override
    public void normalResume() {}

    @Override
    public void setupTopbar(@NotNull String title, boolean acceptButton, boolean cancelButton) {
        // Only the title is set; both button flags are ignored.
        mTopBar.setTitle(title);
    }

    public interface OnChildPicked{
        void onChildPicked(Child child);
    }
}
