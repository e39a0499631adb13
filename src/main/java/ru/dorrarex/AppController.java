/*
 * Holds the state that screens and loaders share for the life of the process. This includes one
 * lazily built Volley queue whose HTTP stack passes every URL through rewriteUrl, and an image
 * loader that shares that queue and keeps decoded bitmaps in memory. It also holds plain fields
 * that other classes write and read. onCreate must have run before getInstance returns anything
 * useful. Setters keep the list reference they are given. Each *AsInterface getter returns a fresh
 * ISpinnerItem-typed copy, while the plain getters hand out the stored list itself.
 */
package ru.dorrarex;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.dorrarex.inc.ISpinnerItem;
import ru.dorrarex.model.DorrarexUser;
import ru.dorrarex.model.SpinnerItemAgency;
import ru.dorrarex.model.SpinnerItemCommercial;
import ru.dorrarex.model.SpinnerItemFlats;
import ru.dorrarex.model.SpinnerItemHouses;
import ru.dorrarex.model.SpinnerItemPeriod;
import ru.dorrarex.model.SpinnerItemRaion;
import ru.dorrarex.model.SpinnerItemRaionForDachiLand;
import ru.dorrarex.model.SpinnerItemRazdel;
import ru.dorrarex.model.SpinnerItemRealty;
import ru.dorrarex.model.SpinnerItemRealtyType;
import ru.dorrarex.model.SpinnerItemUserType;

/**
 * The application: holds the one Volley queue and image loader, and the app-wide state that
 * CommonData and SpinnerItemData load and the screens read. The option lists are empty until
 * SpinnerItemData has loaded them.
 */
public class AppController extends Application {

    /**
     * Default request tag, used by addToRequestQueue when the caller's tag is null or empty.
     */
    public static final String TAG = AppController.class.getSimpleName();

    /** System property that points every request at another server (scheme, host and port). */
    private static final String SERVER_PROPERTY = "dorrarex.server";

    /**
     * Cache capacity in kilobytes: 4 * 1024 = 4096, matching the unit that sizeOf below reports.
     */
    private static final int IMAGE_CACHE_SIZE_KB = 4 * 1024;

    /**
     * Set in onCreate; until then getInstance returns null.
     */
    private static AppController mInstance;

    /**
     * Both are created on first use rather than in onCreate, and the image loader is built on top
     * of this same queue.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Stays 0 until CommonData publishes the server's total; the main screen treats 0 as not
     * loaded yet.
     */
    private int mAdsNumTotal = 0;
    private DorrarexUser mDorrarexUser;
    private int mFavorAdsNum = 0;
    /**
     * Starts as an empty object so SearchAdsFragment can copy it before any search has been set.
     */
    private JSONObject mSearchParams = new JSONObject();

    /**
     * Every option list starts empty, so a spinner built before loading finishes shows no rows
     * instead of failing; the setters replace the whole reference.
     */
    private List<SpinnerItemRazdel> mSpinnerItemRazdels = new ArrayList<>();
    private List<SpinnerItemRealty> mSpinnerItemRealty = new ArrayList<>();
    private List<SpinnerItemRealtyType> mSpinnerItemRealtyTypes = new ArrayList<>();
    private List<SpinnerItemPeriod> mSpinnerItemPeriods = new ArrayList<>();
    private List<SpinnerItemFlats> mSpinnerItemFlats = new ArrayList<>();
    private List<SpinnerItemHouses> mSpinnerItemHouses = new ArrayList<>();
    private List<SpinnerItemCommercial> mSpinnerItemCommercials = new ArrayList<>();
    private List<SpinnerItemRaion> mSpinnerItemRaions = new ArrayList<>();
    private List<SpinnerItemRaionForDachiLand> mSpinnerItemRaionsForDachiLand = new ArrayList<>();
    private List<SpinnerItemUserType> mSpinnerItemUserTypes = new ArrayList<>();
    private List<SpinnerItemAgency> mSpinnerItemAgencies = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the instance for the static accessor; the framework creates the Application
        // before any activity or fragment runs.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * When the dorrarex.server property is set, replaces the url's scheme, host and port with it
     * and keeps the path and query; otherwise returns the url unchanged. Read on every call.
     */
    public static String rewriteUrl(String url) {
        // Read on each call, so changing the property redirects the next request without
        // rebuilding the queue.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        // Without "://" there is no authority to replace, so the url is returned as given.
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        // Skips the three characters of "://" to land on the first character of the authority.
        int pathStart = hostStart + 3;
        // Advances to the first '/', '?' or '#', or to the end. For a url whose authority is
        // followed by "/x?y", the result is the server followed by "/x?y".
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        // The kept remainder begins with '/', so a trailing slash on the server would double it.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // When the url has nothing after its authority, the substring is empty and the result is
        // the server alone.
        return server + url.substring(pathStart);
    }

