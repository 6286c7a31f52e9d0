/*
 * Groups a list of IndexCardRow entries under one category type and its translated display string.
 */
package dk.velberel.bnet.indexcard.model;

import java.util.ArrayList;

public class DynamicIndexCategoryModel {

    public String CategoryType;
    public String TranslatedCategoryString;
    public ArrayList<IndexCardRow> IndexCardRows;

}
