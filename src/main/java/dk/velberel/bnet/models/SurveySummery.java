/*
 * A plain holder of four strings set by the constructor. All four fields are public, so they can
 * be written directly. The first has only a getter, while the other three also have setters.
 */
package dk.velberel.bnet.models;

/**
 * A row of the survey summary: the question, the answer, and the comment with its label.
 */
public class SurveySummery {

    public String first;
    public String second;
    public String third;
    public String fourth;

    /**
     * Stores each value as given, nulls included, with no checks.
     */
    public SurveySummery(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    /**
     * Lets a summary row's answer be replaced after the row is built.
     */
    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
