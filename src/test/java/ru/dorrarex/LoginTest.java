/*
 * Robolectric tests of signing in and out: each opens Login from Main's navigation drawer, fills
 * the form, clicks the button and then checks the "dom72_user_data" preferences, toasts, dialogs
 * and the intents the activities start. logIn chains openLogin and submit, then builds the Main
 * that the Login started, so tests begin from a loaded user. Server answers arrive asynchronously,
 * so every check that depends on one first waits with the inherited idleUntil.
 */
package ru.dorrarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.dorrarex.model.AppMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer → "Вход" → login and password → "Войти"; a wrong password; logging out. */
public class LoginTest extends StandInTestBase {

    @Test
    public void loginShowsTheUsernameInTheDrawerAndTheUsersCountsOnTheHome() throws Exception {
        Main main = logIn();

        // Once logged in, the drawer item at ENTER_OR_NICKNAME's position carries the username;
        // the logout test checks that it goes back to "Вход".
        assertEquals("ivan", menu(main).getItem(AppMenu.ENTER_OR_NICKNAME.getPositionInMenu()).getTitle().toString());
        // The badges appear only after the user's counts load, so both must be visible before
        // their texts are compared.
        idleUntil("the user's badges", () -> main.findViewById(R.id.myAdsNum).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.filtersNum).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(owned("ads")), text(main, R.id.myAdsNumText));
        assertEquals(String.valueOf(owned("filters")), text(main, R.id.filtersNumText));

        // the drawer items that need a login now open their screens
        Class<?>[] screens = {MyAds.class, AdsAddRules.class, PCab.class, Filters.class};
        AppMenu[] items = {AppMenu.MY_OBVL, AppMenu.ADD_OBVL, AppMenu.PERSONAL_CAB, AppMenu.FILTERS};
        for (int i = 0; i < items.length; i++) {
            menu(main).performIdentifierAction(items[i].getMenuId(), 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own item started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndKeepsTheUserOut() {
        Login login = openLogin(Robolectric.buildActivity(Main.class).setup().get());
        submit(login, "ivan", "wrong");
        idleUntil("the error dialog", () -> login.getSupportFragmentManager().findFragmentByTag("Ошибка при входе") != null);

        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Ошибка при входе");
        assertEquals("Неверный пароль. Попробуйте еще раз.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.getDialog().isShowing());
        // 0 is the default here, so this passes only when no user id was saved.
        assertEquals(0, prefs().getInt("user_data_user_id", 0));
        // Nothing was started, so the user stays on the Login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSavedUserAndShowsTheFormAgain() throws Exception {
        Main main = logIn();
        // Waiting for the saved-avatar flag lets the Login opened next find the avatar, which the
        // drawable check below relies on.
        idleUntil("the avatar stored", () -> prefs().getBoolean("ngr_user_avatar_saved_on_disk", false));
        Login login = openLogin(main);

        assertEquals("Добро пожаловать, ivan!", text(login, R.id.userName));
        assertNotNull(((ImageView) login.findViewById(R.id.userAvatar)).getDrawable());
        assertEquals(View.GONE, login.findViewById(R.id.login).getVisibility());

        login.findViewById(R.id.btnLogout).performClick();
        assertEquals(0, prefs().getInt("user_data_user_id", 0));
        // With "x" as the default, this passes only if the username key is still stored and holds
        // an empty string, not if it was removed.
        assertEquals("", prefs().getString("user_data_username", "x"));
        for (int id : new int[] {R.id.login, R.id.password, R.id.btnLogin}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, login.findViewById(R.id.btnLogout).getVisibility());
        Login again = Robolectric.buildActivity(Login.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Вход", menu(again).getItem(AppMenu.ENTER_OR_NICKNAME.getPositionInMenu()).getTitle().toString());

        // the form shown by the logout logs in again
        submit(login, "ivan", "ivan123");
        // The submit above goes to the first Login, whose form the logout restored; the saved id
        // turning 1 shows that the second login went through.
        idleUntil("logged in again", () -> prefs().getInt("user_data_user_id", 0) == 1);
    }

    @Test
    public void leavingTheScreenBeforeAFailedLoginAnswersKeepsTheAppRunning() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        menu(main).performIdentifierAction(AppMenu.ENTER_OR_NICKNAME.getMenuId(), 0);
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup();
        // From here the login request goes to an endpoint that refuses connections, so the attempt
        // can only fail.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        submit(controller.get(), "ivan", "ivan123");
        // Login is torn down right after the click, before the failure can be delivered.
        controller.pause().stop().destroy();

        long end = System.currentTimeMillis() + 2000;
        // The condition depends only on the clock, so idleUntil returns once 2000 ms have passed,
        // giving the refused request time to answer the destroyed screen.
        idleUntil("the refused connection answered", () -> System.currentTimeMillis() > end);
        assertEquals(0, prefs().getInt("user_data_user_id", 0));
    }

    /** From the start, logs ivan in through the form and returns the Main that the login opens, with the user loaded. */
    private Main logIn() {
        Login login = openLogin(Robolectric.buildActivity(Main.class).setup().get());
        submit(login, "ivan", "ivan123");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it below.
        idleUntil("Main started", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("Вход осуществлен", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("user_data_user_id", 0));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        // Building Main from the intent that the Login sent is how the test follows the screen
        // change.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        idleUntil("the user's profile", () -> AppController.getInstance().getDorrarexUser() != null
                && main.findViewById(R.id.adsTotalNum).getVisibility() == View.VISIBLE);
        return main;
    }

    private static Login openLogin(Activity from) {
        menu(from).performIdentifierAction(AppMenu.ENTER_OR_NICKNAME.getMenuId(), 0);
        return Robolectric.buildActivity(Login.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void submit(Login login, String username, String password) {
        ((TextView) login.findViewById(R.id.login)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static Menu menu(Activity activity) {
        // Main and Login both hold a NavigationView with this id, so one lookup serves either.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);
    }

    /** ivan's rows in a list of the stand-in's state. */
    private int owned(String list) throws Exception {
        // getJSONArray throws if the list is missing and getInt throws for a row without user_id;
        // the throws clause lets either fail the test.
        JSONArray rows = server.data.getJSONArray(list);
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            // Only rows of user id 1, the id the login saves, count: user_id values 1, 2 and 1
            // give 2.
            count += rows.getJSONObject(i).getInt("user_id") == 1 ? 1 : 0;
        }
        return count;
    }
}
