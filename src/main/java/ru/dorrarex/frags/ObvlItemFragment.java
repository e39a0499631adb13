/*
 * Shows one property ad in full. newInstance puts the ad id in the arguments; onActivityCreated
 * reads it, plus the user id from shared preferences, and loadObvlDataAndShowObvl POSTs both and
 * hands the JSON reply to fillAdsForm. fillAdsForm swaps the spinner for the content, fills the
 * photo pager, texts, badges and video, builds the share text, and starts a timer that calls swipe
 * every 4 seconds. The options menu marks the ad as a favourite, opens RecordNoteDialogFragment to
 * edit the note, or shares the text. mMenu and the favourite mark are handled in both
 * onCreateOptionsMenu and fillAdsForm, because either may run first.
 */
package ru.dorrarex.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.ObvlPhotoPager;
import ru.dorrarex.R;
import ru.dorrarex.adapter.ImagePagerAdapter;
import ru.dorrarex.inc.AdsNotes;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.FavorAds;
import ru.dorrarex.inc.UITimer;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.inc.ViewPagerWithSmoothScroll;

/**
 * Фрагмент для отображения полной информации по выбранному объявлению.
 */
public class ObvlItemFragment extends Fragment {
    /**
     * The tag under which the raw server reply is logged.
     */
    final String LOG_TAG = ObvlItemFragment.class.getSimpleName();
    /**
     * Root of the inflated layout. ButterKnife binds the fields against it, and onCreateView
     * returns it.
     */
    private View fView;

    /**
     * The adapter and both listeners are attached only when the reply contains photos.
     */
    @Bind(R.id.adsPager) ViewPagerWithSmoothScroll mAdsPager;
    @Bind(R.id.photosNumTextWrap) LinearLayout mPhotosNumTextWrap;
    @Bind(R.id.photosNumText) TextView mPhotosNumText;

    @Bind(R.id.ads_date_and_num) TextView mAdsDateAndNum;
    @Bind(R.id.ads_type) TextView mAdsType;
    @Bind(R.id.ads_price) TextView mAdsPrice;
    @Bind(R.id.note_label) TextView mNoteLabel;
    @Bind(R.id.ads_note_text) TextView mAdsNoteText;
    @Bind(R.id.commoninfo_label) TextView mCommoninfoLabel;
    @Bind(R.id.ads_info) TextView mAdsInfo;
    @Bind(R.id.ads_adr) TextView mAdsAdr;
    @Bind(R.id.ads_descr) TextView mAdsDescr;
    @Bind(R.id.contacts_label) TextView mContactsLabel;
    @Bind(R.id.ads_contacts) TextView mAdsContacts;
    /**
     * fillAdsForm hides this spinner and shows mContentWrap as its first step.
     */
    @Bind(R.id.progressBar) ProgressBar mProgressBar;
    @Bind(R.id.contentWrap) LinearLayout mContentWrap;
    @Bind(R.id.videLabel) TextView mVideLabel;
    /**
     * Serves only as the container that receives a VideoFragment when the ad has a video id.
     */
    @Bind(R.id.youtubePlayerFragment) FrameLayout mYoutubePlayerFragment;
    @Bind(R.id.adsPagerFrameWrap) FrameLayout mAdsPagerFrameWrap;
    @Bind(R.id.novostroyIcon) ImageView mNovostroyIcon;
    @Bind(R.id.discount) TextView mDiscount;
    @Bind(R.id.meterPrice) TextView mMeterPrice;

    @Bind(R.id.separateEntranceWrap) LinearLayout mSeparateEntranceWrap;
    @Bind(R.id.separateEntrance) TextView mSeparateEntrance;

    /**
     * fillAdsForm replaces it on every reply. It is stopped in onDestroyView, and in swipe once
     * the last photo has been reached.
     */
    private UITimer timer;
    /**
     * Stays null until onCreateOptionsMenu runs; fillAdsForm checks for null before using it.
     */
    private Menu mMenu;
    /**
     * Defaults to 0 when no user id is stored in the preferences.
     */
    private int mUserId;
    private int mObvlId;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    StringBuilder shareObvlTextBuilder = new StringBuilder();
    private FavorAds mFavorAds = new FavorAds();
    /**
     * Number of photos in the reply. It serves as the denominator of the "n / total" counter and
     * as the upper bound in swipe.
     */
    int mPhotosInViewPagerNum = 0;

    // Для таймера
    public Handler uiHandler = new Handler();

