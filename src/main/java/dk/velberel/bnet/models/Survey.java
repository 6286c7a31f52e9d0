/*
 * A survey's title, description and anonymity flag, whether answers come one per child or one per
 * parent, and its list of questions.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable {

    public enum SurveyAnswerGroupingType {
        OnePerChild,
        OnePerParent
    }

    public String Title;
    public String Description;
    public boolean AnswersAreAnonymous;
    public SurveyAnswerGroupingType AnswerGroupingType;
    public ArrayList<SurveyQuestion> Questions;
}
