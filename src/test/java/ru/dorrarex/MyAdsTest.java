/*
 * Robolectric tests of the ad flows for a logged-in user. Before each test ivan's login, user id
 * 1, is saved and Main is started. Each test then moves through the home shortcuts into the rules
 * screen, the add or edit form, or My ads, and compares the screens with the server's data, which
 * the app's requests change. Helpers fill the form: select picks a spinner item by id,
 * chooseRealty works the realty dialog and type sets text. Others read the latest dialog and find
 * views by type. MediaScanner is registered as a content provider so that the camera path can run.
 */
package ru.dorrarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import ru.dorrarex.adapter.DorrarexSpinnerAdapter;
import ru.dorrarex.adapter.ObvlsAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorrarex.AdPageTest.findText;
import static ru.dorrarex.AdPageTest.next;
import static ru.dorrarex.AdPageTest.row;

/** A logged-in user adds an ad with photos, edits it and deletes it, each from Main. */
public class MyAdsTest extends StandInTestBase {

    /**
     * The Main of the current test; editKeepsTheSeparateEntrance replaces it with one for another
     * user.
     */
    private Main mMain;

    @Before
    public void logInAndStart() {
        // The login is saved before Main is built, and the wait below holds each test until Main
        // has loaded that user.
        storeLogin("ivan", "ivan123", 1);
        mMain = AdPageTest.startMain().get();
        idleUntil("the user", () -> AppController.getInstance().getDorrarexUser() != null);
    }

