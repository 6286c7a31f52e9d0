/*
 * Binds the filter row of a history list to a FilterDataItem. When the item is enabled, each edit
 * that changes the text is passed to the item's filter method. The cancel icon clears the field,
 * which itself triggers a filter with empty text. When the item is disabled, both views are turned
 * off.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.views.IDualTouch;

public class FilterItem extends HistoryItemView implements IDualTouch {

    private final EditText filterView;
    private final ImageView cancel;
    private final Context mContext;
    /**
     * The last text forwarded to the filter, used to skip repeat calls with unchanged text.
     */
    private String lastString;

    public FilterItem(View itemView, Context context) {
        super(itemView, context);

        mContext = context;

        filterView = (EditText) itemView.findViewById(R.id.history_filter_text);
        cancel = (ImageView) itemView.findViewById(R.id.history_filter_image);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public void init(ListItem data) {

        final FilterDataItem fdi = (FilterDataItem) data;

        // Reset on each bind, so any non-empty text typed after binding is forwarded.
        lastString = "";

        // A null item leaves both views as they were.
        if (fdi != null) {
            if(fdi.isEnabled()) {
                filterView.setEnabled(true);
                // Makes the keyboard show a Done action.
                filterView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                cancel.setEnabled(true);


                filterView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // For example, with lastString "ab", a tap on cancel sets "", which
                        // differs, so filter("") runs once; setting "" on an already empty field
                        // forwards nothing.
                        if (!s.toString().equals(lastString)) {
                            lastString = s.toString();
                            fdi.filter(lastString);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterView.setText("");
                    }
                });
            } else {
                filterView.setEnabled(false);
                cancel.setEnabled(false);
            }
        }
    }
}
