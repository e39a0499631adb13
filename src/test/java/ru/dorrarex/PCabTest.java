/*
 * Checks the personal cabinet: a logged-in user opens it from Main's drawer, edits phone, user
 * type, agency and photo, saves, and the test reads what the server stored and what a reopened
 * cabinet shows. startMain waits until Main has loaded the profile and the agency list into
 * AppController, which PCab needs to stay open; openPCab then follows the drawer's intent and
 * waits for the form. save clicks the button and waits for the success toast. Other tests cover a
 * failed save, one answered after the screen is gone, and a cabinet opened before any profile
 * exists.
 */
package ru.dorrarex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import ru.dorrarex.model.AppMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal cabinet, opened from the drawer by a logged-in user, saved and shown again. */
public class PCabTest extends StandInTestBase {

    @Test
    public void theSavedPhoneAgencyAndPhotoAreShownAfterANewStart() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        PCab pcab = openPCab(startMain());
        ((EditText) pcab.findViewById(R.id.userPhone)).setText("+7 900 555-00-11");
        // Type 2 is the agency type and agency 3 is chosen, which the server must store as
        // user_type 2 and user_agency_id 3.
        chooseAgency(pcab, 3);
        // The filesystem photo button starts a GET_CONTENT request; the red PNG's URI is returned
        // as its OK result and the thumbnail appears.
        pcab.findViewById(R.id.userPhotoThroughFilesystem).performClick();
        Intent pick = shadowOf(pcab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(pcab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPng())));
        assertEquals(View.VISIBLE, pcab.findViewById(R.id.photoImageViewThumb).getVisibility());
        save(pcab);

        // userById returns the server's stored record for user 1 after the save.
        JSONObject stored = server.userById(1);
        assertEquals("+7 900 555-00-11", stored.getString("user_phone"));
        assertEquals(2, stored.getInt("user_type"));
        assertEquals(3, stored.getInt("user_agency_id"));
        String photoUrl = server.imageUrl(stored.getString("photo"));
        try (InputStream in = new URL(photoUrl).openStream()) {
            // The stored photo's pixel at 8,8 is compared with pure red under a mask keeping the
            // top three bits of each channel, which tolerates small colour changes from
            // re-encoding.
            assertEquals(new Color(255, 0, 0).getRGB() & 0xe0e0e0, ImageIO.read(in).getRGB(8, 8) & 0xe0e0e0);
        }

        // a new start: the profile the app held is gone, Main loads it again from the server
        AppController.getInstance().setDorrarexUser(null);
        // With the held profile cleared, the reopened form can only show what Main fetched back
        // from the server.
        PCab again = openPCab(startMain());
        assertEquals("+7 900 555-00-11", text(again, R.id.userPhone));
        // Spinner item ids are the type and agency ids, so ids 2 and 3 are the saved choices, with
        // the agency row visible for the agency type.
        assertEquals(2, ((Spinner) again.findViewById(R.id.userType)).getSelectedItemId());
        assertEquals(View.VISIBLE, again.findViewById(R.id.userAgencyWrap).getVisibility());
        assertEquals(3, ((Spinner) again.findViewById(R.id.userAgency)).getSelectedItemId());
        NetworkImageView photo = (NetworkImageView) again.findViewById(R.id.photoImageViewThumbNetwork);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The network thumbnail is given the same URL the server reports for the stored photo.
        assertEquals(photoUrl, ReflectionHelpers.getField(photo, "mUrl"));
    }

    @Test
    public void theAgencyShownIsTheSavedOne() throws Exception {
        // domstroy is an agency user of agency 2; it moves to agency 3 and opens the cabinet again
        storeLogin("domstroy", "dom456", 2);
        PCab pcab = openPCab(startMain());
        // The cabinet first shows user 2's agency, 2.
        assertEquals(2, ((Spinner) pcab.findViewById(R.id.userAgency)).getSelectedItemId());
        chooseAgency(pcab, 3);
        save(pcab);
        assertEquals(3, server.userById(2).getInt("user_agency_id"));

        // Reopened from the cabinet's own drawer, without a new start of Main.
        PCab again = openPCab(pcab);
        assertEquals(3, ((Spinner) again.findViewById(R.id.userAgency)).getSelectedItemId());
    }

    @Test
    public void aSaveThatGetsNoAnswerSaysSo() {
        storeLogin("ivan", "ivan123", 1);
        PCab pcab = openPCab(startMain());
        // Port 1 on the local machine gives no answer, so the save fails.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        pcab.findViewById(R.id.saveOptionsBtn).performClick();
        // The button reappears when the request ends, and the failure is told by a toast.
        idleUntil("the button back", () -> pcab.findViewById(R.id.saveOptionsBtn).getVisibility() == View.VISIBLE);
        assertEquals("Произошла ошибка, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveAnsweredAfterTheScreenWasLeftIsKept() {
        storeLogin("ivan", "ivan123", 1);
        startMain();
        // Built directly rather than through the drawer; Main has already loaded the profile and
        // options.
        ActivityController<PCab> controller = Robolectric.buildActivity(PCab.class).setup();
        idleUntil("the form laid out", () -> controller.get().findViewById(R.id.userPhone) != null);
        ((EditText) controller.get().findViewById(R.id.userPhone)).setText("+7 900 555-00-22");
        controller.get().findViewById(R.id.saveOptionsBtn).performClick();
        // The activity is destroyed while the save is still on its way.
        controller.pause().stop().destroy();

        idleUntil("the save answered", () -> "Настройки сохранены".equals(ShadowToast.getTextOfLatestToast()));
        // The late answer still updates the profile AppController holds.
        assertEquals("+7 900 555-00-22", AppController.getInstance().getDorrarexUser().getUserPhone());
    }

    @Test
    public void theCabinetOpenedBeforeTheProfileCameClosesWithAMessage() {
        storeLogin("ivan", "ivan123", 1);
        // No Main ran, so no profile is loaded; the cabinet finishes during setup and shows the
        // error toast.
        PCab pcab = Robolectric.buildActivity(PCab.class).setup().get();
        assertTrue(pcab.isFinishing());
        assertEquals("Произошла ошибка, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
    }

    private static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The profile and the agency options arrive asynchronously; the wait ends only when both
        // are there.
        idleUntil("the profile and the options", () -> AppController.getInstance().getDorrarexUser() != null
                && !AppController.getInstance().getSpinnerItemAgenciesAsInterface().isEmpty());
        return main;
    }

    /** Taps "Личный кабинет" in the drawer and opens the screen it starts. */
    private static PCab openPCab(Activity from) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(AppMenu.PERSONAL_CAB.getMenuId(), 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The drawer entry must start PCab itself.
        assertEquals(PCab.class.getName(), intent.getComponent().getClassName());
        PCab pcab = Robolectric.buildActivity(PCab.class, intent).setup().get();
        idleUntil("the form laid out", () -> pcab.findViewById(R.id.userType) != null);
        return pcab;
    }

    /** Sets the user type to the agency one (2) and picks the agency. */
    private static void chooseAgency(PCab pcab, int agencyId) {
        Spinner type = (Spinner) pcab.findViewById(R.id.userType);
        Spinner agency = (Spinner) pcab.findViewById(R.id.userAgency);
        // Choosing the agency type shows the agency row asynchronously; the agency is selected
        // only once it is visible.
        type.setSelection(position(type, 2));
        idleUntil("the agency choice shown", () -> pcab.findViewById(R.id.userAgencyWrap).getVisibility() == View.VISIBLE);
        agency.setSelection(position(agency, agencyId));
    }

    private static int position(Spinner spinner, long id) {
        // Spinner items are found by item id, not by position; an id not offered fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        throw new AssertionError("no item " + id);
    }

    private static void save(PCab pcab) {
        pcab.findViewById(R.id.saveOptionsBtn).performClick();
        // The success toast marks the server's answer; the button must be back afterwards.
        idleUntil("the save answered", () -> "Настройки сохранены".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, pcab.findViewById(R.id.saveOptionsBtn).getVisibility());
    }

    /** A red PNG in the app's files, as a gallery would hand it over. */
    private static File redPng() throws Exception {
        // Every pixel of a 64 by 48 RGB image is pure red; it is written as PNG under a fixed name
        // in the files directory, so each call overwrites the last.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0xff0000);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
