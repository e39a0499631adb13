/*
 * Drives the real screens under Robolectric: tests start Main, open the search form and results,
 * and reach ad pages by tapping rows, then check the favourites, notes and photo viewer. Work runs
 * by idling the main looper, and idleUntil polls for asynchronous answers. The helpers startMain,
 * openAd, row and next are shared by the tests and chain one screen into the next through the
 * intents each activity starts. State that outlives a screen is checked through shared preferences
 * and server.data, for example a saved note under the key "1:4".
 */
package ru.dorrarex;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.dorrarex.adapter.ObvlsAdapter;
import ru.dorrarex.inc.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An ad's page with its photos and viewer, favourites and notes, each reached from Main. */
public class AdPageTest extends StandInTestBase {

    /**
     * Checks ad 3's fields as the page shows them, the photo pager's automatic advance and its
     * end, and that a tap on a photo opens the full-screen viewer on the same photo.
     */
    @Test
    public void pageShowsTheStandInsAdAndAPhotoTapOpensTheViewerThere() {
        ObvlItemActivity page = openAd(startMain().get(), 3);

        assertEquals("Продам: 3-комнатная, новостройка", page.getSupportActionBar().getTitle().toString());
        // These strings must match the data the test server gives for ad 3. A change there breaks
        // these assertions.
        assertEquals("6 200 000 руб.", text(page, R.id.ads_price));
        assertEquals("Ленинский, ЖК «Айвазовский», ул. Газовиков, 38", text(page, R.id.ads_adr));
        assertEquals("Площадь: 82.5\nЭтаж: 12/17", text(page, R.id.ads_info));
        assertTrue(text(page, R.id.ads_date_and_num).startsWith("Номер: 3"));
        // Price per square metre: 6 200 000 / 82.5 = 75 151.5…, shown rounded as 75 152.
        assertEquals("75 152 руб./м2", text(page, R.id.meterPrice));
        assertEquals(View.VISIBLE, page.findViewById(R.id.novostroyIcon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.discount).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.note_label).getVisibility());

