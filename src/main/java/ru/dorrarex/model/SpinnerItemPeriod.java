/*
 * Adds no members; its constructor forwards id and title to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemPeriod extends SpinnerItemBaseClass {
    public SpinnerItemPeriod(int id, String title) {
        super(id, title);
    }
}