    private RequestQueue getRequestQueue() {
        // Created once. Later calls return the same queue, so every request and image shares its
        // network threads and cache.
        if (mRequestQueue == null) {
            // HurlStack asks this rewriter for the URL before it opens each connection, which is
            // where the server override takes effect.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return AppController.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // ImageLoader checks this cache before going to the network and puts every decoded
            // bitmap into it, keyed by the string it is given.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache =
                        new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE_KB) {
                            @Override
                            protected int sizeOf(String key, Bitmap bitmap) {
                                // Reports each entry's size in whole kilobytes, rounded down. A
                                // 1000×1000 ARGB_8888 bitmap is 4,000,000 bytes, or 3906 KB, so
                                // only one such bitmap fits in the 4096 KB budget. A bitmap under
                                // 1024 bytes counts as 0.
                                return bitmap.getByteCount() / 1024;
                            }
                        };

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is what the queue matches when requests are cancelled by tag; a null or empty
        // tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // The first call here also creates the queue.
        getRequestQueue().add(req);
    }

    /**
     * 0 until CommonData has finished its requests.
     */
    public int getAdsNumTotal() {
        return mAdsNumTotal;
    }

    public void setAdsNumTotal(int adsNumTotal) {
        mAdsNumTotal = adsNumTotal;
    }

    /** The logged-in user's profile, or null when nobody is logged in or it is not loaded yet. */
    public DorrarexUser getDorrarexUser() {
        return mDorrarexUser;
    }

    public void setDorrarexUser(DorrarexUser dorrarexUser) {
        mDorrarexUser = dorrarexUser;
    }

    public int getFavorAdsNum() {
        return mFavorAdsNum;
    }

    public void setFavorAdsNum(int favorAdsNum) {
        mFavorAdsNum = favorAdsNum;
    }

    /**
     * Returns the stored object itself, so a caller that puts keys into it changes the shared
     * search params; SearchAdsFragment works on a copy.
     */
    public JSONObject getSearchParams() {
        return mSearchParams;
    }

    public void setSearchParams(JSONObject searchParams) {
        // SearchAdsFragment calls toString on the stored object, so passing null here makes its
        // next request build fail.
        mSearchParams = searchParams;
    }

    public void setSpinnerItemRazdels(List<SpinnerItemRazdel> items) {
        // Stores the caller's list without copying, so later changes to that list show through
        // here.
        mSpinnerItemRazdels = items;
    }

    public List<ISpinnerItem> getSpinnerItemRazdelsAsInterface() {
        // Java generics do not let a List<SpinnerItemRazdel> be used as a List<ISpinnerItem>, so a
        // new list is built. Editing that copy leaves the stored list untouched. The same pattern
        // is used for every *AsInterface getter.
        return new ArrayList<ISpinnerItem>(mSpinnerItemRazdels);
    }

    public void setSpinnerItemRealty(List<SpinnerItemRealty> items) {
        mSpinnerItemRealty = items;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SpinnerItemRealty> getSpinnerItemRealty() {
        return mSpinnerItemRealty;
    }

    public List<ISpinnerItem> getSpinnerItemRealtyAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemRealty);
    }

    public void setSpinnerItemRealtyTypes(List<SpinnerItemRealtyType> items) {
        mSpinnerItemRealtyTypes = items;
    }

    public List<ISpinnerItem> getSpinnerItemRealtyTypesAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemRealtyTypes);
    }

    public void setSpinnerItemPeriods(List<SpinnerItemPeriod> items) {
        mSpinnerItemPeriods = items;
    }

    public List<ISpinnerItem> getSpinnerItemPeriodsAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemPeriods);
    }

    public void setSpinnerItemFlats(List<SpinnerItemFlats> items) {
        mSpinnerItemFlats = items;
    }

    public List<SpinnerItemFlats> getSpinnerItemFlats() {
        return mSpinnerItemFlats;
    }

    public void setSpinnerItemHouses(List<SpinnerItemHouses> items) {
        mSpinnerItemHouses = items;
    }

    public List<SpinnerItemHouses> getSpinnerItemHouses() {
        return mSpinnerItemHouses;
    }

    public void setSpinnerItemCommercials(List<SpinnerItemCommercial> items) {
        mSpinnerItemCommercials = items;
    }

    public List<SpinnerItemCommercial> getSpinnerItemCommercials() {
        return mSpinnerItemCommercials;
    }

    public void setSpinnerItemRaions(List<SpinnerItemRaion> items) {
        mSpinnerItemRaions = items;
    }

    public List<SpinnerItemRaion> getSpinnerItemRaions() {
        return mSpinnerItemRaions;
    }

    public List<ISpinnerItem> getSpinnerItemRaionsAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemRaions);
    }

    public void setSpinnerItemRaionsForDachiLand(List<SpinnerItemRaionForDachiLand> items) {
        mSpinnerItemRaionsForDachiLand = items;
    }

    public List<SpinnerItemRaionForDachiLand> getSpinnerItemRaionsForDachiLand() {
        return mSpinnerItemRaionsForDachiLand;
    }

    public List<ISpinnerItem> getSpinnerItemRaionsForDachiLandAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemRaionsForDachiLand);
    }

    public void setSpinnerItemUserTypes(List<SpinnerItemUserType> items) {
        mSpinnerItemUserTypes = items;
    }

    public List<ISpinnerItem> getSpinnerItemUserTypesAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemUserTypes);
    }

    public void setSpinnerItemAgencies(List<SpinnerItemAgency> items) {
        mSpinnerItemAgencies = items;
    }

    public List<ISpinnerItem> getSpinnerItemAgenciesAsInterface() {
        return new ArrayList<ISpinnerItem>(mSpinnerItemAgencies);
    }
}