    /**
     * The id travels in the arguments Bundle, so it survives the fragment being recreated.
     * onActivityCreated reads it back.
     */
    public static ObvlItemFragment newInstance(int obvlId) {
        ObvlItemFragment fragment = new ObvlItemFragment();
        Bundle args = new Bundle();
        args.putInt("obvl_id", obvlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fView = inflater.inflate(R.layout.fr_obvl, container, false);
        // Добавляем опцию меню "Избранное"
        setHasOptionsMenu(true);
        // Must run after inflation. Before this call, every @Bind field is null.
        ButterKnife.bind(this, fView);
        return fView;
    }

    @Override
    public void onActivityCreated(Bundle saved){
        super.onActivityCreated(saved);
        mUserId = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                .getInt("user_data_user_id", 0);
        // Expects creation through newInstance. Without arguments, getArguments returns null here.
        mObvlId = getArguments().getInt("obvl_id");
        // The ad is fetched anew each time the activity is created, so any earlier content is
        // overwritten by fillAdsForm.
        loadObvlDataAndShowObvl();
    }

    /**
     * Подгужает данные для заданного объявления с сервера
     * и выводит их на экран.
     */
    public void loadObvlDataAndShowObvl(){
        String url = "https://www.realty-site.example/android/objavl.php?ajax&mode=get_ads_data";
        // Формирование тела запроса
        JSONObject jsonBody = new JSONObject();
        // The keys are non-null and the values are ints, so put does not throw and the empty catch
        // is never reached.
        try {
            jsonBody.put("user_id", mUserId);
            jsonBody.put("adsId", mObvlId);
        } catch (JSONException e1) {}

        // Neither listener touches the views until the fragment is confirmed to be added, because
        // the reply arrives later on the main thread.
        FFinnJsonRequest mJR = new FFinnJsonRequest(
                Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        // The user may have left the page before the answer came.
                        if (!isAdded()) return;

                        // A missing key ends filling at that point. Views set before the failure
                        // keep their values, and the spinner is already hidden.
                        try {
                            fillAdsForm(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network error the spinner ends and a message says so; the content stays
                    // hidden.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        mProgressBar.setVisibility(View.GONE);
                        Utils.Misc.showMessage(getActivity(), getString(R.string.exception_message));
                    }
                });

        // Sends the request. The screen changes only when one of the two listeners runs.
        mJR.commitRequest("loadObvlDataAndShowObvl");
    }

    /**
     * Заполняет форму объявления значениями из JSONObject
     * @param adsJSONObject json обїект с обьявой
     * @throws JSONException
     */
    public void fillAdsForm(JSONObject adsJSONObject) throws JSONException {

        // Меняем ProgressBar и выводим инфу
        mProgressBar.setVisibility(View.GONE);
        // The content is made visible before any field is parsed, so a parse failure leaves a
        // partly filled form on screen.
        mContentWrap.setVisibility(View.VISIBLE);

        // getJSONArray throws when "photos" is absent, so the key is required even for ads with no
        // photos.
        JSONArray photos = adsJSONObject.getJSONArray("photos");
        mPhotosInViewPagerNum = photos.length();

        // Если есть фотки, то выводим их горизонтальной прокруткой
        if (mPhotosInViewPagerNum > 0) {
            // Коэффициент скорости прокрутки записываем в поле 'factor'
            double factor = 6;
            // Passes a factor of 6 to the pager's own scroll-duration setting, which affects the
            // animated moves made by swipe.
            mAdsPager.setScrollDurationFactor(factor);
            // Начальное значение обновляем
            mPhotosNumText.setText("1" + " / " + mPhotosInViewPagerNum);

            // Declared final so the touch listener can pass the same array to the full-screen
            // viewer.
            final String[] imageUrls = new String[mPhotosInViewPagerNum];
            // Позиция ViewPager при инициализации
            int pagerPosition = 0;

            // Записываем все ссылки на фотографии в массив
            for (int i = 0; i < mPhotosInViewPagerNum; i++) {
                imageUrls[i] = photos.getJSONObject(i).getString("path");
            }
            mAdsPager.setAdapter(new ImagePagerAdapter((AppCompatActivity) getActivity(), imageUrls));
            // Position 0 matches the "1 / n" counter text set just above.
            mAdsPager.setCurrentItem(pagerPosition);

            /**
             * Следим за нажатиями на фотографии
             */
            mAdsPager.setOnTouchListener(new View.OnTouchListener() {
                float oldX = 0, newX = 0;
                // Horizontal travel, in the units of MotionEvent.getX, below which a press counts
                // as a tap. For example, down at x=100 and up at x=112 gives 12 < 20, which opens
                // the viewer; up at x=150 gives 50 and is left to the pager as a swipe.
                static final int SLOP_SIZE = 20; // Плечо смещения обрабатываемых нажатий

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Actions other than DOWN and UP are not inspected; they go straight to the
                    // code after the switch.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            oldX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            newX = event.getX();
                            // Проверяем, что смещение незначительно
                            if (Math.abs(newX - oldX) < SLOP_SIZE) {
                                // Начинаем активность ObvlPhotoPager
                                Intent intent = new Intent(getActivity().getApplicationContext(), ObvlPhotoPager.class);
                                intent.putExtra("image_urls", imageUrls);
                                // The full-screen viewer opens on the photo currently shown, not
                                // always on the first one.
                                intent.putExtra("pager_position", mAdsPager.getCurrentItem());
                                startActivity(intent);
                                // Дальнейшую обработку нажатий не передаем.
                                return true;
                            } else {
                                // After a swipe, both positions are reset so that the next press
                                // starts from fresh values.
                                oldX = 0;
                                newX = 0;
                            }
                            break;
                    }
                    // Обрабатывает прокрутку
                    mAdsPager.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false lets the ViewPager itself handle the event and scroll.
                    return false; // Обработка нажатий не завершена. Необходимо нажатия обрабатывать дальше
                }
            });

            // Keeps the counter in step with manual paging. For example, selecting position 2 of 5
            // shows "3 / 5".
            mAdsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
                }

