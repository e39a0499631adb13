/*
 * A single Robolectric test opens Main, waits for the site's ad total and checks it against the
 * server's data, then prints the bar's title and subtitle, each home shortcut with its badge and
 * every drawer item. Finally it draws the window's decor view into a bitmap and writes it as a
 * PNG. Only the total and the drawer's size are asserted; the printed lines and the image are a
 * readable record of the home screen.
 */
package ru.dorrarex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import ru.dorrarex.inc.Utils;

import static org.junit.Assert.assertEquals;

/**
 * The start: opens Main against the stand-in server, prints what the home screen shows and saves
 * a screenshot to target/home.png (drawn only with -Drobolectric.graphicsMode=NATIVE, on x86).
 * README: mvn -q -B test -Dtest=MainStartTest
 */
public class MainStartTest extends StandInTestBase {

    @Test
    public void homeScreenShowsTheSiteTotalAndTheDrawer() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idleUntil("the ads total", () -> main.findViewById(R.id.adsTotalNum).getVisibility() == View.VISIBLE);

        JSONArray ads = server.data.getJSONArray("ads");
        int total = 0;
        for (int i = 0; i < ads.length(); i++) {
            // optInt gives 0 when ad_draft is absent, so only ads marked as drafts are left out:
            // ad_draft values 0, 1 and absent count 2.
            total += ads.getJSONObject(i).optInt("ad_draft") == 0 ? 1 : 0;
        }
        // formatNum is the app's own number formatting, so the expected string matches what the
        // badge shows.
        assertEquals(Utils.Text.formatNum(total), text(main, R.id.adsTotalNumText));

        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + main.getSupportActionBar().getSubtitle());
        // Each row holds the label's id, the badge container's id and the badge text's id; 0 marks
        // a shortcut that has no badge.
        int[][] shortcuts = {{R.id.searchIconText, R.id.adsTotalNum, R.id.adsTotalNumText},
                {R.id.myObvlIconText, R.id.myAdsNum, R.id.myAdsNumText}, {R.id.addObvlIconText, 0, 0},
                {R.id.pcabIconText, 0, 0}, {R.id.favorAdsIconText, R.id.favorAdsNum, R.id.favorAdsNumText},
                {R.id.filtersIconText, R.id.filtersNum, R.id.filtersNumText}};
        for (int[] shortcut : shortcuts) {
            // The 0 check comes first, so findViewById is never called with 0.
            boolean badge = shortcut[1] != 0 && main.findViewById(shortcut[1]).getVisibility() == View.VISIBLE;
            System.out.println("Shortcut: " + text(main, shortcut[0]) + (badge ? " [" + text(main, shortcut[2]) + "]" : ""));
        }
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(10, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle());
        }

        View root = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // would have, so both are raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
