/*
 * Shows a child's picture next to a spinner of timeslot start times. Position 0 of the spinner
 * holds a "choose time" prompt, so position p > 0 maps to timeslots[p - 1]. init must run before
 * the getters: it looks up the child views, fills the adapter and preselects the slot whose
 * ChildId matches the child.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.profile.Child;

import java.text.SimpleDateFormat;

public class ChildTimeChooserView extends RelativeLayout {

    private final Context mContext;
    private Child child;

    private Timeslot[] timeslots;

    private RoundedNetworkImageView picture;
    private Spinner spinner;

    public ChildTimeChooserView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.child_time_chooser_view, this);
    }

    private void initVariables() {
        picture = findViewById(R.id.child_time_chooser_view_imageview);
        spinner = findViewById(R.id.child_time_chooser_view_spinner);
    }

    public Child getChild() {
        return child;
    }

    /**
     * Position 0 is the prompt and yields null. Position 3, for example, returns timeslots[2].
     */
    public Timeslot getSelectedTimeslot() {
        if (spinner.getSelectedItemPosition() == 0) {
            return null;
        } else {
            return timeslots[spinner.getSelectedItemPosition() - 1];
        }
    }

    public boolean hasSelected() {
        return spinner.getSelectedItemPosition() != 0;
    }

    public ChildTimeChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.child_time_chooser_view, this);
    }

    public void init(Child child, Timeslot[] timeslots) {
        initVariables();
        this.child = child;
        this.timeslots = timeslots;
        CommonHelpers.loadNetworkImage(picture, child.profileImageUrl);
        picture.setInitials(child.getInitials());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.child_time_chooser_item);
        spinner.setAdapter(adapter);

        // The pattern gives day-month and 24-hour time, for example "05-03 14:30", formatted in
        // the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM HH:mm");
        // Starts at 1 because the prompt occupies adapter position 0.
        int adapterPosition = 1;
        int selectedPosition = 0;
        adapter.add(getContext().getString(R.string.choose_time));
        for (Timeslot timeslot : timeslots) {
            // If several slots carry this child's id, the last one wins. If none match,
            // selectedPosition stays 0 and the prompt is shown.
            if (timeslot.ChildId == child.id)
                selectedPosition = adapterPosition;
            adapter.add(format.format(timeslot.SlotStart));
            adapterPosition++;
        }

        spinner.setSelection(selectedPosition);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }



}
