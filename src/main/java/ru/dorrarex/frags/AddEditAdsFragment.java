/*
 * Builds the form for creating a new real-estate ad or editing an existing one: the ad id passed
 * in the arguments picks the mode, and in edit mode a POST request loads the stored ad and fills
 * the fields before the form is shown. The section, realty-type and district spinners are filled
 * from lists held by AppController. Choosing a section, or a realty entry in the dialog, reruns
 * one routine that shows or hides the type, floor, entrance and declaration blocks and swaps the
 * district list. Camera or gallery photos come back through onActivityResult into a local grid,
 * while photos already stored for the ad sit in a second grid. On save, the fields are checked and
 * gathered into a string map, then sent with the new photos as a multipart request on a background
 * task; its reply decides which message is shown or whether the ads list opens.
 */
package ru.dorrarex.frags;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.MyAds;
import ru.dorrarex.R;
import ru.dorrarex.adapter.CustomExpandableListAdapter;
import ru.dorrarex.adapter.DorrarexSpinnerAdapter;
import ru.dorrarex.adapter.ObvlImagesAdapter;
import ru.dorrarex.adapter.ObvlRemoteImagesAdapter;
import ru.dorrarex.inc.ExpandableHeightGridView;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.FileHelper;
import ru.dorrarex.inc.ISpinnerItem;
import ru.dorrarex.inc.MultipartUtility;
import ru.dorrarex.inc.TakePhoto;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.SpinnerItemCommercial;
import ru.dorrarex.model.SpinnerItemFlats;
import ru.dorrarex.model.SpinnerItemHouses;
import ru.dorrarex.model.SpinnerItemRealty;

/**
 * The bound views exist only after onCreateView has run ButterKnife.bind, and every init method
 * and listener uses them, so none of them may run earlier.
 */
