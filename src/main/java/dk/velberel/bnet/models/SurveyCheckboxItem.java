package dk.velberel.bnet.models;

/**
 * A choice shown as a checkbox row on a single or multiple choice survey question.
 */
public class SurveyCheckboxItem {

    public int id;
    public String name;
    public boolean checked;

    public SurveyCheckboxItem(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    /**
     * This changes only this row; other rows of the question keep their state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
