/*
 * Robolectric tests of Main's guards: a drawer item that needs a login raises a warning dialog
 * instead of opening a screen, and the dialog comes back after the activity is recreated; with no
 * active network, starting Main toasts an offline notice.
 */
package ru.dorrarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dorrarex.model.AppMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends StandInTestBase {

    @Test
    public void drawerItemThatNeedsALoginWarnsWhenNobodyIsLoggedIn() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(AppMenu.MY_OBVL.getMenuId(), 0);
        idleUntil("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Внимание!", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the screen is re-created (e.g. turned): the warning comes back with its title and text
        String message = shadowOf(dialog).getMessage().toString();
        // recreate destroys the activity and builds a new one; the latest dialog must then be a
        // different instance that is showing, with the same title and message.
        controller.recreate();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals("Внимание!", shadowOf(again).getTitle().toString());
        assertEquals(message, shadowOf(again).getMessage().toString());
    }

    @Test
    public void noNetworkShowsTheOfflineNotice() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(Main.class).setup();

        // The toast is checked right after setup with no wait, so Main raises it while starting.
        assertEquals("Проверьте связь с интернетом", ShadowToast.getTextOfLatestToast());
    }
}
