/*
 * Pairs a rubric name with its int id. Both are set by the constructor and can be replaced later
 * through setters that do no validation.
 */
package ru.dorrarex.model;

public class RubricItem {

    private String mRubricName;
    private int mRubricId;

    public RubricItem(String rubricName, int rubricId) {
        mRubricName = rubricName;
        mRubricId = rubricId;
    }

    public String getRubricName() {
        return mRubricName;
    }

    public void setRubricName(String rubricName) {
        mRubricName = rubricName;
    }

    public int getRubricId() {
        return mRubricId;
    }

    public void setRubricId(int rubricId) {
        mRubricId = rubricId;
    }
}
