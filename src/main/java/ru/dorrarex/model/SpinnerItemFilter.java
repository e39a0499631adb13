/*
 * Adds a JSONObject of parameters on top of the id and title kept by SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

import org.json.JSONObject;

public class SpinnerItemFilter extends SpinnerItemBaseClass {

    /**
     * Holds whatever the constructor received, possibly null. getParams returns this same object,
     * so edits made through it change the item.
     */
    JSONObject mParams = null;

    public SpinnerItemFilter(int id, String title, JSONObject params) {
        super(id, title);
        mParams = params;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public void setParams(JSONObject params) {
        mParams = params;
    }
}
