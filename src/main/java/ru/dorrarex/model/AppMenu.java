/*
 * Fixed set of app menu entries. Each entry carries a display label, a normal icon id, a pressed
 * icon id and a position in the menu. toString returns the label, and getMenuId turns the position
 * into an item id by adding the shared base constant.
 */
package ru.dorrarex.model;

import ru.dorrarex.R;

public enum AppMenu {
    ENTER_OR_NICKNAME("Вход", R.drawable.ic_enter, R.drawable.ic_enter_pressed, 0),
    MAIN("Главная", R.drawable.ic_home, R.drawable.ic_home_pressed, 1),
    SEARCH("Поиск объявлений", R.drawable.ic_search_small, R.drawable.ic_allnews_pressed, 2),
    NEWS("Новости", R.drawable.ic_allnews, R.drawable.ic_allnews_pressed, 3),
    FORUM("Форум", R.drawable.ic_forum, R.drawable.ic_forum_pressed, 4),
    MY_OBVL("Мои объявления", R.drawable.ic_myobyav_small, R.drawable.ic_allnews_pressed, 5),
    ADD_OBVL("Добавить объявление", R.drawable.ic_addobyav_small, R.drawable.ic_allnews_pressed, 6),
    PERSONAL_CAB("Личный кабинет", R.drawable.ic_kabinet_small, R.drawable.ic_allnews_pressed, 7),
    FAVORITES("Избранное", R.drawable.ic_favorites_small, R.drawable.ic_allnews_pressed, 8),
    FILTERS("Фильтры", R.drawable.ic_filters_small, R.drawable.ic_allnews_pressed, 9);

    private String mStringValue;
    private int mIcon;
    private int mIconPressed;
    private int mPositionInMenu;

    /**
     * Base that getMenuId adds to each entry's position. It is static and shared by every entry,
     * so changing it shifts all ids at once.
     */
    public static int mMenuItemIdConst = 1212121;

    AppMenu(String toString, int icon, int iconPressed, int positionInMenu) {
        mStringValue = toString;
        mIcon = icon;
        mIconPressed = iconPressed;
        mPositionInMenu = positionInMenu;
    }

    @Override
    public String toString() {
        return mStringValue;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getIconPressed() {
        return mIconPressed;
    }

    public int getPositionInMenu() {
        return mPositionInMenu;
    }

    public int getMenuId(){
        // Example: FORUM has position 4, giving 1212121 + 4 = 1212125. Positions 0 to 9 are all
        // distinct, so the ten ids 1212121 to 1212130 never collide.
        return mMenuItemIdConst + mPositionInMenu;
    }
}
