/*
 * Three-valued answer, with Unknown as a third state beside Yes and No.
 */
package dk.velberel.bnet.indexcard.enums;

public enum YesNoUnknown {
    Yes,
    No,
    Unknown
}
