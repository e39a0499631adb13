/*
 * Drives the saved-filters screen under Robolectric. Setup logs a user in, opens the screen from
 * Main and leaves the one seeded filter showing; the tests then add, edit, delete and run filters
 * and exercise failed requests. Helpers open the add form, fill and save it, and call back(),
 * which pauses and resumes the screen so that it reloads its list. Loads and saves finish
 * asynchronously, so every check on the screen waits through idleUntil. Rows are read from the
 * RecyclerView's attached children.
 */
package ru.dorrarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.dorrarex.model.AppMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user's saved search filters, from Main. */
public class FiltersTest extends StandInTestBase {

    /**
     * The only row the list shows after setup, so every row expectation starts from it.
     */
    private static final String SEEDED = "Квартиры до 5 млн";

    /**
     * Built in setup and kept so that back() and the leave test can drive the screen's lifecycle.
     */
    private ActivityController<Filters> mFilters;

    @Before
    public void openFilters() {
        // The login must be stored before Main opens, because Main loads the user from it.
        storeLogin("ivan", "ivan123", 1);
        Main main = SearchTest.openMain();
        // The filters icon is clicked only once AppController holds the user, so the screen opens
        // for a logged-in user.
        idleUntil("the user", () -> AppController.getInstance().getDorrarexUser() != null);
        main.findViewById(R.id.filtersIcon).performClick();
        // Builds the activity from the intent Main started, so any extras Main put on it reach
        // Filters.
        mFilters = Robolectric.buildActivity(Filters.class, shadowOf(main).getNextStartedActivity()).setup();
        // Setup also proves the list has loaded, so each test starts from exactly the seeded row.
        assertRows(SEEDED);
    }

    @Test
    public void addFilter() {
        SearchForm form = addForm();
        assertEquals("Добавление фильтра", form.getSupportActionBar().getTitle().toString());
        fill(form, "Квартиры в центре");
        save(form, "Фильтр сохранён");
        // The count is the seeded filter plus the new one, which gives 2.
        assertEquals(2, AppController.getInstance().getDorrarexUser().getFiltersNum());
        // The list reloads only on resume, so the new row shows only after back().
        back();
        assertRows(SEEDED, "Квартиры в центре");
    }

    @Test
    public void editFormIsFilledFromTheSavedFilter() {
        SearchForm add = addForm();
        fill(add, "Трёшки");
        save(add, "Фильтр сохранён");
        back();
        assertRows(SEEDED, "Трёшки");

        // Row 1 is the filter just added, with the seeded one still at row 0.
        row(1).findViewById(R.id.editFilterBtn).performClick();
        SearchForm form = SearchTest.next(mFilters.get(), SearchForm.class);
        assertEquals("Редактирование фильтра", form.getSupportActionBar().getTitle().toString());
        // The form fills asynchronously, so the test waits for the name and then for realty 40
        // before it reads the other fields.
        idleUntil("the filter's values", () -> text(form, R.id.filterName).equals("Трёшки"));
        idleUntil("the chosen realty", () -> selectedId(form, R.id.realtySpinner) == 40);
        // Spinners are compared by item id in the order razdel, period, realty types, sort,
        // against the 2, 7, 1, 2 that fill() chose.
        assertEquals(Arrays.asList(2L, 7L, 1L, 2L), Arrays.asList(selectedId(form, R.id.razdelSpinner),
                selectedId(form, R.id.periodSpinner), selectedId(form, R.id.realtyTypesSpinner), selectedId(form, R.id.sortBySpinner)));
        assertTrue(checkbox(form, "3-комнатная").isChecked());
        // Both sides are sorted, so the check holds whatever order the districts are shown in.
        assertEquals(SearchTest.sorted(Arrays.asList("Ленинский", "Центральный")),
                SearchTest.sorted(Arrays.asList(text(form, R.id.chosenRaions).split(", "))));
        // The empty strings check that the fields fill() left blank come back blank.
        assertEquals(Arrays.asList("50", "", "", "7000000"), Arrays.asList(text(form, R.id.squareFrom),
                text(form, R.id.squareTo), text(form, R.id.priceFrom), text(form, R.id.priceTo)));
        assertTrue(((CheckBox) form.findViewById(R.id.withPhotos)).isChecked());

        ((EditText) form.findViewById(R.id.filterName)).setText("Трёшки с фото");
        // Saving an edited filter reports "обновлён", and the row keeps its place under the new
        // name.
        save(form, "Фильтр обновлён");
        back();
        assertRows(SEEDED, "Трёшки с фото");
    }

