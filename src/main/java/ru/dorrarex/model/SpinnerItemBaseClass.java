package ru.dorrarex.model;

import ru.dorrarex.inc.ISpinnerItem;

/**
 * Id and title of one option from the server's option lists. The SpinnerItem* classes add only
 * their type.
 */
public class SpinnerItemBaseClass implements ISpinnerItem {

    private int mId;
    private String mTitle;

    public SpinnerItemBaseClass(int id, String title) {
        mId = id;
        mTitle = title;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
