package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * One answer a parent gives to a survey question, as posted to the server.
 */
public class SurveyUserAnswerModel implements Serializable {

    /**
     * These are plain ints, so an unset id stays 0.
     */
    public int AnswerId;
    public String Comment;
    public int ForUserId;
    public int ByUserId;
}
