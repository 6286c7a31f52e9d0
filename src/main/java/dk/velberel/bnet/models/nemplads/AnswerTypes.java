/*
 * Lists the two values Answer's answerType can hold, matched by constant name.
 */
package dk.velberel.bnet.models.nemplads;

public enum AnswerTypes {
    Yes,
    No
}
