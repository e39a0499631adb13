/*
 * Adds no members; id and title pass straight to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemAgency extends SpinnerItemBaseClass {
    public SpinnerItemAgency(int id, String title) {
        super(id, title);
    }
}
