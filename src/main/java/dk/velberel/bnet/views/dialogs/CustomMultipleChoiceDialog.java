/*
 * Builds a dialog that shows only a title and a clickable list of DialogItemModel rows. Both
 * constructors inflate the layout and look up the list and title, so setListViewListener may be
 * called right away. The list and window content are only set up in init, which must be called
 * before the dialog is shown.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;

/**
 * Denne klasse kan oprette en custom multiple choice dialog som kun er en liste
 * Listen er en custom liste der bruger modellen DialogItemModel
 */

public class CustomMultipleChoiceDialog extends Dialog {
    private View mainView;
    private ListView listView;
    private TextView tvTitle;

    public CustomMultipleChoiceDialog(Context context) {
        super(context);

        setCancelable(true);

        initViews();
    }

    public CustomMultipleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);

        setCancelable(true);

        initViews();
    }

    /**
     * A new adapter is made on each call, so calling init again replaces the list contents.
     */
    private void initAdapter(ListView listView, ArrayList<DialogItemModel> items) {
        MultipleChoiceDialogAdapter adapter = new MultipleChoiceDialogAdapter(this.getContext(), items);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_multiple_choice, null);

        listView = mainView.findViewById(R.id.listview_select_dialog_item);
        tvTitle = mainView.findViewById(R.id.textview_dialog_title_text);
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content has been added; the no-title feature hides the platform title so only
     * the layout's own title text shows.
     */
    public void init(ArrayList<DialogItemModel> data, String title) {
        tvTitle.setText(title);
        initAdapter(listView, data);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(mainView);
    }

    public void setListViewListener (AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

}
