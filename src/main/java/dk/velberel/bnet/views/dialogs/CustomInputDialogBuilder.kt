/*
 * Builds an AlertDialog with a message, one text field and a progress bar, all inflated from
 * dialog_custom_input. The content-taking constructors set the title and inflate the view at once.
 * The context-only constructor skips both, so editText and progressBar stay uninitialized and must
 * not be touched.
 */
package dk.velberel.bnet.views.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import dk.velberel.bnet.R

class CustomInputDialogBuilder : AlertDialog.Builder {

    /**
     * Assigned only in initViews.
     */
    private lateinit var editText: EditText
    /**
     * Public getter with a private setter, so callers can show or hide it but not replace it.
     */
    lateinit var progressBar: ProgressBar
        private set

    constructor(context: Context?) : super(context)

    constructor(
        context: Context?,
        themeResId: Int,
        title : String,
        content : String,
        editTextHint : String
    ) : super(context, themeResId) {
        initContent(title)
        initViews(editTextHint, content)
    }

    constructor(
        context: Context?,
        title : String,
        content : String,
        editTextHint : String
    ) : super(context) {
        initContent(title)
        initViews(editTextHint, content)
    }

    private fun initContent(title: String) {
        setTitle(title);
    }

    private fun initViews(editTextHint: String, content: String) {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent because setView later attaches it to the dialog's window.
        val dialogView: View = inflater.inflate(R.layout.dialog_custom_input, null)
        val contentView: TextView = dialogView.findViewById(R.id.input_dialog_content)
        progressBar = dialogView.findViewById(R.id.input_dialog_progressbar)
        editText = dialogView.findViewById(R.id.input_dialog_edit_text)

        contentView.setText(content)
        editText.hint = editTextHint
        setView(dialogView)
    }

    /**
     * Read on each access, so it returns the current text rather than a snapshot.
     */
    val inputValue: String get() {
        return editText.text.toString()
    }

    fun setInputText(text : String?){
        editText.setText(text)
    }

    /**
     * Takes android.text.InputType flags, for example InputType.TYPE_CLASS_NUMBER.
     */
    fun setInputType(inputType : Int){
        editText.inputType = inputType
    }
}
