/*
 * Robolectric tests walk the search flow: Main loads its search options, its search icon starts
 * SearchForm, whose button shows the server's live count for the chosen filters, and the search
 * button starts SearchAds with the matching rows. Each next screen is built by next from the
 * intent the previous one started, in the order a user opens them. Tests that add ads write them
 * into server.data before Main opens, so the first count already includes them. Answers reach the
 * UI only as the main looper runs, so the helpers poll through idleUntil.
 */
package ru.dorrarex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dorrarex.adapter.DorrarexSpinnerAdapter;
import ru.dorrarex.adapter.ObvlsAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The search form's live count and the results list, from Main. */
public class SearchTest extends StandInTestBase {

    // The seeded ads for sale ("Продам", the first section) are 1, 3, 4, 6, 7 and 8: flats 1 (Центральный) and
    // 3 (Ленинский), and one dacha, 7 (450 000). The flat in Калининский is for rent.
    @Test
    public void countFollowsRealtyDistrictAndPrice() {
        SearchForm form = openSearchForm(openMain(), "Показать 6 объектов");
        choose(form, R.id.realtySpinner, 40);
        // The count changes only after the server's answer is handled on the looper, so
        // assertButton polls for the text instead of reading it once.
        assertButton(form, "Показать 2 объекта");
        chooseDistricts(form, "Калининский");
        idleUntil("the chosen district", () -> text(form, R.id.chosenRaions).equals("Калининский"));
        // The only Калининский flat is for rent, so no ad for sale is left.
        assertButton(form, "Объектов нет");
        // dachas have their own districts: the chosen one is dropped
        choose(form, R.id.realtySpinner, 9);
        // Changing the realty kind resets the chosen districts, and the label goes back to all of
        // them.
        idleUntil("the dacha districts", () -> text(form, R.id.chosenRaions).equals("Все районы"));
        assertEquals("соток", text(form, R.id.squareSignLabel));
        assertButton(form, "Показать 1 объект");
        // a typed field asks after the pause
        ((EditText) form.findViewById(R.id.priceTo)).setText("400000");
        // Dacha 7 costs 450 000, above the 400 000 limit, so the count drops to none;
        // assertButton's polling also outlasts the pause before the typed value is sent.
        assertButton(form, "Объектов нет");

        form.findViewById(R.id.searchObjavlBtn).performClick();
        SearchAds results = next(form, SearchAds.class);
        // An empty result adds no rows to wait for, so the hidden progress bar marks the end of
        // loading.
        idleUntil("the empty result", () -> results.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Результаты поиска (0)", results.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void resultsHoldTheMatchingAdsPageByPage() throws Exception {
        // 28 more flats for sale in Заречный, so the results come in two pages
        JSONArray ads = server.data.getJSONArray("ads");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 28; i++) {
            // Each copy is rebuilt from the JSON text of the first seeded ad, so it is a separate
            // object that keeps that ad's other fields and changes only its id, district and
            // street.
            JSONObject flat = new JSONObject(ads.getJSONObject(0).toString());
            ads.put(flat.put("id", 100 + i).put("district_id", 5).put("street", "ул. Новая, " + i));
            expected.add("Заречный, ул. Новая, " + i);
        }
        SearchForm form = openSearchForm(openMain(), "Показать 34 объекта");
        choose(form, R.id.realtySpinner, 40);
        assertButton(form, "Показать 30 объектов");
        chooseDistricts(form, "Заречный", "Центральный");
        // Dropping Ленинский flat 3 leaves the 28 copies in Заречный and flat 1 in Центральный, 29
        // in all.
        assertButton(form, "Показать 29 объектов");
        expected.add("Центральный, ул. Ленина, 12");

        form.findViewById(R.id.searchObjavlBtn).performClick();
        SearchAds results = next(form, SearchAds.class);
        // The second page reports each of its 4 rows to the list.
        RecyclerView list = results.findViewById(R.id.obvlsRecyclerView);
        // The adapter is set once the first page is in, and only then can the observer be
        // registered, so the first page's rows are not counted by it.
        idleUntil("the first page", () -> list.getAdapter() != null);
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        assertEquals(sorted(expected), sorted(resultAddresses(results, 29)));
        // The assertion holds only if the second page is announced as inserted rows, 29 minus the
        // first page's 25, which is 4.
        assertEquals(4, inserted[0]);
        assertEquals("Результаты поиска (29)", results.getSupportActionBar().getTitle().toString());
    }

