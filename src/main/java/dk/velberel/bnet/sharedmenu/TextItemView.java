/*
 * Displays a TextItem's string in a single text view. The row has no swipe behaviour, so the
 * container and background getters return null, isSwipeable is false and the touch callbacks do
 * nothing.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.views.IDualTouch;

public class TextItemView extends HistoryItemView implements IDualTouch {
    private final TextView textView;

    public TextItemView(View view, Context context) {
        super(view, context);
        textView = (TextView) view.findViewById(R.id.history_text_item_view_text);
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
    public void onItemClear() {

    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void init(ListItem listItem) {
         // The cast means binding any ListItem other than a TextItem throws ClassCastException.
         textView.setText(((TextItem)listItem).getText());
    }
}
