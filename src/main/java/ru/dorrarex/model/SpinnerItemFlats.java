/*
 * Adds no members; id and title go straight to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemFlats extends SpinnerItemBaseClass {
    public SpinnerItemFlats(int id, String title) {
        super(id, title);
    }
}
