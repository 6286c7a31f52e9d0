/*
 * A LinearLayout that inflates undo_layout into itself and finds its text and button. setText
 * changes the message, and init attaches the undo click handler.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class UndoView extends LinearLayout {
    private TextView         undoText;
    private LinearLayout undoButton;

    public UndoView(Context context) {
        super(context);
        inflate(context, R.layout.undo_layout, this);
        setup();
    }

    public UndoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.undo_layout, this);
        setup();
    }

    public void init(View.OnClickListener undoListener) {
        undoButton.setOnClickListener(undoListener);
    }

    public void setText(String string) {
        undoText.setText(string);
    }

    /**
     * Must run after inflation, because both constructors rely on it before init or setText can
     * use the children.
     */
    public void setup() {
        undoText = (TextView) findViewById(R.id.undo_layout_undo_text);
        undoButton = (LinearLayout) findViewById(R.id.undo_layout_undo_button);
    }
}
