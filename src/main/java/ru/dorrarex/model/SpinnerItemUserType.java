/*
 * Adds no members; id and title pass straight to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemUserType extends SpinnerItemBaseClass {
    public SpinnerItemUserType(int id, String title) {
        super(id, title);
    }
}
