/*
 * Adds no members; its constructor hands id and title to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemRaionForDachiLand extends SpinnerItemBaseClass {
    public SpinnerItemRaionForDachiLand(int id, String title) {
        super(id, title);
    }
}
