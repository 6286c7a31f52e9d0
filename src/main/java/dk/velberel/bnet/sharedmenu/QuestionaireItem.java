/*
 * Shows a questionnaire in the history list: the child's picture or initials, the title, and the
 * question rendered from HTML. The row takes no part in swiping, so isSwipeable is false and both
 * background getters return null.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.views.IDualTouch;

public class QuestionaireItem extends HistoryItemView implements IDualTouch {
    private final RelativeLayout main;
    private final RoundedNetworkImageView picture;
    private final TextView cause;
    private final TextView time;
    private final Context mContext;
    private Questionnaire questionnaire;

    public QuestionaireItem(View view, Context context){
        super(view, context);
        mContext = context;
        picture = (RoundedNetworkImageView) view.findViewById(R.id.history_sickness_picture);
        cause = (TextView) view.findViewById(R.id.history_sickness_cause);
        time = (TextView) view.findViewById(R.id.history_sickness_time);
        main = (RelativeLayout) view.findViewById(R.id.history_illness_main);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    /**
     * Both backgrounds are null because the row can never be swiped.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void init(ListItem listItem) {
        questionnaire = (Questionnaire) listItem;
        // The questionnaire's user id must match a child in the profile; that child is looked up
        // once and used for both the initials and the image.
        Child child = Profile.getInstance().getChildById(questionnaire.getUserId());
        picture.setInitials(child.getInitials());
        CommonHelpers.loadNetworkImage(picture, child.profileImageUrl);

       cause.setText(questionnaire.Title);
        // The question is shown in the view held in the time field and parsed as HTML so markup
        // renders as styled text; a null question hides that view.
        if(questionnaire.Question!=null){
            time.setText(Html.fromHtml(questionnaire.Question));
            time.setVisibility(View.VISIBLE);
        } else time.setVisibility(View.GONE);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemClear() {

    }
}