    @Test
    public void deleteFilter() {
        row(0).findViewById(R.id.deleteFiterBtn).performClick();
        // Waits for the confirmation dialog to appear, and only then confirms it with the positive
        // button.
        idleUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the removal", () -> "Фильтр удалён".equals(ShadowToast.getTextOfLatestToast()));
        // With no names, the list must have no rows, and assertRows then skips its visibility
        // check.
        assertRows();
        back();
        View noFilters = mFilters.get().findViewById(R.id.noFilters);
        // The empty-list text appears only after the reload that back() starts.
        idleUntil("the no-filters text", noFilters::isShown);

        SearchForm form = addForm();
        ((EditText) form.findViewById(R.id.filterName)).setText("Любые");
        save(form, "Фильтр сохранён");
        back();
        assertRows("Любые");
        assertFalse(noFilters.isShown());
    }

    @Test
    public void runFilterGivesWhatTheSameSearchGives() {
        // the seeded filter: for sale, flats, up to 5 000 000
        row(0).performClick();
        // Tapping a row runs the filter and opens the results screen.
        SearchAds filtered = SearchTest.next(mFilters.get(), SearchAds.class);
        List<String> found = SearchTest.resultAddresses(filtered, 1);
        assertEquals(Collections.singletonList("Центральный, ул. Ленина, 12"), found);

        // Goes to search the way the drawer does, taking the menu item at the position AppMenu
        // gives for SEARCH.
        filtered.onNavigationItemSelected(((NavigationView) filtered.findViewById(R.id.nav_view)).getMenu()
                .getItem(AppMenu.SEARCH.getPositionInMenu()));
        SearchForm search = SearchTest.next(filtered, SearchForm.class);
        // Chooses only realty 40 and the 5 000 000 price cap. Every other field stays at its
        // default, which the test expects to give the seeded filter's search.
        SearchTest.choose(search, R.id.realtySpinner, 40);
        ((EditText) search.findViewById(R.id.priceTo)).setText("5000000");
        // The label shows the count only after the count request has answered, so searching before
        // that could race it.
        idleUntil("the count", () -> text(search, R.id.searchObjavlBtn).equals("Показать 1 объект"));
        search.findViewById(R.id.searchObjavlBtn).performClick();
        assertEquals(found, SearchTest.resultAddresses(SearchTest.next(search, SearchAds.class), 1));
    }

