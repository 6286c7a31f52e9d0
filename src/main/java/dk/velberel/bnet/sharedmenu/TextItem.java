/*
 * A list item that carries only a string; it reports the TEXT type and fills the rest of ListItem
 * with fixed neutral values.
 */
package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;

import java.util.Date;

public class TextItem implements ListItem {
    private String text;

    public TextItem(String text) {
        setText(text);
    }

    @Override
    public type getType() {
        return type.TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Always 0, so it ranks equal to every other item.
     */
    @Override
    public int compareTo(Object object) {
        return 0;
    }

    /**
     * Null, as are both dates: the item has no time span.
     */
    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    /**
     * Every instance reports id 0.
     */
    @Override
    public int getId() {
        return 0;
    }
}