public class AddEditAdsFragment extends Fragment {
    final String LOG_TAG = AddEditAdsFragment.class.getSimpleName();
    // Our Spinners
    DorrarexSpinnerAdapter mRaionsAdapter;
    DorrarexSpinnerAdapter mRealtyTypesAdapter;
    DorrarexSpinnerAdapter mRazdelAdapter;
    /**
     * Holds the realty dialog while it is open so that setRealtySelectedId can dismiss it; it
     * stays null until the choose button is first tapped.
     */
    DialogFragment mNewFragment;
    @Bind(R.id.razdelSpinner)
    Spinner mRazdelSpinner;
    @Bind(R.id.raionsLabel)
    TextView mRaionsLabel;
    @Bind(R.id.raionsSpinner)
    Spinner mRaionsSpinner;
    @Bind(R.id.realtyTypesSpinner)
    Spinner mRealtyTypesSpinner;
    @Bind(R.id.realtyTypesLabel)
    TextView mRealtyTypesLabel;
    @Bind(R.id.objavlTypeLabel)
    TextView mObjavlTypeLabel;
    @Bind(R.id.objavlTypeBlockWrap)
    LinearLayout mObjavlTypeBlockWrap;
    @Bind(R.id.chooseObjavlTypesBtn)
    ImageButton mChooseObjavlTypesBtn;
    @Bind(R.id.objavlTypes)
    TextView mObjavlTypes;
    @Bind(R.id.adrsLabel)
    TextView mAdrsLabel;
    @Bind(R.id.streetOrAdr)
    EditText mStreetOrAdr;
    @Bind(R.id.floorLabel)
    TextView mFloorLabel;
    @Bind(R.id.floor)
    EditText mFloor;
    @Bind(R.id.squareLabel)
    TextView mSquareLabel;
    @Bind(R.id.square)
    EditText mSquare;
    @Bind(R.id.descrLabel)
    TextView mDescrLabel;
    @Bind(R.id.adsDescr)
    EditText mAdsDescr;
    @Bind(R.id.priceLabel)
    TextView mPriceLabel;
    @Bind(R.id.priceWrap)
    LinearLayout mPriceWrap;
    @Bind(R.id.adsPrice)
    EditText mAdsPrice;
    @Bind(R.id.adsPriceInt)
    EditText mAdsPriceInt;
    @Bind(R.id.haggle)
    CheckBox mHaggle;
    @Bind(R.id.userAdsContactsLabel)
    TextView mUserAdsContactsLabel;
    @Bind(R.id.userAdsContacts)
    EditText mUserAdsContacts;
    @Bind(R.id.userPhotoThroughFilesystem)
    ImageButton mUserPhotoThroughFilesystem;
    @Bind(R.id.userPhotoThroughCamera)
    ImageButton mUserPhotoThroughCamera;
    @Bind(R.id.adsImagesGrid)
    ExpandableHeightGridView mAdsImagesGrid;
    @Bind(R.id.remoteImagesGrid)
    ExpandableHeightGridView mRemoteImagesGrid;
    @Bind(R.id.userPhotoThroughFilesystemLabel)
    TextView mUserPhotoThroughFilesystemLabel;
    @Bind(R.id.userPhotoThroughCameraLabel)
    TextView mUserPhotoThroughCameraLabel;
    @Bind(R.id.adDraft)
    CheckBox mAdDraft;
    @Bind(R.id.addAdsBtn)
    Button mAddAdsBtn;
    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;
    @Bind(R.id.contentWrap)
    LinearLayout mContentWrap;
    @Bind(R.id.adsTypeLabel)
    TextView mAdsTypeLabel;
    @Bind(R.id.realtyTypesWrap)
    LinearLayout mRealtyTypesWrap;
    @Bind(R.id.adsProjectDeclaration)
    EditText mAdsProjectDeclaration;
    @Bind(R.id.adsProjectDeclarationLabel)
    TextView mAdsProjectDeclarationLabel;
    @Bind(R.id.adsProjectDeclarationWrap)
    LinearLayout mAdsProjectDeclarationWrap;
    @Bind(R.id.floorWrap)
    LinearLayout mFloorWrap;
    @Bind(R.id.squareNote)
    TextView mSquareNote;
    @Bind(R.id.separateEntranceWrap)
    LinearLayout mSeparateEntranceWrap;
    @Bind(R.id.separateEntrance)
    CheckBox mSeparateEntrance;
    @Bind(R.id.sendingIndicator)
    ProgressBar mSendingIndicator;
    private View fView;
    /**
     * Ad id read from the arguments: 0 means a new ad, and a positive value switches onCreateView
     * into edit mode; it is sent back as ads_id on save.
     */
    private int mObvlId;
    /**
     * Tree for the realty dialog: each group map holds id, name and a children list of maps with
     * id and name, and the dialog reads this list straight from the fragment.
     */
    private List<Map<String, ?>> mParentChildData = new ArrayList<Map<String, ?>>();
    /**
     * Realty entry picked in the dialog or loaded from the server; 0 means none yet, and
     * isFormCorrect rejects the form in that case.
     */
    private int mRealtySelectedId = 0;
    /**
     * District id of the loaded ad; while it is 0, a rebuilt district list keeps its default
     * position.
     */
    private int mDistrictSelectedId = 0;
    /**
     * Floor and square from the loaded ad, written back into their fields each time
     * setRealtyTypesWrapVisibility runs; both stay empty for a new ad.
     */
    private String mFloorValue = "";
    private String mSquareValue = "";

    private ObvlImagesAdapter mObvlImageAdapter;
    private ObvlRemoteImagesAdapter mObvlRemoteImageAdapter;
    TakePhoto mTakePhoto;

