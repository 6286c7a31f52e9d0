/*
 * Four phrase kinds, stored in each IndexCardRow's PhraseType field.
 */
package dk.velberel.bnet.indexcard.enums;

public enum IndexCardPhraseType {
    FreeText,
    MultipleChoice,
    TrueOrFalse,
    TrueOrCustom,
}
