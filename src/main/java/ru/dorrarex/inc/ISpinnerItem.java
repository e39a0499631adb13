package ru.dorrarex.inc;

/**
 * One option of a spinner or list: the server's id and the title shown to the user.
 */
public interface ISpinnerItem {
    int getId();

    String getTitle();
}
