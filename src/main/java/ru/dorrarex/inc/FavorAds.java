package ru.dorrarex.inc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dorrarex.AppController;

/**
 * The favourite ads, kept on the device as comma-joined ids in the app's shared preferences. The
 * toggle* methods draw the stored state (on a list row's ImageButton or on the action-bar item),
 * the processClick* methods flip it and draw the new state.
 */
public class FavorAds {

    private static final String FAVOR_ADS_IDS = "favor_ads_ids";

    /**
     * All favourite ad ids, comma-joined ("" when there are none), as user_favorite_ads takes them.
     */
    public String getFavorAdsIds(Context context) {
        return Utils.Misc.getSharedPrefValue(context, FAVOR_ADS_IDS);
    }

    public int getFavorAdsNum(Context context) {
        return getIds(context).size();
    }

    public boolean checkIfInFavor(Context context, int adsId) {
        return getIds(context).contains(String.valueOf(adsId));
    }

    /**
     * Draws the stored state on the button: selected and opaque when the ad is a favourite.
     */
    public void toggleFavorStatus(Context context, int adsId, ImageButton button) {
        boolean inFavor = checkIfInFavor(context, adsId);
        button.setSelected(inFavor);
        button.setAlpha(inFavor ? 1f : 0.4f);
    }

    public void processClick(Context context, int adsId, ImageButton button) {
        changeFavorStatus(context, adsId);
        toggleFavorStatus(context, adsId, button);
    }

    /**
     * Draws the stored state on the menu item: its check mark, title and icon.
     */
    public void toggleFavorStatusLight(Context context, int adsId, MenuItem item) {
        boolean inFavor = checkIfInFavor(context, adsId);
        item.setChecked(inFavor);
        item.setTitle(inFavor ? "Убрать из избранного" : "В избранное");
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon.mutate().setAlpha(inFavor ? 255 : 100);
        }
    }

    public void processClickLight(Context context, int adsId, MenuItem item) {
        changeFavorStatus(context, adsId);
        toggleFavorStatusLight(context, adsId, item);
    }

    // Adds the ad when it is not a favourite, removes it otherwise, and updates the count shown on
    // the main screen.
    private void changeFavorStatus(Context context, int adsId) {
        List<String> ids = getIds(context);
        String id = String.valueOf(adsId);
        if (!ids.remove(id)) {
            ids.add(id);
        }
        Utils.Misc.updateSharedPrefValue(context, FAVOR_ADS_IDS, TextUtils.join(",", ids));
        AppController.getInstance().setFavorAdsNum(ids.size());
    }

    private List<String> getIds(Context context) {
        String ids = getFavorAdsIds(context);
        if (ids.isEmpty()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(ids.split(",")));
    }
}
