/*
 * Adapts a list of DialogItemModel entries to single-line list rows, reusing the platform's
 * simple_list_item_1 layout and then overriding each row's text and text colour from its item.
 */
package dk.velberel.bnet.views.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the choices of CustomMultipleChoiceDialog, each name in its own colour.
 */
public class MultipleChoiceDialogAdapter extends ArrayAdapter<DialogItemModel> {

    public MultipleChoiceDialogAdapter(Context context, ArrayList<DialogItemModel> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the row, so the cast to TextView relies on
        // simple_list_item_1 having a TextView as its root.
        TextView row = (TextView) super.getView(position, convertView, parent);
        DialogItemModel item = getItem(position);
        row.setText(item.getName());
        row.setTextColor(item.getColorResource());
        return row;
    }
}
