/*
 * Gson fills the three fields from AnswerType, Description and ErrorMessage. With getters only,
 * the answer stays as it was read.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to a nemplads request (enrollment, resignation, notification ...).
 */
public class Answer implements Serializable {
    /**
     * Holds Yes or No. It is null when the key is missing or names neither constant.
     */
    @SerializedName("AnswerType")
    private AnswerTypes answerType;

    @SerializedName("Description")
    private String description;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    public AnswerTypes getAnswerType() {
        return answerType;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
