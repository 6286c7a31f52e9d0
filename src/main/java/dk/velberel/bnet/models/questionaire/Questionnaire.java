/*
 * Holds one questionnaire entry and exposes it as a ListItem. It sorts by Title, returns null for
 * both the from and until dates, and always reports the QUESTIONAIRE type. Attachments has only a
 * getter here, while userId can be set after construction.
 */
package dk.velberel.bnet.models.questionaire;

import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

public class Questionnaire implements ListItem, Serializable {

    public String Title;
    public String Question;
    public QuestionnaireAnswer Answer;
    public int Id;
    public String ContentHtml;
    public boolean UserComment;
    private BaseAttachment[] Attachments;
    private int userId;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if another is not a Questionnaire, and NullPointerException if
        // either Title is null.
        Questionnaire other = (Questionnaire) another;
        return this.Title.compareTo(other.Title);
    }

    @Override
    public Date getFrom() {
        // No date range applies, so callers get null from both getFrom and getUntil.
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }


    public BaseAttachment[] getAttachments() {
        return Attachments;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public type getType() {
        return type.QUESTIONAIRE;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
