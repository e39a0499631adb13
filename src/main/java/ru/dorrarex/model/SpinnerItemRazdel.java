/*
 * Declares nothing new; id and title pass straight to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemRazdel extends SpinnerItemBaseClass {
    public SpinnerItemRazdel(int id, String title) {
        super(id, title);
    }
}
