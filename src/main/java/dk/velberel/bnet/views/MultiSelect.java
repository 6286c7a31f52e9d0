/*
 * A control that lets the user pick several items from a string list through a multi-choice dialog
 * and shows the chosen ones as a comma-separated summary. It stays disabled until init supplies
 * the items and title and creates a matching all-false selections array. Clicking the summary text
 * or the button opens the dialog, which edits that array in place; the positive button then
 * rebuilds the summary from getSelectedIndicies.
 */
package dk.velberel.bnet.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;

public class MultiSelect extends RelativeLayout implements View.OnClickListener {
  
  private TextView selectionTV;
  private Button button;
  
  private boolean[] selections;
  private String title;
  private String[] strs;
  
  private final Context mContext;

  public MultiSelect(Context context) {
    super(context);
    
    mContext = context;
    
    inflate(context, R.layout.multi_select, this);
    initFields();
  }

  public MultiSelect(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    mContext = context;
    
    inflate(context, R.layout.multi_select, this);
    initFields();
  }
  
  private void initFields() {
    selectionTV = (TextView)findViewById(R.id.multi_select_tv);
    selectionTV.setOnClickListener(this);
    
    button = (Button)findViewById(R.id.multi_select_button);
    button.setOnClickListener(this);
    
    setEnabled(false);
  }
  
  private void openAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setMultiChoiceItems(strs, selections, new DialogInterface.OnMultiChoiceClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if(isChecked) 
                selections[which] = true;
            else
              selections[which]  = false;
          }
        })
        .setPositiveButton(mContext.getString(R.string.playdate_activity_invite_people), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            selectionMade();
          }
        });

    builder.show();
  }
  
  private void selectionMade() {
    // With items {"A", "B", "C"} and the first and third checked, indices [0, 2] give "A, C"; with
    // none checked a fixed nothing-selected text is shown.
    if(getSelectedIndicies().size() == 0)
      selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
    else { 
      StringBuilder builder = new StringBuilder();  
      
      for(Integer index : getSelectedIndicies())
        if(builder.length() > 0)
          builder.append(", ").append(strs[index]);
        else 
          builder.append(strs[index]);
    
      selectionTV.setText(builder.toString());
    }
  }

  @Override
  public void onClick(View v) {
    openAlert();
  }
  
  public void init(String[] strs, String title) {
    this.strs = strs;
    this.title = title;
    
    this.selections = new boolean[strs.length];
    // The loop only restates the false default of a new boolean array.
    for(int i = 0; i < strs.length; i++) {
      selections[i] = false;
    }
    
    setEnabled(true);
  }
  
  public void clearSelection() {
    // Only the label and enabled state are reset; the selections array keeps its values until init
    // runs again.
    selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
    setEnabled(false);
  }
  
  public void setButtonText(String txt) {
    button.setText(txt);
  }
  
  public ArrayList<Integer> getSelectedIndicies() {
    ArrayList<Integer> selected = new ArrayList<Integer>();
    
    for(int i = 0; i < selections.length; i++) 
      if(selections[i]) 
        selected.add(i);
    
    return selected;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Enabling is forwarded to both clickable children, since they, not this layout, carry the
    // click listener.
    super.setEnabled(enabled);
    
    selectionTV.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
