/*
 * Serializable record of one saved answer: an int Answer, its Id, a Comment and the LastModified
 * time.
 */
package dk.velberel.bnet.models.questionaire;

import java.io.Serializable;
import java.util.Date;

public class QuestionnaireAnswer implements Serializable {
    public int UserObjectId;
    public int Answer;
    public Date LastModified;
    public int Id;
    public String Comment;

}
