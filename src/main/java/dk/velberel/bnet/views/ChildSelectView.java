/*
 * Shows either a child or a profile as one row with a network picture, initials, a name and a
 * switch, and reports the switch state to the caller. The constructors only inflate the layout;
 * the child views are looked up in init. So init must run before getSwitchState, setEnabled or
 * setSelected touch the switch. Whichever init overload ran decides which of child or profile is
 * set; the other field stays null.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

/**
 * this view is for selecting children
 */

public class ChildSelectView extends RelativeLayout {

    private Child child;
    private Profile profile;

    private RoundedNetworkImageView picture;
    private TextView name;
    private Switch childSwitch;

    public ChildSelectView(Context context) {
        super(context);
        inflate(context, R.layout.child_select, this);
    }

    private void initVariables() {
        picture = findViewById(R.id.child_switch_imageview);
        name = findViewById(R.id.child_switch_name);
        childSwitch = findViewById(R.id.child_switch_switch);
    }

    public Child getChild() {
        return child;
    }

    public Profile getProfile() {
        return profile;
    }

    public boolean getSwitchState() {
        return childSwitch.isChecked();
    }

    public ChildSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.child_select, this);
    }

    /**
     * Disables the row when the profile singleton lists exactly one child. For example, a child
     * list of size 1 gives disabled true, so the switch cannot be toggled when there is nothing
     * else to choose.
     */
    public void init(Child child, boolean selected) {
        init(child, selected, (Profile.getInstance().getChildList().size() == 1));
    }

    public void init(Child child, boolean selected, boolean disabled) {
        initVariables();
        this.child = child;
        CommonHelpers.loadNetworkImage(picture, child.profileImageUrl);
        picture.setInitials(child.getInitials());
        name.setText(child.getDisplayName());
        childSwitch.setChecked(selected);
        // Disabling both turns the row off and greys the name. A later setEnabled(true) re-enables
        // the switch but leaves the text colour grey.
        if (disabled) {
            setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }

    public void init(Profile profile, boolean selected, boolean disabled) {
        initVariables();
        this.profile = profile;
        CommonHelpers.loadNetworkImage(picture, profile.profileImageUrl);
        picture.setInitials(profile.getInitials());
        name.setText(profile.getDisplayName());
        childSwitch.setChecked(selected);
        if (disabled) {
            setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Keeps the switch enabled state in step with the row. childSwitch is null until an init
     * overload has run.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        childSwitch.setEnabled(enabled);
    }

    /**
     * Selection is redirected to the switch's checked state. super is not called, so the view's
     * own selected state never changes.
     */
    @Override
    public void setSelected(boolean selected) {
        childSwitch.setChecked(selected);
    }
}
