/*
 * A list row showing a header and optional lunch and afternoon lines from the meal_list_item
 * layout; each constructor inflates it and looks up the three text views once, and init fills
 * them.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class MealListItem extends RelativeLayout {
  
  private final TextView header, lunch, afternoon;
  private final Context mContext;
  
  public MealListItem(Context context) {
    super(context);
    inflate(context, R.layout.meal_list_item, this);
    
    mContext = context;
    
    header = (TextView)findViewById(R.id.meal_plan_item_header);
    lunch = (TextView)findViewById(R.id.meal_plan_item_lunch);
    afternoon = (TextView)findViewById(R.id.meal_plan_item_afternoon);
  }
  
  public MealListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.meal_list_item, this);
    
    mContext = context;
    
    header = (TextView)findViewById(R.id.meal_plan_item_header);
    lunch = (TextView)findViewById(R.id.meal_plan_item_lunch);
    afternoon = (TextView)findViewById(R.id.meal_plan_item_afternoon);
  }
  
  public void init(String headerItem, String lunchItem, String afternoonItem) {
    // A null header shows as empty text, while the header view itself always stays visible.
    header.setText(headerItem == null ? "" : headerItem); 
    initString(lunchItem, lunch);
    initString(afternoonItem, afternoon);
  }
  
  private void initString(String string, TextView tv) {
    // Null or empty text removes the line with GONE so it takes no space; VISIBLE is set again
    // otherwise so a row hidden by an earlier init call shows once more.
    if(string == null || string.equals(""))
      tv.setVisibility(View.GONE);
    else {
      tv.setVisibility(View.VISIBLE);
      tv.setText(string);
    }
  }
}
