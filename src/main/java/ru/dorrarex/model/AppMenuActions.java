/*
 * Turns a chosen AppMenu entry into navigation. addMenuClick starts the activity that belongs to
 * the entry. For entries that need an account, it first asks the login check, and when that check
 * fails it shows a warning through alertNeedRegisterWarning instead of starting anything. Both
 * methods are static, keep no state and act only on the activity passed in.
 */
package ru.dorrarex.model;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import ru.dorrarex.AdsAddRules;
import ru.dorrarex.Filters;
import ru.dorrarex.ForumList;
import ru.dorrarex.Login;
import ru.dorrarex.MyAds;
import ru.dorrarex.MyFavoriteAds;
import ru.dorrarex.NewsRubric;
import ru.dorrarex.PCab;
import ru.dorrarex.SearchForm;
import ru.dorrarex.inc.Utils;

public class AppMenuActions {

    static final String LOG_TAG = AppMenuActions.class.getSimpleName();

    /**
     * A null item throws NullPointerException at the switch. MAIN has no case, so selecting it
     * starts nothing from this method.
     */
    public static void addMenuClick(AppCompatActivity activity, AppMenu item) {
        Intent intent;

        // MY_OBVL, ADD_OBVL, PERSONAL_CAB and FILTERS go through the login check. SEARCH,
        // FAVORITES, ENTER_OR_NICKNAME, NEWS and FORUM start their screen unconditionally.
        switch (item) {
            case SEARCH:
                //Поиск объявлений
                intent = new Intent(activity, SearchForm.class);
                activity.startActivity(intent);
                break;
            case MY_OBVL:
                //Мои объявления(если пользователь зарегистрирован)
                if (Utils.DorrarexUserUtils.checkIfUserIsLogged(activity)) {
                    intent = new Intent(activity, MyAds.class);
                    activity.startActivity(intent);
                }else
                {
                    alertNeedRegisterWarning(activity);
                }
                break;
            case ADD_OBVL:
                //добавить объявление(если пользователь зарегистрирован)
                if (Utils.DorrarexUserUtils.checkIfUserIsLogged(activity)) {
                    intent = new Intent(activity, AdsAddRules.class);
                    activity.startActivity(intent);
                }else
                {
                    alertNeedRegisterWarning(activity);
                }
                break;
            case PERSONAL_CAB:
                //Лчиный кабинет
                if (Utils.DorrarexUserUtils.checkIfUserIsLogged(activity)) {
                    intent = new Intent(activity, PCab.class);
                    activity.startActivity(intent);
                }else
                {
                    alertNeedRegisterWarning(activity);
                }
                break;
            case FAVORITES:
                //Избранное
                intent = new Intent(activity, MyFavoriteAds.class);
                activity.startActivity(intent);
                break;
            case FILTERS:
                //Фильтры(если пользователь зарегистрирован)
                if (Utils.DorrarexUserUtils.checkIfUserIsLogged(activity)) {
                    intent = new Intent(activity, Filters.class);
                    activity.startActivity(intent);
                }else
                {
                    alertNeedRegisterWarning(activity);
                }
                break;
            case ENTER_OR_NICKNAME:
                //Вход
                intent = new Intent(activity, Login.class);
                activity.startActivity(intent);
                break;

            case NEWS:
                //Новости
                intent = new Intent(activity, NewsRubric.class);
                // The fixed value 400 travels as an int extra under the rubric_id key, and the
                // started screen can only find it under that same key.
                intent.putExtra("rubric_id", 400);
                activity.startActivity(intent);
                break;
            case FORUM:
                //Форум(170)
                intent = new Intent(activity, ForumList.class);
                // Same pattern: the fixed value 170 is passed as an int extra under the forum_id
                // key.
                intent.putExtra("forum_id", 170);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Builds the error dialog, sets its title field and appends the register-or-log-in warning
     * text to its message. It then shows the dialog through the activity's support fragment
     * manager, using the title string as the fragment tag. getSupportFragmentManager is why the
     * parameter must be an AppCompatActivity rather than a plain activity.
     */
    public static void alertNeedRegisterWarning(AppCompatActivity activity) {
        Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(activity);
        errorFragment.mDialogTitle = "Внимание!";
        errorFragment.mErrorMessage.append("Пожалуйста, зарегистрируйтесь или войдите, чтобы использовать эту возможность приложения\n");
        errorFragment.show(activity.getSupportFragmentManager(), "Внимание!");
    }

}
