/*
 * Builds an AlertDialog titled with the given title, whose body is a text view inflated from a
 * layout and filled with the given content. The one-argument constructor sets neither, leaving a
 * plain builder.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomMessageDialog extends AlertDialog.Builder {
    private TextView tvContent;

    private void initContent(String title) {
        setTitle(title);
    }

    private void initViews(String defText) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_message, null);
        tvContent = v.findViewById(R.id.input_dialog_content);

        tvContent.setText(defText);

        // setView on the builder makes the inflated layout the body of any dialog later built from
        // it.
        setView(v);
    }

    public CustomMessageDialog(Context context) {
        super(context);
    }

    public CustomMessageDialog(Context context, String title, String content) {
        super(context);

        initContent(title);
        initViews(content);
    }
}
