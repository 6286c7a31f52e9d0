/*
 * One answer option of a question, with its text and sort position.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class SurveyQuestionAnswer implements Serializable {

    public Integer Id;
    public String AnswerText;
    public int SortOrder;
}