    @Test
    public void addAnAdWithAPhotoFromTheGalleryAndOneFromTheCamera() throws Exception {
        AddEditAds form = openEmptyForm();
        // select works by item id, not position; bsa_id 2 in the saved ad comes from this choice.
        select(form, R.id.razdelSpinner, 2);
        // This dialog choice ends up as nedv_type_id 5 in the saved ad, and choosing it shows the
        // realty types row.
        chooseRealty(form, "Квартиры", "2-комнатная");
        assertEquals(View.VISIBLE, form.findViewById(R.id.realtyTypesWrap).getVisibility());
        select(form, R.id.raionsSpinner, 3);
        type(form, R.id.streetOrAdr, "ул. Мира, 5");
        type(form, R.id.floor, "4/5");
        type(form, R.id.square, "44");
        type(form, R.id.adsPriceInt, "2900000");
        type(form, R.id.userAdsContacts, "+7 900 000-00-00");

        // Gallery: the picker answers with a content Uri.
        form.findViewById(R.id.userPhotoThroughFilesystem).performClick();
        // The intent taken here is the request that receiveResult answers below, and taking it
        // removes it from the for-result queue.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media.test/images/1");
        // Registering the bytes makes opening the picked Uri return the PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Camera: it writes the photo to the file the app named.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaScanner is registered under MediaStore's authority, so calls made to that authority
        // reach its call method.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.userPhotoThroughCamera).performClick();
        Intent shoot = shadowOf(form).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT names the file the app expects; writing PNG bytes there stands for what the
        // camera would do, so the result carries no data.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), png());
        shadowOf(form).receiveResult(shoot, Activity.RESULT_OK, null);
        // One photo from each source makes two in the grid.
        assertEquals(2, ((GridView) form.findViewById(R.id.adsImagesGrid)).getAdapter().getCount());

        // the camera and gallery intents stay queued as started: drop them, so the wait is for My ads
        while (shadowOf(form).getNextStartedActivity() != null) {
        }
        // The empty loop above drains the started-activity queue through its condition alone, one
        // intent per pass.
        form.findViewById(R.id.addAdsBtn).performClick();
        idleUntil("My ads", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(5, AppController.getInstance().getDorrarexUser().getAdsNumUser());
        // Index 10 is the entry after the 10 ads the data starts with, as
        // theRulesAndTheFormRefuseWhatIsMissing shows, so it is the ad just sent.
        JSONObject ad = server.data.getJSONArray("ads").getJSONObject(10);
        assertEquals(1, ad.getInt("user_id"));
        assertEquals(2, ad.getInt("bsa_id"));
        assertEquals(5, ad.getInt("nedv_type_id"));
        assertEquals(3, ad.getInt("district_id"));
        assertEquals("4/5", ad.getString("floor"));
        assertEquals("44", ad.getString("square"));
        assertEquals(2, ad.getJSONArray("photos").length());

        // The new ad's id comes from the server's data so its row can be found in My ads.
        int newId = ad.getInt("id");
        MyAds myAds = next(form, MyAds.class);
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        // The list fills asynchronously; row gives null until a holder for that id is bound.
        idleUntil("the new ad's row", () -> row(list, newId) != null);
        assertEquals("Мои объявления (5)", myAds.getSupportActionBar().getTitle().toString());
        ObvlsAdapter.EventViewHolder newRow = row(list, newId);
        // The price typed as 2900000 is shown grouped in threes, with the currency.
        assertEquals("2 900 000 руб.", ((TextView) newRow.itemView.findViewById(R.id.cost)).getText().toString());
        assertEquals(View.VISIBLE, newRow.itemView.findViewById(R.id.listImage).getVisibility());
        // The row's image is the URL the server gives for the ad's first uploaded photo.
        assertEquals(server.imageUrl(ad.getJSONArray("photos").getString(0)), newRow.mObvlItem.getImage());
    }

    @Test
    public void theRulesAndTheFormRefuseWhatIsMissing() throws Exception {
        mMain.findViewById(R.id.addObvlIcon).performClick();
        AdsAddRules rules = next(mMain, AdsAddRules.class);
        // iAgree is not checked, so the rules refuse to go on and start nothing.
        rules.findViewById(R.id.goToAddAdsBtn).performClick();
        assertEquals("Вы должны согласиться с условиями размещения объявления", latestDialogMessage());
        assertNull(shadowOf(rules).peekNextStartedActivity());

        AddEditAds form = openEmptyForm();
        // Each click checks for the next missing field and shows its message; latestDialogMessage
        // dismisses each dialog so the next check reads a new one.
        form.findViewById(R.id.addAdsBtn).performClick();
        assertEquals("Укажите «Недвижимость»", latestDialogMessage());
        chooseRealty(form, "Квартиры", "1-комнатная");
        // Realty type item 1 requires a project declaration; going back to item 0 drops that need.
        select(form, R.id.realtyTypesSpinner, 1);
        form.findViewById(R.id.addAdsBtn).performClick();
        assertEquals("Укажите Проектную декларацию", latestDialogMessage());
        select(form, R.id.realtyTypesSpinner, 0);
        form.findViewById(R.id.addAdsBtn).performClick();
        assertEquals("Укажите Цену", latestDialogMessage());
        // A price typed into the adsPrice text field also passes the price check.
        type(form, R.id.adsPrice, "договорная");
        form.findViewById(R.id.addAdsBtn).performClick();
        assertEquals("Укажите Номер телефона", latestDialogMessage());
        assertEquals(View.VISIBLE, form.findViewById(R.id.addAdsBtn).getVisibility());
        // Every click was refused, so the server still holds its 10 ads.
        assertEquals(10, server.data.getJSONArray("ads").length());
    }

    // Removing all of an ad's photos, then saving, works.
    @Test
    public void editAnAdRemovingAllItsPhotos() throws Exception {
        MyAds myAds = openMyAds();
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        row(list, 1).itemView.findViewById(R.id.editAdsBtn).performClick();
        AddEditAds form = next(myAds, AddEditAds.class);
        // contentWrap becomes visible only once the ad has loaded into the form.
        idleUntil("the ad in the form", () -> form.findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2-комнатная", text(form, R.id.objavlTypes));
        assertEquals("3500000", text(form, R.id.adsPriceInt));
        assertEquals("ул. Ленина, 12", text(form, R.id.streetOrAdr));
        assertEquals("3/9", text(form, R.id.floor));
        assertEquals("54", text(form, R.id.square));
        // The district spinner's selected item id is 1, the ad's district.
        assertEquals(1, ((Spinner) form.findViewById(R.id.raionsSpinner)).getSelectedItemId());

        GridView photos = (GridView) form.findViewById(R.id.remoteImagesGrid);
        assertEquals(2, photos.getAdapter().getCount());
        // Each pass deletes the first remaining photo; the idle lets the grid rebuild its children
        // before getChildAt(0) is read again.
        while (photos.getAdapter().getCount() > 0) {
            photos.getChildAt(0).findViewById(R.id.delete_pm_image).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        type(form, R.id.adsPriceInt, "3600000");
        form.findViewById(R.id.addAdsBtn).performClick();
        idleUntil("the update", () -> "Объявление обновлено успешно".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 is the entry that was edited as ad 1.
        JSONObject ad = server.data.getJSONArray("ads").getJSONObject(0);
        assertEquals("3600000", ad.getString("ad_price_int"));
        // With every photo removed the ad has none, and the fields that were not touched keep
        // their values.
        assertEquals(0, ad.getJSONArray("photos").length());
        assertEquals("3/9", ad.getString("floor"));
        assertEquals(1, ad.getInt("district_id"));

        // Reopening My ads loads the list again, so the new price comes from the server.
        RecyclerView again = (RecyclerView) openMyAds().findViewById(R.id.obvlsRecyclerView);
        assertEquals("3 600 000 руб.", ((TextView) row(again, 1).itemView.findViewById(R.id.cost)).getText().toString());
    }

    // The form shows the office's «Отдельный вход» and saving keeps it.
    @Test
    public void editKeepsTheSeparateEntrance() throws Exception {
        // Switches to domstroy, user id 2, and starts a new Main for that login.
        storeLogin("domstroy", "dom456", 2);
        mMain = AdPageTest.startMain().get();
        // The wait is for user 2 because the Main from the per-test setup loaded user 1.
        idleUntil("domstroy", () -> AppController.getInstance().getDorrarexUser().getUserId() == 2);
        mMain.findViewById(R.id.myObvlIcon).performClick();
        MyAds myAds = next(mMain, MyAds.class);
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        idleUntil("ad 5", () -> row(list, 5) != null);
        row(list, 5).itemView.findViewById(R.id.editAdsBtn).performClick();
        AddEditAds form = next(myAds, AddEditAds.class);
        idleUntil("the ad in the form", () -> form.findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The checkbox reflects the ad's stored separate entrance.
        assertTrue(((CheckBox) form.findViewById(R.id.separateEntrance)).isChecked());

        type(form, R.id.adsPriceInt, "99000");
        form.findViewById(R.id.addAdsBtn).performClick();
        idleUntil("the update", () -> "Объявление обновлено успешно".equals(ShadowToast.getTextOfLatestToast()));
        // Index 4 is the entry that was edited as ad 5.
        JSONObject ad = server.data.getJSONArray("ads").getJSONObject(4);
        assertEquals("99000", ad.getString("ad_price_int"));
        // toString accepts the flag whether it is stored as the number 1 or the string "1".
        assertEquals("1", ad.get("ad_separate_entrance").toString());
    }

    @Test
    public void deleteAnAd() throws Exception {
        MyAds myAds = openMyAds();
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        row(list, 2).itemView.findViewById(R.id.deleteAdsBtn).performClick();
        // Idling lets the confirmation dialog appear before its positive button is pressed.
        shadowOf(getMainLooper()).idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the deletion", () -> "Объявление удалено".equals(ShadowToast.getTextOfLatestToast()));
        // ivan's 4 ads, less the deleted one, leave 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(row(list, 2));
        JSONArray ads = server.data.getJSONArray("ads");
        // No entry with id 2 remains in the server's data.
        for (int i = 0; i < ads.length(); i++) {
            assertFalse(ads.getJSONObject(i).getInt("id") == 2);
        }
    }

    // With the server out of reach the ad's form ends its spinner and says so; saving can be tried again.
    @Test
    public void theFormSaysWhenTheServerCannotBeReached() throws Exception {
        MyAds myAds = openMyAds();
        // Set before the edit click, so loading ad 1 into the form fails.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        row((RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView), 1).itemView.findViewById(R.id.editAdsBtn).performClick();
        AddEditAds edit = next(myAds, AddEditAds.class);
        // The spinner ends even though the load failed.
        idleUntil("the load to end", () -> edit.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Не удалось загрузить объявление. Попробуйте еще раз.", ShadowToast.getTextOfLatestToast());

        // The server property still points at the unreachable endpoint, so this form's first save
        // fails too.
        AddEditAds form = openEmptyForm();
        chooseRealty(form, "Квартиры", "2-комнатная");
        type(form, R.id.adsPriceInt, "2900000");
        type(form, R.id.userAdsContacts, "+7 900 000-00-00");
        form.findViewById(R.id.addAdsBtn).performClick();
        // The save button coming back shows that the failed send has ended.
        idleUntil("the save button", () -> form.findViewById(R.id.addAdsBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.sendingIndicator).getVisibility());
        assertEquals("Не удалось отправить объявление. Попробуйте еще раз.", ShadowToast.getTextOfLatestToast());
        // Restoring the server's URL lets a second click on the same form succeed.
        System.setProperty("dorrarex.server", server.url());
        form.findViewById(R.id.addAdsBtn).performClick();
        idleUntil("My ads", () -> shadowOf(form).peekNextStartedActivity() != null);
        // The retry adds one ad to the 10.
        assertEquals(11, server.data.getJSONArray("ads").length());
    }

    // The row of an ad being deleted is reused before the answer; that ad goes, the one now shown stays.
    @Test
    public void deleteRemovesItsAdWhenTheRowIsReusedMeanwhile() throws Exception {
        JSONArray ads = server.data.getJSONArray("ads");
        // Twelve copies of the first entry, with ids 100 to 111 and update_time 0, give the list
        // enough rows to recycle; each copy is parsed from the JSON text, so it is a separate
        // object.
        for (int i = 0; i < 12; i++) {
            ads.put(new JSONObject(ads.getJSONObject(0).toString()).put("id", 100 + i).put("update_time", 0));
        }
        MyAds myAds = openMyAds();
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        // The holder is kept to see what it shows after the scroll.
        ObvlsAdapter.EventViewHolder holder = row(list, 2);
        holder.itemView.findViewById(R.id.deleteAdsBtn).performClick();
        shadowOf(getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Scrolling far before the delete answers makes the list rebind this holder to another ad.
        list.scrollBy(0, 100000);
        // The holder now shows another ad, whose id is kept to check that its row survives the
        // delete.
        int shown = holder.mObvlItem.getId();
        assertTrue(shown != 2);
        idleUntil("the deletion", () -> "Объявление удалено".equals(ShadowToast.getTextOfLatestToast()));
        // ivan's 4 ads plus the 12 copies make 16, and deleting ad 2 leaves 15.
        assertEquals(15, list.getAdapter().getItemCount());
        assertNull(row(list, 2));
        assertTrue(row(list, shown) != null);
    }

    // My ads whose request fails end the spinner and say so.
    @Test
    public void aFailedLoadEndsTheSpinnerWithAMessage() {
        // Set before My ads opens, so its first request fails.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        mMain.findViewById(R.id.myObvlIcon).performClick();
        MyAds myAds = next(mMain, MyAds.class);
        idleUntil("the message", () -> "Произошла ошибка, попробуйте ещё раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, myAds.findViewById(R.id.progressBar).getVisibility());
    }

    private MyAds openMyAds() {
        mMain.findViewById(R.id.myObvlIcon).performClick();
        MyAds myAds = next(mMain, MyAds.class);
        RecyclerView list = (RecyclerView) myAds.findViewById(R.id.obvlsRecyclerView);
        // Ad 1's row appearing shows that the list has loaded.
        idleUntil("my ads", () -> row(list, 1) != null);
        return myAds;
    }

    private AddEditAds openEmptyForm() {
        mMain.findViewById(R.id.addObvlIcon).performClick();
        AdsAddRules rules = next(mMain, AdsAddRules.class);
        // iAgree is checked first, because without it the go button refuses, as the rules test
        // shows.
        rules.findViewById(R.id.iAgree).performClick();
        rules.findViewById(R.id.goToAddAdsBtn).performClick();
        AddEditAds form = next(rules, AddEditAds.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return form;
    }

    // The realty dialog: a tap on the group opens its children, a tap on a child chooses it.
    private static void chooseRealty(AddEditAds form, String group, String child) {
        // Opens the realty dialog; idling lets it show before its list is searched.
        form.findViewById(R.id.chooseObjavlTypesBtn).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ExpandableListView is found by type in the dialog's view tree.
        ExpandableListView realty = find(dialog.getWindow().getDecorView(), ExpandableListView.class);
        // The group tap expands it; the child tap then chooses the child and closes the dialog.
        tapRow(realty, group);
        tapRow(realty, child);
        assertFalse(dialog.isShowing());
        assertEquals(child, text(form, R.id.objavlTypes));
    }

    private static void tapRow(ExpandableListView list, String title) {
        // Idling first lets the list lay out any rows that a previous tap added.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), title) != null) {
                // Child indexes count from the first visible row, so the position adds it back:
                // with row 3 first visible, child 2 is position 5.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no visible row shows the title.
        fail(title + " is not in the list");
    }

    private static void select(Activity activity, int spinnerId, int itemId) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // getPositionById turns the item id into an adapter position; the assertion confirms the
        // spinner ended on that id.
        spinner.setSelection(((DorrarexSpinnerAdapter) spinner.getAdapter()).getPositionById(itemId));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(itemId, spinner.getSelectedItemId());
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String latestDialogMessage() {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is trimmed so surrounding whitespace does not affect comparisons.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
        // Dismissing means the next call's isShowing check fails if no new dialog appeared,
        // instead of passing on this one.
        dialog.dismiss();
        return message;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself, then each child in order; the first match wins, and
        // null means none was found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new 64 by 48 RGB image encoded as PNG, so each caller gets valid image bytes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The device's media scanner: for an app targeting SDK 23 the platform hands the camera's file Uri to it
     * when the camera is started. It gives the file back as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // method and extras are ignored: every call answers with a file Uri for the path
            // passed as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // onCreate reports success so the provider can be set up; the remaining methods do
            // nothing and return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
