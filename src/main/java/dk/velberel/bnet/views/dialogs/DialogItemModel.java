package dk.velberel.bnet.views.dialogs;

/**
 * A row of CustomMultipleChoiceDialog: the text shown, the colour it is shown in
 * (a colour value) and the identifier the caller recognises the choice by.
 */
public class DialogItemModel {

    /**
     * The name and the identifier are null until set.
     */
    private String name;
    private String identifier;
    /**
     * Stays 0 until set, and 0 as a colour value draws the name fully transparent.
     */
    private int colorResource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }
}
