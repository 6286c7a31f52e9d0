/*
 * Contract for questionnaire list entries, each of which reports the QuestionaireType row it
 * belongs to.
 */
package dk.velberel.bnet.questionaire;

public interface IQuestionaire {
    public QuestionaireType getQuestionaireType();
}
