/*
 * Compound view holding a yes toggle and a no toggle that behave as a pair, plus a rounded image
 * loaded from a URL. The constructors inflate yes_no_item into this view. init must then run to
 * find the toggles and the image by id and attach the listeners. getAnswer and setYes read the
 * toggle fields, so they need init to have run first.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class YesNoItem extends RelativeLayout {

    private ToggleButton noButton;
    private ToggleButton yesButton;
    private RoundedNetworkImageView picture;

    /**
     * Sets the named toggle to checked and the other toggle to the opposite value, so after any
     * change exactly one is on. For example, unchecking no checks yes. Setting the other toggle
     * fires its listener, which calls back in here, but both states are already in place, so
     * nothing changes and the recursion stops.
     */
    private void checkedChanged(int id, boolean checked) {
        switch (id){
            case R.id.activity_questionaire_no_toggle:
                yesButton.setChecked(!checked);
                noButton.setChecked(checked);
                break;
            case R.id.activity_questionaire_yes_toggle:
                noButton.setChecked(!checked);
                yesButton.setChecked(checked);
                break;
        }
    }

    /**
     * Returns true only when yes is checked. With neither toggle on it returns false, the same
     * result as an answer of no.
     */
    public boolean getAnswer() {
        if (noButton.isChecked() || yesButton.isChecked()){
            return yesButton.isChecked();
        }
        return false;
    }
    /**
     * Must run after inflation, because the ids are looked up among the children the constructors
     * attached.
     */
    public void init(String questionPicUrl) {
        noButton = (ToggleButton)findViewById(R.id.activity_questionaire_no_toggle);
        noButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(noButton.getId(), isChecked);
            }
        });
        yesButton = (ToggleButton)findViewById(R.id.activity_questionaire_yes_toggle);
        yesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(yesButton.getId(), isChecked);
            }
        });
        this.picture = (RoundedNetworkImageView)findViewById(R.id.activity_questionaire_image);
        CommonHelpers.loadNetworkImage(picture, questionPicUrl);
    }
    /**
     * Goes through checkedChanged, so setYes(false) checks no rather than leaving both toggles
     * off.
     */
    public void setYes(boolean checked){
        checkedChanged(R.id.activity_questionaire_yes_toggle, checked);
    }

    public YesNoItem(Context context) {
        super(context);
        // Inflating with this view as root adds the layout's children directly to this view, which
        // lets init find them.
        inflate(context, R.layout.yes_no_item, this);
    }

    public YesNoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.yes_no_item, this);
    }
}
