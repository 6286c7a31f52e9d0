/*
 * Row kinds for the questionnaire list. Their ordinals serve as RecyclerView view types.
 */
package dk.velberel.bnet.questionaire;

public enum QuestionaireType {
    HEADER,
    ITEM;
}
