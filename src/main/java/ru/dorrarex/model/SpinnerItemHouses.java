/*
 * Declares nothing new; it passes id and title to SpinnerItemBaseClass.
 */
package ru.dorrarex.model;

public class SpinnerItemHouses extends SpinnerItemBaseClass {
    public SpinnerItemHouses(int id, String title) {
        super(id, title);
    }
}
