/*
 * Plain data holder for an answer: a yes/no Answer flag, a ChildId and text.
 */
package dk.velberel.bnet.models.questionaire;

public class PutQuestionaireAnswer
{
    public boolean Answer;
    public int ChildId;
    public String text;


}
