/*
 * Declares nothing new; id and title go straight to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemRaion extends SpinnerItemBaseClass {
    public SpinnerItemRaion(int id, String title) {
        super(id, title);
    }
}