    // Rows are reused as the list scrolls; each must show the controls of the ad it now holds.
    @Test
    public void reusedRowsShowEditForOwnAdsAndTheStarForOthers() throws Exception {
        JSONArray ads = server.data.getJSONArray("ads");
        // i % 2 * 2 alternates 0 and 2, so the 12 copies repeat the first and third seeded ads in
        // turn, with ids 100 to 111.
        for (int i = 0; i < 12; i++) {
            ads.put(new JSONObject(ads.getJSONObject(i % 2 * 2).toString()).put("id", 100 + i));
        }
        storeLogin("domstroy", "dom456", 2);
        SearchForm form = openSearchForm(openMain(), "Показать 18 объектов");
        form.findViewById(R.id.searchObjavlBtn).performClick();
        SearchAds results = next(form, SearchAds.class);
        RecyclerView list = results.findViewById(R.id.obvlsRecyclerView);
        idleUntil("18 rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 18);
        for (int step = 0; step < 16; step++) {
            // Eight steps of 400 pixels down and eight back up push rows off screen and back, so
            // holders are rebound to other ads.
            list.scrollBy(0, step < 8 ? 400 : -400);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                ObvlsAdapter.EventViewHolder row = (ObvlsAdapter.EventViewHolder) list.getChildViewHolder(list.getChildAt(i));
                // Ownership is judged from the ad the holder is bound to now, so a holder still
                // showing its previous ad's controls fails the check.
                boolean own = row.mObvlItem.getUserId() == 2;
                assertEquals(own ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.editIconsWrap).getVisibility());
                assertEquals(own ? View.GONE : View.VISIBLE, row.itemView.findViewById(R.id.favorAdsBtn).getVisibility());
            }
        }
    }

    static Main openMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // SearchForm's spinners are filled from these options, which arrive from the server after
        // Main starts.
        idleUntil("the search options", () -> !AppController.getInstance().getSpinnerItemRealty().isEmpty());
        return main;
    }

    // The form asks for the count once per spinner as it starts: the test waits until those answers are in.
    private static SearchForm openSearchForm(Main main, String firstCount) {
        main.findViewById(R.id.searchIcon).performClick();
        SearchForm form = next(main, SearchForm.class);
        assertButton(form, firstCount);
        // The 500 ms wait lets the other startup answers arrive, so none of them overwrites a
        // count asserted later.
        long settled = System.currentTimeMillis() + 500;
        idleUntil("the first answers", () -> System.currentTimeMillis() > settled);
        return form;
    }

    private static void assertButton(Activity form, String expected) {
        idleUntil("the button to read " + expected, () -> text(form, R.id.searchObjavlBtn).equals(expected));
    }

    /** Builds the activity the last one started, as the user would see it next. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow hands out each started intent once, so next must be called once per started
        // activity, right after the click that started it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void choose(Activity activity, int spinnerId, int itemId) {
        Spinner spinner = activity.findViewById(spinnerId);
        spinner.setSelection(((DorrarexSpinnerAdapter) spinner.getAdapter()).getPositionById(itemId));
    }

    static void chooseDistricts(Activity activity, String... names) {
        activity.findViewById(R.id.chooseRaionBtn).performClick();
        idleUntil("the districts dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (Arrays.asList(names).contains(options.getItemAtPosition(i).toString())) {
                options.performItemClick(options.getChildAt(i), i, options.getItemIdAtPosition(i));
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The district and address of every row, scrolling the list until it holds the expected number of rows. */
    static List<String> resultAddresses(Activity results, int rows) {
        RecyclerView list = results.findViewById(R.id.obvlsRecyclerView);
        idleUntil(rows + " rows", () -> {
            // Each poll scrolls far down, so the list reaches its end and asks for the next page
            // until the adapter holds the expected number of rows.
            list.scrollBy(0, 100000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows that are off screen
            // are read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            addresses.add(((TextView) holder.itemView.findViewById(R.id.address)).getText().toString());
        }
        return addresses;
    }

    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }
}
