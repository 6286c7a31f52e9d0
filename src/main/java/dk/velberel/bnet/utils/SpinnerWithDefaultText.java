/*
 * Wraps the caller's adapter in DefaultTextAdapter, whose closed-spinner view shows the prompt
 * while hasSelection is false. It also keeps the caller's selection listener to itself, so the
 * spinner's own reports reach that listener only after hasSelection is set. setSelection sets that
 * flag, refreshes the closed view and makes up for a report the spinner won't repeat;
 * reportedPosition, kept by the inner listener, tells it when that is needed. Dropdown rows come
 * from the wrapped adapter in every state.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that shows its prompt as its text until an item is chosen, by the user or with
 * {@link #setSelection(int)}. Until then it has no selected item and reports no selection.
 */
public class SpinnerWithDefaultText extends AppCompatSpinner {

    /**
     * False until the first setSelection, and never set back to false.
     */
    private boolean hasSelection;
    // the position the spinner last reported, while the prompt shows too
    private int reportedPosition = INVALID_POSITION;
    /**
     * 0 means no layout was given, which getView checks.
     */
    private int layout;
    private OnItemSelectedListener listener;
    private DefaultTextAdapter defaultTextAdapter;

    public SpinnerWithDefaultText(Context context) {
        super(context);
        init();
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The spinner's own listener slot is taken here for good; the overridden
        // setOnItemSelectedListener only stores the caller's listener, so every report passes
        // through this one.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded even before a choice, because the spinner reports a position once it
                // has items while the prompt still shows; that report is kept from the caller.
                reportedPosition = position;
                if (hasSelection && listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing-selected is passed on even before a choice.
                reportedPosition = INVALID_POSITION;
                if (listener != null) {
                    listener.onNothingSelected(parent);
                }
            }
        });
    }

    /**
     * @param layout the layout of the text shown while nothing is chosen; its text view is the
     *               root or has the id android.R.id.text1. Without it the first item's view shows the text.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Each new adapter gets a new wrapper; the caller's adapter must not be null, since the
        // wrapper registers an observer on it.
        defaultTextAdapter = new DefaultTextAdapter(adapter);
        super.setAdapter(defaultTextAdapter);
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        super.setPrompt(prompt);
        if (defaultTextAdapter != null) {
            // The closed view shows the prompt text, so it is rebuilt when the prompt changes;
            // before an adapter is set there is nothing to refresh.
            defaultTextAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Example: after setAdapter the spinner has reported position 0 without passing it on.
        // setSelection(0) then brings no new report, so the listener is called by hand below.
        // setSelection(2) does bring a report, which the inner listener passes on because
        // hasSelection is now true.
        boolean firstChoice = !hasSelection;
        // the spinner reports only a change from the position it reported last
        boolean reportedAlready = position == reportedPosition;
        hasSelection = true;
        super.setSelection(position);
        if (firstChoice && defaultTextAdapter != null) {
            // Redraws the closed spinner from the wrapped adapter instead of the prompt.
            defaultTextAdapter.notifyDataSetChanged();
            if (reportedAlready && listener != null) {
                listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public Object getSelectedItem() {
        // Before the first choice the spinner still holds a position underneath, so its item is
        // hidden to match the prompt.
        return hasSelection ? super.getSelectedItem() : null;
    }

    private class DefaultTextAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        DefaultTextAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            // Changes to the wrapped adapter are forwarded, so the spinner sees them through the
            // wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (hasSelection) {
                return adapter.getView(position, convertView, parent);
            }
            // While the prompt shows, a new view is built on each call and convertView is not
            // reused; with no layout, the wrapped adapter's view for this position is used and its
            // text replaced.
            View view = layout != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)
                    : adapter.getView(position, null, parent);
            TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
            // A view with no TextView root and no text1 child is returned without the prompt.
            if (text != null) {
                text.setText(getPrompt());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown lists the real items even while the closed spinner shows the prompt.
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
