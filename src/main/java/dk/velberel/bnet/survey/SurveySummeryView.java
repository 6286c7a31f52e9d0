/*
 * Row holder for one survey summary that shows up to four text fields. Each field whose value is
 * null or empty is set to GONE, so it takes no space in the row.
 */
package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.utils.ViewUtils;

public class SurveySummeryView extends RecyclerView.ViewHolder {

    private final TextView firstString;
    private final TextView secondString;
    private final TextView thirdString;
    private final TextView fourthString;

    public SurveySummeryView(View itemView) {
        super(itemView);
        this.firstString = (TextView) itemView.findViewById(R.id.txtFirst);
        this.secondString = (TextView) itemView.findViewById(R.id.txtSecond);
        this.thirdString = (TextView) itemView.findViewById(R.id.txtThird);
        this.fourthString = (TextView) itemView.findViewById(R.id.txtFourth);
    }

    /**
     * Every field gets its visibility set both ways, because a recycled holder would otherwise
     * keep the last item's state.
     */
    public void init(SurveySummery item) {
        if(!ViewUtils.isNullOrEmpty(item.getFirst())){
            firstString.setText(item.getFirst());
            firstString.setVisibility(View.VISIBLE);
        }
        else {
            firstString.setVisibility(View.GONE);
        }
        if(!ViewUtils.isNullOrEmpty(item.getSecond())) {
            secondString.setText(item.getSecond());
            secondString.setVisibility(View.VISIBLE);
        }
        else {
            secondString.setVisibility(View.GONE);
        }

        // The third text shows only when the fourth is also present; for example, third "A" with
        // an empty fourth hides both.
        if(!ViewUtils.isNullOrEmpty(item.getThird()) && !ViewUtils.isNullOrEmpty(item.getFourth())) {
            thirdString.setText(item.getThird());
            thirdString.setVisibility(View.VISIBLE);
        }
        else{
            thirdString.setVisibility(View.GONE);
        }

        if(!ViewUtils.isNullOrEmpty(item.getFourth())) {
            fourthString.setText(item.getFourth());
            fourthString.setVisibility(View.VISIBLE);
        }
        else {
            fourthString.setVisibility(View.GONE);
        }
    }
}
