/*
 * Names three kinds of text: Rules, Help and Contact.
 */
package dk.velberel.bnet.models.nemplads;

public enum TextTypes {
    Rules,
    Help,
    Contact,
}
