/*
 * Searchable list entry pairing a child with the child's contact parents. As a ListItem it has id
 * 0 and no date range. Entries sort by child name, and containsString runs a case-insensitive
 * substring search over the child name and each parent's name.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

public class Contact implements Serializable, ListItem {
    public String ChildName;
    public int ChildId;
    public ContactParent[] Contacts;

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    @Override
    public type getType() {
        return type.CONTACT;
    }

    /**
     * Orders by ChildName; against a non-Contact it returns 1, placing this entry after the other.
     * A null ChildName here throws NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        if(another instanceof Contact)
        {
            Contact c = (Contact) another;
            return ChildName.compareTo(c.ChildName);
        }
        return 1;
    }

    /**
     * Returns true on the first match. Null names and null parent entries are skipped, but a null
     * search string throws.
     */
    public boolean containsString(String search) {

        if(ChildName != null) {
            if (ChildName.toLowerCase().contains(search.toLowerCase())) {
                return true;
            }
        }
        if(Contacts != null) {
            for (ContactParent cp : Contacts) {
                if(cp != null) {
                    if(cp.Name != null) {
                        if (cp.Name.toLowerCase().contains(search.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
