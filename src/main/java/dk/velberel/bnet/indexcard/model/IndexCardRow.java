/*
 * One index-card entry: a phrase, an optional sub-phrase, its PhraseType and type identifier, the
 * selected answer as a string, and a list of answer options.
 */
package dk.velberel.bnet.indexcard.model;

import dk.velberel.bnet.indexcard.enums.IndexCardPhraseType;

import java.util.ArrayList;

public class IndexCardRow {

    public String IndexCardPhrase;
    public String IndexCardSubPhrase;
    public IndexCardPhraseType PhraseType;
    public String TypeIdentifier;
    public String SelectedAnswer;
    public ArrayList<String> AnswerOptions;

}
