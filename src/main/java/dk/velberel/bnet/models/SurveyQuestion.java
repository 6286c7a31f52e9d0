/*
 * One survey question: its text, kind (free text, single or multiple choice, rating), whether it
 * takes a comment, its sort position and its answer options.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyQuestion implements Serializable {

    public enum SurveyQuestionType {
        Text,
        SingleChoice,
        MultipleChoice,
        Rating
    }

    public String QuestionText;
    public SurveyQuestionType QuestionType;
    public boolean HasComment;
    public int SortOrder;
    public ArrayList<SurveyQuestionAnswer> Answers;
}