        // The photos advance by themselves every 4 s and stop at the last one.
        ViewPager pager = (ViewPager) page.findViewById(R.id.adsPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1 / 3", text(page, R.id.photosNumText));
        // 4100 ms is just past one 4 s tick, so exactly one advance has happened.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals("2 / 3", text(page, R.id.photosNumText));
        // Twelve more seconds cover three ticks but only one more page exists, so the pager must
        // stay on index 2 and not wrap around.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 3", text(page, R.id.photosNumText));

        // Moving the pager by hand updates the counter at once, without idling.
        pager.setCurrentItem(1);
        assertEquals("2 / 3", text(page, R.id.photosNumText));
        // The photo is opened by a dispatched touch pair, not by performClick on the pager.
        tap(pager);
        ObvlPhotoPager viewer = next(page, ObvlPhotoPager.class);
        ViewPager viewerPager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, viewerPager.getAdapter().getCount());
        // The viewer must start on the photo that was current, index 1, and still allow moving to
        // the other photos.
        assertEquals(1, viewerPager.getCurrentItem());
        viewerPager.setCurrentItem(2);
        assertEquals(2, viewerPager.getCurrentItem());
    }

    /**
     * Stars ad 4 from its page, checks Main's badge and the favourites list, unstars it from the
     * list row, and checks that both return to empty.
     */
    @Test
    public void favouriteRoundTripThroughTheFavouritesListAndTheHomeBadge() {
        ActivityController<Main> mainController = startMain();
        Main main = mainController.get();
        main.findViewById(R.id.favorAdsIcon).performClick();
        MyFavoriteAds empty = next(main, MyFavoriteAds.class);
        // Proves the list starts empty, so the count checked later comes only from this test.
        idleUntil("the empty favourites", () -> empty.findViewById(R.id.no_obvl).getVisibility() == View.VISIBLE);

        ObvlItemActivity page = openAd(main, 4);
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only when the menu item exists and was handled.
        assertTrue(menu.performIdentifierAction(R.id.action_favor, 0));
        assertTrue(menu.findItem(R.id.action_favor).isChecked());

        // The badge is checked only after Main goes through pause and resume, since that is when
        // the test expects the count to refresh.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.favorAdsNum).getVisibility());
        assertEquals("1", text(main, R.id.favorAdsNumText));

        main.findViewById(R.id.favorAdsIcon).performClick();
        MyFavoriteAds favourites = next(main, MyFavoriteAds.class);
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.obvlsRecyclerView);
        idleUntil("the favourites", () -> row(list, 4) != null);
        // The title's number counts the stored favourites, one at this point.
        assertEquals("Избранное (1)", favourites.getSupportActionBar().getTitle().toString());
        // The row's star draws the stored state; a tap takes the ad out again.
        View rowStar = row(list, 4).itemView.findViewById(R.id.favorAdsBtn);
        assertTrue(rowStar.isSelected());
        rowStar.performClick();
        // The click must clear the selected state at once, before any looper idling.
        assertTrue(!rowStar.isSelected());

        mainController.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.favorAdsNum).getVisibility());
        main.findViewById(R.id.favorAdsIcon).performClick();
        MyFavoriteAds emptyAgain = next(main, MyFavoriteAds.class);
        idleUntil("the emptied favourites", () -> emptyAgain.findViewById(R.id.no_obvl).getVisibility() == View.VISIBLE);
    }

    // The page of an ad starred in the results gets its data before its menu is built.
    @Test
    public void aFavouriteAdsPageOpensWithItsMenuItemChecked() {
        Main main = startMain().get();
        main.findViewById(R.id.searchIcon).performClick();
        SearchForm form = next(main, SearchForm.class);
        form.findViewById(R.id.searchObjavlBtn).performClick();
        SearchAds results = next(form, SearchAds.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.obvlsRecyclerView);
        idleUntil("the search results", () -> row(list, 4) != null);
        // The star is clicked in the results row before the ad is opened. The page must then read
        // the stored state for its menu.
        row(list, 4).itemView.findViewById(R.id.favorAdsBtn).performClick();
        row(list, 4).itemView.performClick();
        ObvlItemActivity page = next(results, ObvlItemActivity.class);
        idleUntil("the ad", () -> page.findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);

        MenuItem favour = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favor);
        assertTrue(favour.isChecked());
        // Besides being checked, the item must show the remove-from-favourites title.
        assertEquals("Убрать из избранного", favour.getTitle().toString());
    }

    /**
     * Saves a note for ad 4 as a logged-in user, checks it on the page and on the server, then
     * opens the ad again to see it loaded back.
     */
    @Test
    public void noteRoundTrip() {
        // The third argument, 1, is the user id that becomes the "1" of the notes key "1:4"
        // checked below.
        storeLogin("ivan", "ivan123", 1);
        Main main = startMain().get();
        ObvlItemActivity page = openAd(main, 4);
        // Ad 4 carries a video: the player stand-in shows its id.
        assertEquals(View.VISIBLE, page.findViewById(R.id.youtubePlayerFragment).getVisibility());
        // findText searches the player's view tree for a TextView showing exactly this video id.
        assertNotNull(findText(page.findViewById(R.id.youtubePlayerFragment), "M7lc1UVf-VE"));

        assertTrue(((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.note, 0));
        shadowOf(getMainLooper()).idle();
        // The dialog is taken from Robolectric's record of the last shown dialog, after idling
        // lets it be shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.obvl_note)).setText("Спросить про баню");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Спросить про баню", text(page, R.id.ads_note_text));
        // The page text updates at once, but the server copy is written asynchronously, so it is
        // polled.
        idleUntil("the saved note", () -> "Спросить про баню".equals(server.data.optJSONObject("notes").optString("1:4")));

        ObvlItemActivity again = openAd(main, 4);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ads_note_text).getVisibility());
        assertEquals("Спросить про баню", text(again, R.id.ads_note_text));
    }

    // Screens closed before their answer arrives leave it be.
    @Test
    public void screensClosedBeforeTheirAnswerIgnoreIt() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        // A stored favourite makes the favourites screen load ad 4 too, so it also has an answer
        // in flight.
        Utils.Misc.updateSharedPrefValue(RuntimeEnvironment.getApplication(), "favor_ads_ids", "4");
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), ObvlItemActivity.class).putExtra("obvl_id", 4);
        Robolectric.buildActivity(ObvlItemActivity.class, ad).create().start().stop().destroy();
        Robolectric.buildActivity(MyFavoriteAds.class).create().start().stop().destroy();
        Robolectric.buildActivity(MyAds.class).create().start().stop().destroy();
        // 40 rounds of 25 ms looper time plus 25 ms of real sleep give background answers about a
        // second to arrive and be delivered.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    // Favourites shown again from the back stack hold each ad once.
    @Test
    public void favouritesBackFromTheBackStackHoldEachAdOnce() {
        Utils.Misc.updateSharedPrefValue(RuntimeEnvironment.getApplication(), "favor_ads_ids", "4");
        MyFavoriteAds favourites = Robolectric.buildActivity(MyFavoriteAds.class).setup().get();
        idleUntil("the favourites", () -> ((RecyclerView) favourites.findViewById(R.id.obvlsRecyclerView)).getAdapter() != null);
        // Swapping in an empty fragment on the back stack and popping it makes the favourites list
        // fragment build its view again.
        favourites.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
        favourites.getSupportFragmentManager().popBackStack();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.obvlsRecyclerView);
        idleUntil("the favourites again", () -> list.getAdapter() != null);
        // One stored id must still give exactly one row, not a second copy added on the return.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // The note dialog is made again with its activity and still saves for its ad.
    @Test
    public void noteDialogSurvivesTheActivityMadeAgain() {
        storeLogin("ivan", "ivan123", 1);
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), ObvlItemActivity.class).putExtra("obvl_id", 4);
        ActivityController<ObvlItemActivity> controller = Robolectric.buildActivity(ObvlItemActivity.class, ad).setup();
        idleUntil("the ad", () -> controller.get().findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);
        assertTrue(((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.note, 0));
        shadowOf(getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, so the dialog shown afterwards belongs to
        // the new instance.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.obvl_note)).setText("Позвонить вечером");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the saved note", () -> "Позвонить вечером".equals(server.data.optJSONObject("notes").optString("1:4")));
    }

    /**
     * setup runs create, start and resume. The wait on adsTotalNum ends once the home screen has
     * received its data. The controller is returned so tests can pause and resume Main.
     */
    static ActivityController<Main> startMain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        idleUntil("the home screen", () -> main.findViewById(R.id.adsTotalNum).getVisibility() == View.VISIBLE);
        return controller;
    }

    // Main → "Поиск объявлений" → "Показать" with the form as it opens (all ads) → the ad's row.
    private static ObvlItemActivity openAd(Main main, int adsId) {
        main.findViewById(R.id.searchIcon).performClick();
        SearchForm form = next(main, SearchForm.class);
        form.findViewById(R.id.searchObjavlBtn).performClick();
        SearchAds results = next(form, SearchAds.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.obvlsRecyclerView);
        idleUntil("the search results", () -> row(list, adsId) != null);
        row(list, adsId).itemView.performClick();
        ObvlItemActivity page = next(results, ObvlItemActivity.class);
        idleUntil("the ad", () -> page.findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Returns null when there is no adapter or no row has this ad id, so callers wrap it in
     * idleUntil to poll until the list is filled.
     */
    static ObvlsAdapter.EventViewHolder row(RecyclerView list, int adsId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Only the rows on screen have views: scroll each one in.
            list.scrollToPosition(i);
            // Idling lets the RecyclerView lay out after the scroll. Without it the holder at
            // position i may not exist yet.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            ObvlsAdapter.EventViewHolder holder = (ObvlsAdapter.EventViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.mObvlItem.getId() == adsId) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Takes the next intent the activity started, checks that it targets the expected class, and
     * builds that activity from the same intent, so its extras arrive as in the app.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Skips what was started for a result (the camera, the gallery).
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns. Intents without a component are
        // implicit ones and are dropped here.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Fails with the starting activity's name when nothing was started, instead of a
        // null-pointer error below.
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(View view) {
        // Both events share this down time. The UP comes 50 ms later and 5 px to the right, at
        // (105, 50) against (100, 50).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 105, 50, 0));
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text exactly. Views
     * that are not ViewGroups end the descent.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
