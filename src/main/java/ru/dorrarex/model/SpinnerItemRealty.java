/*
 * Adds no members; its constructor forwards id and title to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemRealty extends SpinnerItemBaseClass {
    public SpinnerItemRealty(int id, String title) {
        super(id, title);
    }
}