    // A save the server never gets brings the button back and says so; so does a list that can't load.
    @Test
    public void failedSaveAndLoadEndTheirSpinners() {
        SearchForm form = addForm();
        ((EditText) form.findViewById(R.id.filterName)).setText("Любые");
        // Points the app's server property at local port 1, where the request is expected to fail.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        form.findViewById(R.id.searchObjavlBtn).performClick();
        // The save button showing again means the failed request has ended.
        idleUntil("the save button", () -> form.findViewById(R.id.searchObjavlBtn).isShown());
        assertFalse(form.findViewById(R.id.indicatorProgress).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        back();
        // back() reloads the list against the same server, so that load fails too; its spinner
        // must end and an error dialog must show.
        idleUntil("the list's spinner to end", () -> !mFilters.get().findViewById(R.id.loadingIndicator).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // The list's answer arrives after the user has left the screen.
    @Test
    public void leavingBeforeTheListArrives() {
        back();
        // Destroys the screen right after back() starts a reload, so the reload's answer reaches a
        // destroyed activity.
        mFilters.pause().stop().destroy();
        // Waits 1.5 seconds of wall time while idling, so the late answer is handled. The test
        // passes only if nothing throws.
        long end = System.currentTimeMillis() + 1500;
        idleUntil("the answer", () -> System.currentTimeMillis() > end);
    }

    private SearchForm addForm() {
        mFilters.get().findViewById(R.id.addFilterBtn).performClick();
        return SearchTest.next(mFilters.get(), SearchForm.class);
    }

    // Rents ("Сдам"), flats with three rooms, new buildings, in two districts, from 50 m² up to 7 000 000, the last week,
    // with photos, sorted by update.
    private static void fill(SearchForm form, String name) {
        ((EditText) form.findViewById(R.id.filterName)).setText(name);
        // SearchTest.choose selects spinner entries by item id, not by position.
        SearchTest.choose(form, R.id.razdelSpinner, 2);
        SearchTest.choose(form, R.id.realtySpinner, 40);
        // The flat-type checkboxes exist only after realty 40's types have loaded.
        idleUntil("the flat types", () -> checkbox(form, "3-комнатная").isShown());
        checkbox(form, "3-комнатная").performClick();
        SearchTest.choose(form, R.id.realtyTypesSpinner, 1);
        SearchTest.choose(form, R.id.periodSpinner, 7);
        SearchTest.choose(form, R.id.sortBySpinner, 2);
        SearchTest.chooseDistricts(form, "Ленинский", "Центральный");
        // The form lists the districts in this order, not in the order they were chosen.
        idleUntil("the chosen districts", () -> text(form, R.id.chosenRaions).equals("Центральный, Ленинский"));
        ((EditText) form.findViewById(R.id.squareFrom)).setText("50");
        ((EditText) form.findViewById(R.id.priceTo)).setText("7000000");
        // A click toggles the box. The edit test's isChecked check therefore relies on the form
        // opening with it off.
        form.findViewById(R.id.withPhotos).performClick();
    }

    /**
     * In filter mode the search button saves. The helper then waits until the latest toast equals
     * the expected message.
     */
    private static void save(SearchForm form, String message) {
        form.findViewById(R.id.searchObjavlBtn).performClick();
        idleUntil(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user comes back to the filters screen, which reloads its list. */
    private void back() {
        // A pause followed by a resume runs the screen's resume path again, and that is what
        // reloads the list.
        mFilters.pause().resume();
    }

    private void assertRows(String... names) {
        // Waits until the shown names equal the expected ones in order. Comparing in order means a
        // reordered list fails too.
        idleUntil("the filters " + Arrays.toString(names), () -> {
            RecyclerView list = mFilters.get().findViewById(R.id.filtersRecyclerView);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only children the RecyclerView has attached are read, so rows outside the
                // laid-out area are not counted.
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.filterName)).getText().toString());
            }
            // An empty expectation skips the isShown check, because the list may be hidden when it
            // has no rows.
            return shown.equals(Arrays.asList(names)) && (names.length == 0 || list.isShown());
        });
    }

    private View row(int position) {
        // The child index matches the adapter position only while the list is unscrolled.
        return ((RecyclerView) mFilters.get().findViewById(R.id.filtersRecyclerView)).getChildAt(position);
    }

    private static long selectedId(SearchForm form, int spinnerId) {
        // Returns the adapter's item id, so callers compare the ids that choose() picked rather
        // than positions.
        return ((Spinner) form.findViewById(spinnerId)).getSelectedItemId();
    }

    private static CheckBox checkbox(SearchForm form, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The search is limited to the flat checkboxes' wrapper. FIND_VIEWS_WITH_TEXT matches
        // case-insensitively by containment, and the first match is taken.
        form.findViewById(R.id.flatsCheckBoxesWrap).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return (CheckBox) found.get(0);
    }
}