    /**
     * Stores the ad id under obvl_id, the key onCreateView reads back; pass 0 for a new ad.
     */
    public static AddEditAdsFragment newInstance(int obvlId) {
        AddEditAdsFragment frag = new AddEditAdsFragment();
        Bundle args = new Bundle();
        args.putInt("obvl_id", obvlId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fView = inflater.inflate(R.layout.fr_addedit_obvl, container, false);
        ButterKnife.bind(this, fView);

        // Reads the arguments without a null check, so the fragment has to be created through
        // newInstance.
        mObvlId = getArguments().getInt("obvl_id");
        // Each label gets a red asterisk through Html.fromHtml to mark its field as required.
        mAdsTypeLabel.setText(Html.fromHtml("Тип объявления: <font color=\"#FF0000\">*</font> "));
        mObjavlTypeLabel.setText(Html.fromHtml("Недвижимость: <font color=\"#FF0000\">*</font> "));
        mRaionsLabel.setText(Html.fromHtml("Район: <font color=\"#FF0000\">*</font> "));
        mUserAdsContactsLabel.setText(Html.fromHtml("Номер телефона: <font color=\"#FF0000\">*</font> "));
        mPriceLabel.setText(Html.fromHtml("Цена: <font color=\"#FF0000\">*</font> "));
        mAdsProjectDeclarationLabel.setText(Html.fromHtml("Проектная декларация: <font color=\"#FF0000\">*</font> "));

        // These must run before fillFormWithAdsData, because fillForm looks up positions in the
        // section and realty-type adapters and relies on the listeners set here.
        initRazdels();
        initRealtyTypes();
        initChooseObvlType();
        initTakeChoosePhotos();
        initSaveButton();

        // Edit mode
        if (mObvlId > 0) {
            // Loading is asynchronous: the content stays hidden behind the progress bar until
            // fillForm reaches its end.
            fillFormWithAdsData();
        } else {
            // A new ad gets the general district list here; in edit mode the list is chosen later
            // by setRealtyTypesWrapVisibility once the realty type is known.
            initRaions();
            mProgressBar.setVisibility(View.GONE);
            mContentWrap.setVisibility(View.VISIBLE);
        }

        return fView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes, 1 for gallery and 0 for camera, are handed to TakePhoto, and its
        // bitmap is read right after.
        mTakePhoto.processOnActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = mTakePhoto.getBitmap();
        // bitmap is NULL if nothing was taken by camera or file chosen from filesystem
        if (bitmap != null) {
            Utils.Misc.logNgr(LOG_TAG, String.valueOf(bitmap.getByteCount()));
            // Bitmaps added to this grid are the new photos that the save button later hands to
            // sendTask.
            mObvlImageAdapter.addBitmap(bitmap);
            mObvlImageAdapter.notifyDataSetChanged();
        } else {
            Utils.Misc.logNgr(LOG_TAG, "Bitmap IS NULLLLL :)");
        }
    }

    private void initTakeChoosePhotos() {
        // TakePhoto builds the intents, but this fragment starts them, so their results arrive in
        // this fragment's onActivityResult.
        mTakePhoto = new TakePhoto(getActivity());

        // Set up grid with photos
        mAdsImagesGrid.setExpanded(true);
        mObvlImageAdapter = new ObvlImagesAdapter(getActivity());
        mAdsImagesGrid.setAdapter(mObvlImageAdapter);

        // Each icon and its label share the same action: gallery picks use request code 1 and
        // camera shots use code 0, and a null intent from TakePhoto starts nothing.
        mUserPhotoThroughFilesystem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent choosePhotoIntent = mTakePhoto.choosePhoto();
                if (choosePhotoIntent != null) {
                    startActivityForResult(choosePhotoIntent, 1);
                }
            }
        });
        mUserPhotoThroughFilesystemLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent choosePhotoIntent = mTakePhoto.choosePhoto();
                if (choosePhotoIntent != null) {
                    startActivityForResult(choosePhotoIntent, 1);
                }
            }
        });
        mUserPhotoThroughCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent takePhotoIntent = mTakePhoto.takePicture();
                if (takePhotoIntent != null) {
                    startActivityForResult(takePhotoIntent, 0);
                }
            }
        });
        mUserPhotoThroughCameraLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent takePhotoIntent = mTakePhoto.takePicture();
                if (takePhotoIntent != null) {
                    startActivityForResult(takePhotoIntent, 0);
                }
            }
        });
    }

    // Initialize list of objects
    private void initRealtyTypes() {
        // Filled once here; fillForm later selects row id 0 or 1 from the ad's novostroy flag.
        mRealtyTypesAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRealtyTypesAsInterface());
        mRealtyTypesSpinner.setAdapter(mRealtyTypesAdapter);
        // Set up some events: on item selected => set id to prop
        mRealtyTypesSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {
                        // Id = 1 (новостройка) needs a project declaration
                        if (id == 1) {
                            mAdsProjectDeclarationWrap.setVisibility(View.VISIBLE);
                        } else {
                            mAdsProjectDeclarationWrap.setVisibility(View.GONE);
                            // Clearing the text keeps a hidden declaration out of the saved data,
                            // since ad_declaration is sent with every save.
                            mAdsProjectDeclaration.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // do nothing
                    }
                });
    }

    private void initChooseObvlType() {
        // the view may be made again for the same fragment: the groups are listed once
        mParentChildData.clear();
        // Builds one group per realty entry with a positive id. Groups 40, 11 and 18 get children
        // from their own AppController lists; every other group gets an empty list, which the
        // dialog treats as directly selectable.
        List<SpinnerItemRealty> realtyItems = AppController.getInstance().getSpinnerItemRealty();
        for (SpinnerItemRealty itemRealty : realtyItems) {
            // Skip items without a positive id
            if (itemRealty.getId() > 0) {
                Map<String, Object> curGroupMap = new HashMap<String, Object>();
                curGroupMap.put("id", itemRealty.getId());
                curGroupMap.put("name", itemRealty.getTitle());
                // Child node
                List<Map<String, ?>> childData = new ArrayList<Map<String, ?>>();

                if (itemRealty.getId() == 40) { // Flats
                    List<SpinnerItemFlats> spinnerItems = AppController.getInstance().getSpinnerItemFlats();
                    for (ISpinnerItem item : spinnerItems) {
                        Map<String, Object> chdTmp = new HashMap<String, Object>();
                        chdTmp.put("id", item.getId());
                        chdTmp.put("name", item.getTitle());
                        childData.add(chdTmp);
                    }
                } else if (itemRealty.getId() == 11) { // Houses
                    List<SpinnerItemHouses> spinnerItems = AppController.getInstance().getSpinnerItemHouses();
                    for (ISpinnerItem item : spinnerItems) {
                        Map<String, Object> chdTmp = new HashMap<String, Object>();
                        chdTmp.put("id", item.getId());
                        chdTmp.put("name", item.getTitle());
                        childData.add(chdTmp);
                    }
                } else if (itemRealty.getId() == 18) { // Commercials
                    List<SpinnerItemCommercial> spinnerItems = AppController.getInstance().getSpinnerItemCommercials();
                    for (ISpinnerItem item : spinnerItems) {
                        Map<String, Object> chdTmp = new HashMap<String, Object>();
                        chdTmp.put("id", item.getId());
                        chdTmp.put("name", item.getTitle());
                        childData.add(chdTmp);
                    }
                }
                // The children list is stored even when empty, so every group map has the same
                // three keys.
                curGroupMap.put("children", childData);
                mParentChildData.add(curGroupMap);
            }
        }

        mChooseObjavlTypesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new dialog is made on each tap; the target-fragment link is how it reaches
                // mParentChildData and setRealtySelectedId.
                mNewFragment = new ChooseRealtyTypesDialogFragment();
                mNewFragment.setTargetFragment(AddEditAdsFragment.this, 0);
                mNewFragment.show(getActivity().getSupportFragmentManager(), "Районы");
            }
        });
    }

    // Initialize list of objects
    private void initRaions() {
        // The adapter is replaced on each call, which resets the spinner; the stored district id
        // is then applied again by looking up its position in the new list.
        mRaionsAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRaionsAsInterface());
        mRaionsSpinner.setAdapter(mRaionsAdapter);
        mRaionsAdapter.notifyDataSetChanged();
        // Only set selection when a district is known
        if (mDistrictSelectedId > 0) {
            mRaionsSpinner.setSelection(mRaionsAdapter.getPositionById(mDistrictSelectedId));
        }
    }

    // Initialize districts for dachas and land
    private void initRaionsForDachiLand() {
        // Same steps as initRaions, but with the district list used for realty ids 29 and 9.
        mRaionsAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRaionsForDachiLandAsInterface());
        mRaionsSpinner.setAdapter(mRaionsAdapter);
        mRaionsAdapter.notifyDataSetChanged();
        // Only set selection when a district is known
        if (mDistrictSelectedId > 0) {
            mRaionsSpinner.setSelection(mRaionsAdapter.getPositionById(mDistrictSelectedId));
        }
    }

    // Show or hide fields depending on the chosen section and realty type
    private void setRealtyTypesWrapVisibility(int id) {
        // The realty-type block shows only when the section id is 1 or 2 and the realty id is one
        // of 1, 5, 6, 7, 8, 28, 20, 17 or 3. Otherwise the spinner goes back to its first row, so
        // no hidden type is sent as novostroy. Example: section 2 with realty 5 shows the block,
        // while section 3 with realty 5 hides it.
        if ((mRazdelSpinner.getSelectedItemId() == 1 || mRazdelSpinner.getSelectedItemId() == 2)
                && (mRealtySelectedId == 1 || mRealtySelectedId == 5 || mRealtySelectedId == 6 ||
                mRealtySelectedId == 7 || mRealtySelectedId == 8 || mRealtySelectedId == 28 ||
                mRealtySelectedId == 20 || mRealtySelectedId == 17 || mRealtySelectedId == 3)) {
            mRealtyTypesWrap.setVisibility(View.VISIBLE);
        } else {
            mRealtyTypesWrap.setVisibility(View.GONE);
            mRealtyTypesSpinner.setSelection(0);
        }

        // It's not necessary to choose floor when dachi or land is going to be added
        if (mRealtySelectedId == 29) {
            mFloor.setText("");
            mFloorWrap.setVisibility(View.GONE);
            mSquareNote.setVisibility(View.VISIBLE);
        } else {
            mFloorWrap.setVisibility(View.VISIBLE);
            mSquareNote.setVisibility(View.GONE);
            mSquare.setText("");
        }

        // Set values from server to fields
        mFloor.setText(mFloorValue);
        // This line and the floor line above run after the branch, so each call sets both fields
        // to the loaded values; for a new ad those values are empty and the fields end up blank.
        mSquare.setText(mSquareValue);

        // We show this checkbox only for realty types 30 and 31
        if (mRealtySelectedId == 30 || mRealtySelectedId == 31) {
            mSeparateEntranceWrap.setVisibility(View.VISIBLE);
        } else {
            mSeparateEntranceWrap.setVisibility(View.GONE);
            // Unchecking keeps a hidden box from sending ad_separate_entrance as 1.
            mSeparateEntrance.setChecked(false);
        }

        // Dachas and land use their own district list
        if (mRealtySelectedId == 29 || mRealtySelectedId == 9) {
            initRaionsForDachiLand();
        } else {
            initRaions();
        }
    }

    private void initRazdels() {
        // Every change of section reruns the visibility routine, because the realty-type block and
        // the district list depend on both the section and the realty choice.
        mRazdelAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRazdelsAsInterface());
        mRazdelSpinner.setAdapter(mRazdelAdapter);

        // Set up some events: on item selected => set id to prop
        mRazdelSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {
                        setRealtyTypesWrapVisibility((int) id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // do nothing
                    }
                });
    }

    /**
     * Called from the realty dialog and from fillForm. The field is set first because
     * setRealtyTypesWrapVisibility decides from mRealtySelectedId; mNewFragment is still null when
     * fillForm calls this before any dialog was opened.
     */
    public void setRealtySelectedId(int id, String name) {
        mRealtySelectedId = id;
        setRealtyTypesWrapVisibility(id);
        if(null != mNewFragment)
            mNewFragment.dismiss();     // Close realtyType selection window
        mObjavlTypes.setText(name);     // Put Realty type's name into a view
    }

    /**
     * The checks form an else-if chain, so one tap collects at most one message, in this order:
     * realty choice, then the declaration when the realty-type id is 1, then price (either price
     * field is enough), then phone. Example: with no realty and no phone, only the realty message
     * appears.
     */
    private final boolean isFormCorrect() {
        boolean inpCorVal;
        // Our formatted error layout
        Utils.ErrorDialogFragment fragment = new Utils.ErrorDialogFragment(getActivity());

        if (mRealtySelectedId == 0) {
            fragment.mErrorMessage.append("Укажите «Недвижимость»" + "\n");
        } else if (mRealtyTypesSpinner.getSelectedItemId() == 1 && mAdsProjectDeclaration.getText().toString().trim().equals("")) {
            fragment.mErrorMessage.append("Укажите Проектную декларацию" + "\n");
        } else if (mAdsPriceInt.getText().toString().trim().equals("") && mAdsPrice.getText().toString().trim().equals("")) {
            fragment.mErrorMessage.append("Укажите Цену" + "\n");
        } else if (mUserAdsContacts.getText().toString().trim().equals("")) {
            fragment.mErrorMessage.append("Укажите Номер телефона" + "\n");
        }

        // Any collected message both shows the error dialog and stops the save.
        if (fragment.mErrorMessage.length() > 0) {
            fragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
            inpCorVal = false;
        } else {
            inpCorVal = true;
        }

        return inpCorVal;
    }

    private void initSaveButton() {
        mAddAdsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isFormCorrect()) {
                    // Every value travels as a string form field: spinners give their selected
                    // item ids, checkboxes become 1 or 0, and ads_id carries mObvlId, which is 0
                    // for a new ad.
                    Map<String, String> obvlData = new HashMap<String, String>();
                    obvlData.put("ads_id", String.valueOf(mObvlId));
                    obvlData.put("user_id", String.valueOf(Utils.DorrarexUserUtils.getUserId(getActivity())));
                    obvlData.put("bsa_type", String.valueOf(mRazdelSpinner.getSelectedItemId()));
                    obvlData.put("objavl_type", String.valueOf(mRealtySelectedId));
                    obvlData.put("novostroy", String.valueOf(mRealtyTypesSpinner.getSelectedItemId()));
                    obvlData.put("raion", String.valueOf(mRaionsSpinner.getSelectedItemId()));
                    obvlData.put("street", mStreetOrAdr.getText().toString());
                    obvlData.put("floor", mFloor.getText().toString());
                    obvlData.put("square", mSquare.getText().toString());
                    obvlData.put("descr", mAdsDescr.getText().toString());
                    obvlData.put("price_int", mAdsPriceInt.getText().toString());
                    obvlData.put("price", mAdsPrice.getText().toString());
                    obvlData.put("price_type_7", mHaggle.isChecked() ? "1" : "0");
                    obvlData.put("contacts", mUserAdsContacts.getText().toString());
                    obvlData.put("ad_draft", mAdDraft.isChecked() ? "1" : "0");
                    obvlData.put("ad_separate_entrance", mSeparateEntrance.isChecked() ? "1" : "0");
                    obvlData.put("ad_declaration", mAdsProjectDeclaration.getText().toString());

                    // The remote adapter exists only when the loaded ad had photos, so a new ad,
                    // or one without photos, sends images_urls empty.
                    if (mObvlRemoteImageAdapter != null) {
                        //здесь нужно собрать картинки с адаптера удалённый и соединить их в одну строку с разделителем ::

                        ArrayList<String> imagesUrls = mObvlRemoteImageAdapter.getUrlsInAdapter();
                        // The stored photos the user kept are joined with :: between them.
                        // Example: urls a and b build a::b::, and cutting the last two characters
                        // gives a::b.
                        StringBuilder imagesUrlsString = new StringBuilder();
                        for (String url : imagesUrls) {
                            imagesUrlsString.append(url);
                            imagesUrlsString.append("::");
                        }

                        // All of the ad's photos may have been removed: then nothing is kept.
                        obvlData.put("images_urls", imagesUrls.isEmpty() ? "" : imagesUrlsString.toString().substring(0, imagesUrlsString.toString().length() - 2));
                    } else {
                        obvlData.put("images_urls", "");
                    }

                    // New bitmaps go to the task apart from the map; the task is started here on
                    // the UI thread and updates views before and after the upload.
                    new sendTask(mObvlImageAdapter.getBitmapsInAdapter()).execute(obvlData);
                }
            }

        });
    }

    /**
     * Each key is read with a strict getter, so a missing key or wrong type throws JSONException
     * to the caller. District, floor and square must be stored before setRealtySelectedId, because
     * that call rebuilds the district list and refills floor and square from those fields.
     */
    private void fillForm(JSONObject response) throws JSONException {
        mDistrictSelectedId = response.getInt("district_id");
        mFloorValue = response.getString("floor");
        mSquareValue = response.getString("square");
        // Set realty type and related values
        mRazdelSpinner.setSelection(mRazdelAdapter.getPositionById(response.getInt("bsa_id")));
        setRealtySelectedId(response.getInt("nedv_type_id"), response.getString("nedv_type"));

        // A novostroy of f maps to realty-type id 0 and anything else maps to id 1, the id that
        // requires a project declaration.
        mRealtyTypesSpinner.setSelection(mRealtyTypesAdapter.getPositionById(response.getString("novostroy").equals("f") ? 0 : 1));
        mStreetOrAdr.setText(response.getString("street"));
        mAdsDescr.setText(response.getString("descr"));
        // Spaces are removed from the integer price, so 1 500 000 becomes 1500000.
        mAdsPriceInt.setText(response.getString("ad_price_int").replace(" ", ""));
        mAdsPrice.setText(response.getString("ad_price_text"));
        mUserAdsContacts.setText(response.getString("contacts"));
        if (response.getInt("ad_price_discount") == 1) {
            mHaggle.setChecked(true);
        }
        // Compared as text through toString, so either a number 1 or a string 1 checks the box.
        if (response.get("ad_separate_entrance").toString().equals("1")) {
            mSeparateEntrance.setChecked(true);
        }

        mAdsProjectDeclaration.setText(response.getString("ad_declaration"));
        if (response.getInt("ad_draft") == 1) {
            mAdDraft.setChecked(true);
        }

        // Set images (if any)
        JSONArray photosJSONArray = response.getJSONArray("photos");
        int tmpLength = photosJSONArray.length();
        if (tmpLength > 0) {
            mRemoteImagesGrid.setVisibility(View.VISIBLE);
            mRemoteImagesGrid.setExpanded(true);
            mObvlRemoteImageAdapter = new ObvlRemoteImagesAdapter(getActivity());
            mRemoteImagesGrid.setAdapter(mObvlRemoteImageAdapter);

            for (int i = 0; i < tmpLength; i++) {
                mObvlRemoteImageAdapter.add(photosJSONArray.getJSONObject(i).get("path").toString());
            }

            mObvlRemoteImageAdapter.notifyDataSetChanged();
        }

        // Hide loading block
        mProgressBar.setVisibility(View.GONE);
        mContentWrap.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the ad's data from the server via Volley and fills the form
     */
    private void fillFormWithAdsData() {
        // JSONObject.put throws only for a null name, which the constant key rules out here.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("adsId", mObvlId);
        } catch (JSONException e) {
        }

        // On success fillForm reveals the form. A parse failure or a network error only hides the
        // progress bar and shows a toast, and the content stays hidden.
        FFinnJsonRequest jsObjRequest = new FFinnJsonRequest(Request.Method.POST,
                "https://www.realty-ads.example/android/objavl.php?ajax&mode=get_ads_data", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the user may have left the screen before the answer came
                        if (!isAdded()) return;
                        Utils.Misc.logNgr(LOG_TAG, response.toString());

                        try {
                            fillForm(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Не удалось загрузить объявление. Попробуйте еще раз.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // the form stays hidden: saved empty, it would overwrite the ad
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Не удалось загрузить объявление. Попробуйте еще раз.", Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.commitRequest("fillFormWithAdsData");
    }

    /**
     * Dialog that shows mParentChildData as an expandable tree; its target fragment must be an
     * AddEditAdsFragment set before show, or the cast in initExpList fails.
     */
    @SuppressLint("ValidFragment")
    public static class ChooseRealtyTypesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("Недвижимость")
                    .setView(initExpList(new ExpandableListView(getActivity())))
                    .setNegativeButton("Закрыть", null);


            // Create the AlertDialog object and return it
            return builder.create();
        }

        public ExpandableListView initExpList(ExpandableListView expList) {
            final AddEditAdsFragment form = (AddEditAdsFragment) getTargetFragment();
            final CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(
                    getActivity(), form.mParentChildData);
            expList.setAdapter(adapter);
            expList.setGroupIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_group_indicator));

            // Process group click and sets group id to the var
            expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Only groups without children are selected directly
                    if (adapter.getChildrenCount(groupPosition) == 0) {
                        form.setRealtySelectedId((int) id, adapter.getGroupName(groupPosition));
                    }

                    // Leave default
                    return false;
                }
            });

            // Process child click and sets selected child's id
            expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Every child click selects; setRealtySelectedId then closes this dialog
                    // through mNewFragment.
                    form.setRealtySelectedId((int) id, adapter.getChildName(groupPosition, childPosition));

                     // Leave default
                    return false;
                }
            });

            return expList;
        }
    }

    /**
     * Inner task, so it can reach the fragment's views and mObvlId; it runs the upload off the UI
     * thread and returns the parsed reply, or null on failure.
     */
    class sendTask extends AsyncTask<Map<String, String>, Void, JSONObject> {
        private ArrayList<Bitmap> mBitmapsList = new ArrayList<>();
        /**
         * Collects the files written from the bitmaps during the upload.
         */
        private ArrayList<File> mFilesList = new ArrayList<>();

        public sendTask(ArrayList<Bitmap> bitmapsList) {
            mBitmapsList = bitmapsList;
        }

        /**
         * Hiding the save button blocks a second send until onPostExecute brings it back.
         */
        protected void onPreExecute() {
            // Show sending indicator
            mSendingIndicator.setVisibility(View.VISIBLE);
            mAddAdsBtn.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Map<String, String>... params) {
            String charset = "UTF-8";
            JSONObject json = null;

            try {
                // Form fields go first, then one file part per bitmap, with the same name used for
                // the saved file and the part. Example: two bitmaps give parts dorrarexImage_0 and
                // dorrarexImage_1.
                String requestURL = "https://www.realty-ads.example/android/objavl.php?ajax&mode=ads_add_edit";

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "DORRAREX APP");

                // Loop through each map with values
                for (Map.Entry<String, String> entry : params[0].entrySet()) {
                    multipart.addFormField(entry.getKey(), entry.getValue());
                }

                // Save imgs to file system and generate files List
                if (mBitmapsList.size() > 0) {
                    // Iterator to generate image name
                    int i = 0;
                    for (Bitmap bitmap : mBitmapsList) {
                        // Generate new image name
                        String fileName = "dorrarexImage_" + i;
                        // Generate img and save to storage
                        File file = FileHelper.saveBitmap(getActivity(), fileName, bitmap);
                        // Save file to list
                        mFilesList.add(file);
                        // Save bytes to multi
                        multipart.addFilePart(fileName, file);
                        ++i;
                    }
                }

                // An IO or JSON failure is logged and leaves json null, which onPostExecute
                // reports as a failed send.
                json = multipart.finishWithJson();
            } catch (IOException ex) {
                Utils.Misc.logNgr(LOG_TAG, ex.getMessage());
            } catch (JSONException e) {
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject sResponse) {
            // the user may have left the screen while the ad was sent
            if (!isAdded()) return;
            mSendingIndicator.setVisibility(View.GONE);
            mAddAdsBtn.setVisibility(View.VISIBLE);
            if (sResponse != null) {
                try {
                    Utils.Misc.logNgr(LOG_TAG, "SERVER REPLIED:");
                    Utils.Misc.logNgr(LOG_TAG, sResponse.toString());

                    // A non-empty error_msg is shown as it is. Otherwise a new ad raises the
                    // user's ad count by one and opens MyAds, while an edit only shows a success
                    // toast.
                    if (sResponse.has("error_msg") && !sResponse.getString("error_msg").isEmpty()) {
                        Toast.makeText(getActivity(), sResponse.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else {
                        if (mObvlId == 0) {
                            AppController.getInstance().getDorrarexUser().setAdsNumUser(AppController.getInstance().getDorrarexUser().getAdsNumUser() + 1);
                            getActivity().startActivity(new Intent(getActivity(), MyAds.class));
                        } else {
                            Toast.makeText(getActivity(), "Объявление обновлено успешно", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply is shown as a toast with its message
                    // and logged.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    Utils.Misc.logNgr(LOG_TAG, e.getMessage());
                }
            } else {
                // no answer or an unreadable one: the button is back for another try
                Toast.makeText(getActivity(), "Не удалось отправить объявление. Попробуйте еще раз.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
