/*
 * Declares nothing new; id and title go to SpinnerItemBaseClass unchanged.
 */
package ru.dorrarex.model;

public class SpinnerItemRealtyType extends SpinnerItemBaseClass {
    public SpinnerItemRealtyType(int id, String title) {
        super(id, title);
    }
}
