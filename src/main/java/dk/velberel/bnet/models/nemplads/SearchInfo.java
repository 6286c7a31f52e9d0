/*
 * Carries the data for a NemPlads search: a temporary-placement flag read from the JSON key
 * "HulPlads", a list of institutions, a title, a question with its answer text, and an end date.
 * Gson can fill the fields through the @SerializedName keys, and the full constructor stores each
 * argument as given.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SearchInfo implements Serializable {
    @SerializedName("HulPlads")
    private boolean temporaryPlacement;

    /**
     * Institution resolves to the class in this package, not to
     * dk.velberel.bnet.models.profile.Institution, because neither is imported.
     */
    @SerializedName("Institutions")
    private List<Institution> institutions;

    @SerializedName("Title")
    private String title;

    @SerializedName("QuestionText")
    private String questionText;

    @SerializedName("AnswerText")
    private String answerText;

    @SerializedName("EndDate")
    private Date endDate;

    public SearchInfo(boolean temporaryPlacement, List<Institution> institutions, String title, String questionText, String answerText, Date endDate) {
        this.temporaryPlacement = temporaryPlacement;
        this.institutions = institutions;
        this.title = title;
        this.questionText = questionText;
        this.answerText = answerText;
        this.endDate = endDate;
    }

    public String getAnswerText() {
        return answerText;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object.
     */
    public List<Institution> getInstitutions() {
        return institutions;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTemporaryPlacement() {
        return temporaryPlacement;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setInstitutions(List<Institution> institutions) {
        this.institutions = institutions;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setTemporaryPlacement(boolean temporaryPlacement) {
        this.temporaryPlacement = temporaryPlacement;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