                @Override
                public void onPageSelected(int pos) {
                    mPhotosNumText.setText((pos + 1) + " / " + mPhotosInViewPagerNum);
                }

                @Override
                public void onPageScrollStateChanged(int indexOfState) {
                }
            });
        } else {
            // With no photos, the whole pager block is hidden and no timer is started further
            // down.
            mAdsPagerFrameWrap.setVisibility(View.GONE);
        }

        // Uses get and toString, so a numeric price works too; a missing key throws.
        mAdsPrice.setText(adsJSONObject.get("ad_price_int").toString() + " руб.");

        // One string serves as both the action-bar title and the text of mAdsType.
        StringBuilder actionBarTitleString = new StringBuilder();

        // Only a NullPointerException is caught here, for example when the activity has no support
        // action bar. A missing JSON key still throws out of fillAdsForm.
        try {
            actionBarTitleString.append(Utils.Text.asUpperCaseFirstChar(adsJSONObject.getString("type_name")) + ": ");
            actionBarTitleString.append(adsJSONObject.getString("nedv_type"));
            // The new-build flag arrives as the string "t". The same test decides mNovostroyIcon
            // below.
            if (adsJSONObject.get("novostroy").toString().equals("t")){
                actionBarTitleString.append(", новостройка");
            }

            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(actionBarTitleString);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mAdsType.setText(actionBarTitleString);

        // Lines in this builder are joined with <br> because the result is passed through
        // Html.fromHtml.
        StringBuilder adsInfoString = new StringBuilder();
        // The share text is a field that is filled here and read when the share item is chosen.
        // Lines are joined with <br> because it passes through Html.fromHtml before sending.
        shareObvlTextBuilder.setLength(0);
        shareObvlTextBuilder.append("Адрес: " + adsJSONObject.get("adr").toString());

        // Square is the first line of the info block, so it has no leading <br>.
        if (adsJSONObject.get("square") != null && !adsJSONObject.get("square").equals("")) {
            adsInfoString.append("Площадь: " + adsJSONObject.get("square"));
            shareObvlTextBuilder.append("<br>Площадь: " + adsJSONObject.get("square"));
        }

        // Unlike square, floor may be missing entirely, because has() is checked before getString.
        if (adsJSONObject.has("floor") && !adsJSONObject.getString("floor").isEmpty()){
            adsInfoString.append("<br>Этаж: " + adsJSONObject.getString("floor"));
            shareObvlTextBuilder.append("<br>Этаж: " + adsJSONObject.getString("floor"));
        }

        // The share text always ends with the price and a link built from mObvlId, for example
        // ".../objavl_info/123.html" for ad 123.
        shareObvlTextBuilder.append("<br>Цена: " + adsJSONObject.getString("ad_price_int") + " руб.");
        shareObvlTextBuilder.append("<br>http://www.realty-site.example/objavl_info/" + mObvlId + ".html");

        mAdsInfo.setText(Html.fromHtml(adsInfoString.toString()));
        mAdsAdr.setText(adsJSONObject.get("adr").toString());

        // Вывод заметок
        if (!adsJSONObject.getString("note").isEmpty() && !adsJSONObject.getString("note").equals("0")){
            mAdsNoteText.setText(adsJSONObject.get("note").toString());
            mNoteLabel.setVisibility(View.VISIBLE);
            mAdsNoteText.setVisibility(View.VISIBLE);
        }

        // Grey labels come from a font tag. The number and update date share one line, and the
        // publication date starts the next.
        String numberHtml = "<font color=\"#9b9586\">Номер:</font> " + adsJSONObject.get("id").toString();
        String updatedHtml = "&nbsp;&nbsp;<font color=\"#9b9586\">Обновлено:</font> " + adsJSONObject.get("adddate").toString();
        String publishedHtml = "<br><font color=\"#9b9586\">Опубликовано:</font> " + adsJSONObject.get("create_date").toString();
        mAdsDateAndNum.setText(Html.fromHtml(numberHtml + updatedHtml + publishedHtml));

        // The menu may be built after the response arrives; onCreateOptionsMenu then draws the state.
        if (mMenu != null && mFavorAds.checkIfInFavor(getActivity(), mObvlId)){
            mFavorAds.toggleFavorStatusLight(getActivity(), mObvlId, mMenu.findItem(R.id.action_favor));
        }

        mAdsDescr.setText(adsJSONObject.get("descr").toString());
        mAdsContacts.setText(adsJSONObject.get("contacts").toString());
        // Turns phone numbers, email addresses and web addresses in the contacts into tappable
        // links.
        Linkify.addLinks(mAdsContacts, Linkify.ALL);

        // Если есть фотографии, то организуем автоматическое их прелистывание через каждые 4 сек.
         if (mPhotosInViewPagerNum > 0){
            // Each tick calls swipe with Left, which moves to the next photo.
            Runnable runMethod = new Runnable() {
                public void run() {
                    swipe(Direction.Left);
                }
            };
            // A second reply would otherwise leave the earlier timer running alongside the new
            // one.
            if (timer != null) timer.stop();
            // The period is 4000 ms, so the photo advances every 4 seconds.
            this.timer = new UITimer(uiHandler, runMethod, 4000);
            timer.start();
         }

        // Если есть видеоролик, добаляем его
        String videoId = adsJSONObject.getString("video");

        // An empty video id leaves the label and the container as they are.
        if ( ! videoId.isEmpty() ){
            mVideLabel.setVisibility(View.VISIBLE);
            mYoutubePlayerFragment.setVisibility(View.VISIBLE);
            // replace, rather than add, puts at most one video fragment in the container. The
            // transaction goes through the activity's fragment manager.
            VideoFragment f = VideoFragment.newInstance(videoId);
            getActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.youtubePlayerFragment, f).commit();
        }

        // Если новостройка, выводим иконку
        if (adsJSONObject.get("novostroy").toString().equals("t")){
            mNovostroyIcon.setVisibility(View.VISIBLE);
        }

        // Если цена со скидкой, выводим отметку о скидке
        if (adsJSONObject.get("ad_price_discount").toString().equals("1")){
            mDiscount.setVisibility(View.VISIBLE);
        }

        // Если цена за кв. м. задана, то выводим
        if ( ! adsJSONObject.getString("ad_price_meter").isEmpty() ){
            mMeterPrice.setVisibility(View.VISIBLE);
            mMeterPrice.setText( Html.fromHtml( Utils.Text.formatNum(adsJSONObject.getString("ad_price_meter")) + " руб./м<sup>2</sup>" ));
        }

        // Отдельный вход
        if (adsJSONObject.get("ad_separate_entrance").toString().equals("1")){
            // Both branches set visibility explicitly, so the result does not depend on the layout
            // default.
            mSeparateEntranceWrap.setVisibility(View.VISIBLE);
        } else {
            mSeparateEntranceWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The photos stop turning with their view; a new view loads the ad and starts them again.
        if (timer != null) timer.stop();
        super.onDestroyView();
    }

    /**
     * Направлнение прокрутки ViewPager
     */
    public enum Direction {
        /**
         * Left advances to the next photo (index + 1), and Right goes back one. The timer always
         * uses Left.
         */
        Left, // Влево
        Right // Вправо
    }

    /**
     * Прокручивает фотографии объявления в заданном направлении.
     *
     * @param direction Направление прокрутки {@link ru.dorrarex.frags.ObvlItemFragment.Direction}
     */
    protected void swipe(final Direction direction) {
        // getActivity returns null once the fragment is detached; in that case a pending tick does
        // nothing.
        final Activity activity = this.getActivity();
        if (null != activity){
            // The pager is changed only inside runOnUiThread, whichever thread the timer calls
            // from.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentItem = mAdsPager.getCurrentItem();

                    if (direction == Direction.Right) {
                        // Going back from index 0 is ignored.
                        if ( currentItem > 0 ){
                            int changedItem = currentItem - 1;
                            mAdsPager.setCurrentItem(changedItem, true);
                            mPhotosNumText.setText(changedItem + 1 + " / " + mPhotosInViewPagerNum);
                        }
                    } else {
                        // For example, with 5 photos at index 3, the pager moves to 4 and the
                        // counter shows "5 / 5".
                        if ( currentItem < mPhotosInViewPagerNum - 1 ){
                            int changedItem = currentItem + 1;
                            mAdsPager.setCurrentItem(changedItem, true);
                            mPhotosNumText.setText(changedItem + 1 + " / " + mPhotosInViewPagerNum);
                        }

                        // Останавливаем таймер на последней фотографии
                        if (timer.isEnabled() && (mPhotosInViewPagerNum - 1 == currentItem) ){
                            timer.stop();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Меню загружаем из ресурса
        mMenu = menu;
        inflater.inflate(R.menu.ads_item_actions, menu);
        // The item must be inflated before findItem can return it.
        mFavorAds.toggleFavorStatusLight(getActivity(), mObvlId, menu.findItem(R.id.action_favor));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to return true; any other item is passed to the superclass.
        switch (item.getItemId()) {

            case R.id.action_favor:
                // The item's look is updated first, then processClickLight handles the click for
                // this ad.
                mFavorAds.toggleFavorStatusLight(this.getActivity(), mObvlId, item);

                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", Integer.toString(mUserId));
                params.put("ads_id", Integer.toString(mObvlId));

                mFavorAds.processClickLight(this.getActivity(), mObvlId, item);
                break;

            case R.id.note:
                // The dialog receives the current note text as its starting value, together with
                // the ad id that saveNote uses.
                RecordNoteDialogFragment recordDialog = new RecordNoteDialogFragment(getActivity());
                recordDialog.adsId = mObvlId;
                recordDialog.message = mAdsNoteText.getText().toString();
                // Start the dialog and display it on screen
                recordDialog.show(getActivity().getSupportFragmentManager(), "Заметка к объявлению");
                break;

            case R.id.social_share:
                // EXTRA_TEXT carries plain text. Html.fromHtml turns each <br> into a line break
                // and removes the markup.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/html");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Интересное предложение на realty-site.example");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareObvlTextBuilder.toString()).toString());
                startActivity(Intent.createChooser(sharingIntent, "Поделиться через"));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Отображает диалоговое окно с полем ввода
    // для добавления текста заметки.
    @SuppressLint("ValidFragment")
    public static final class RecordNoteDialogFragment extends DialogFragment {
        /**
         * The context passed to the constructor, or the activity once the system has made the
         * dialog again; the builder and saveNote use it.
         */
        private Context context;
        /**
         * Put into the saved state, so a recreated dialog still saves the note to the same ad.
         */
        public int adsId;
        /**
         * Initial text of the edit field. It is not written to the saved state.
         */
        public String message;

        // The system makes the dialog again with this one; adsId comes back from the saved state.
        public RecordNoteDialogFragment() {
        }

        public RecordNoteDialogFragment(Context context ){
            // The annotation on this class silences lint's check for a fragment constructor with
            // arguments.
            this.context = context;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("ads_id", adsId);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A non-null state means the system has recreated the dialog through the empty
            // constructor, so context is taken from the activity.
            if (savedInstanceState != null) {
                context = getActivity();
                adsId = savedInstanceState.getInt("ads_id");
            }
            // Things for the view
            View v = View.inflate(getActivity(), R.layout.ads_note_item, null);
            EditText editText = (EditText) v.findViewById(R.id.obvl_note);
            editText.setText(message);

            // Create a dialog
            return new AlertDialog.Builder(context)
                    .setTitle("Заметка к объявлению")
                    .setView(v)
                    .setPositiveButton("Сохранить",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The note view and label are updated by looking them up in
                                    // the host activity by id, then AdsNotes writes the text for
                                    // adsId.
                                    EditText text = (EditText) getDialog().findViewById(R.id.obvl_note);
                                    ((TextView)getActivity().findViewById(R.id.ads_note_text)).setText(text.getText());
                                    ((TextView)getActivity().findViewById(R.id.note_label)).setVisibility(View.VISIBLE);
                                    ((TextView)getActivity().findViewById(R.id.ads_note_text)).setVisibility(View.VISIBLE);

                                    // Сохраняем заметку
                                    AdsNotes adsNotes = new AdsNotes();
                                    adsNotes.saveNote(context, adsId, text.getText().toString());
                                }
                            }
                    ).setNegativeButton("Отмена", null).create();
        }
    }
}
