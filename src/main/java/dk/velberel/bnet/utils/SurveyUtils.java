/*
 * Reports whether any answer's AnswerId, converted to a string, equals stringId.
 */
package dk.velberel.bnet.utils;

import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public class SurveyUtils {
    public static boolean containsStringId(ArrayList<SurveyUserAnswerModel> arrayList, String stringId) {
        for (SurveyUserAnswerModel item : arrayList) {
            // The equals branch does the matching, so AnswerId 7 matches "7", while a null
            // stringId matches nothing.
            if (String.valueOf(item.AnswerId) == stringId || (stringId != null && stringId.equals(String.valueOf(item.AnswerId)))) {
                return true;
            }
        }
        return false;
    }
}
