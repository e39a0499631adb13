/*
 * Declares nothing new; it forwards id and title to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemCommercial extends SpinnerItemBaseClass {
    public SpinnerItemCommercial(int id, String title) {
        super(id, title);
    }
}
