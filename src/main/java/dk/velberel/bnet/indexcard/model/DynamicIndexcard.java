/*
 * One child's index card: the child's name and id, plus a list of categories.
 */
package dk.velberel.bnet.indexcard.model;

import java.util.ArrayList;

public class DynamicIndexcard {

     public String ChildName;
     public int ChildId;
     public ArrayList<DynamicIndexCategoryModel> Categories;

}
