/*
 * Drives a RecyclerView of property listings from a list of Obvl objects shared with the caller.
 * onCreateViewHolder inflates obvl_list_item and wraps it in an EventViewHolder, whose fields
 * ButterKnife binds. bindObvlItem fills the row and chooses between edit/delete controls for the
 * current user's own listings and a favorite toggle for everyone else's. A delete runs only after
 * a confirmation dialog and a successful POST to the server, after which the listing is removed
 * from the shared list. Tapping a row opens ObvlItemActivity with the listing id.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AddEditAds;
import ru.dorrarex.AppController;
import ru.dorrarex.ObvlItemActivity;
import ru.dorrarex.R;
import ru.dorrarex.inc.AdsNotes;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.FavorAds;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.Obvl;

public class ObvlsAdapter extends RecyclerView.Adapter<ObvlsAdapter.EventViewHolder>
{

	/**
	 * Held by reference, not copied, so removals done after a delete also change the caller's
	 * list.
	 */
	private ArrayList<Obvl> mObvls;
	private Context mContext;
	/**
	 * Compared with each listing's user id; a listing whose user id is 0 or less never counts as
	 * owned, even if this value is also 0.
	 */
	private int mCurrentUserId;
	/**
	 * One FavorAds instance serves every row of this adapter.
	 */
	private FavorAds mFavorAds = new FavorAds();
    private AdsNotes mAdsNotes = new AdsNotes();

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    final String LOG_TAG = ObvlsAdapter.class.getSimpleName();
	
	public ObvlsAdapter(Context context, ArrayList<Obvl> obvlItems, int currentUserId)
	{
		mObvls = obvlItems;
		mContext = context;
		mCurrentUserId = currentUserId;
	}

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.obvl_list_item, viewGroup, false);
        EventViewHolder viewHolder = new EventViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int i)
    {
        // The holder may be a recycled one, so bindObvlItem must reset every view it touches.
        holder.bindObvlItem(mObvls.get(i));
    }

    @Override
    public int getItemCount()
    {
        return mObvls.size();
    }


	public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public Obvl mObvlItem;

        @Bind(R.id.listImage) NetworkImageView mListImage;
        @Bind(R.id.listImageSlug) ImageView mListImageSlug;
		@Bind(R.id.cost) TextView mCost;

        @Bind(R.id.editIconsWrap) LinearLayout mEditIconsWrap;
		@Bind(R.id.editAdsBtn) ImageButton mEditAdsBtn;
		@Bind(R.id.deleteAdsBtn) ImageButton mDeleteAdsBtn;
		@Bind(R.id.favorAdsBtn) ImageButton mFavorAdsBtn;

        @Bind(R.id.address) TextView mAddress;
        @Bind(R.id.ads_nedv_type) TextView mAdsNedvType;
        @Bind(R.id.floor_title) TextView mFloorTitle;
        @Bind(R.id.floor) TextView mFloor;
        @Bind(R.id.floorWrap) LinearLayout mFloorWrap;
        @Bind(R.id.squareWrap) LinearLayout mSquareWrap;
        @Bind(R.id.square) TextView mSquare;
        @Bind(R.id.obvlLayout) LinearLayout mObvlLayout;
        @Bind(R.id.discount) TextView mDiscount;
        @Bind(R.id.meterPrice) TextView mMeterPrice;
        @Bind(R.id.novostroyIcon) ImageView mNovostroyIcon;


		public EventViewHolder(View itemView)
		{
			super(itemView);
            // Binding happens before any bindObvlItem call, so the annotated fields are set when a
            // row is filled.
            ButterKnife.bind(this, itemView);
			// The holder itself handles row taps, so a tap anywhere on the row outside the buttons
			// opens the listing.
			itemView.setOnClickListener(this);
		}
		
		public void bindObvlItem(final Obvl obvlItem)
		{
			// Kept on the holder so that onClick opens the listing currently bound, not the one
			// the recycled row first showed.
			mObvlItem = obvlItem;

            final int adsId = mObvlItem.getId();

            if (mObvlItem.getNovostroy() > 0) {
                mNovostroyIcon.setVisibility(View.VISIBLE);
            } else {
                mNovostroyIcon.setVisibility(View.GONE);
            }


            if (mObvlItem.getDiscount() > 0) {
                mDiscount.setVisibility(View.VISIBLE);
            } else {
                mDiscount.setVisibility(View.GONE);
            }


            if (mObvlItem.getMeterPrice() > 0) {
                mMeterPrice.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the sup tag, so the unit shows as square metres with a
                // raised 2 after the formatted price.
                mMeterPrice.setText(Html.fromHtml(Utils.Text.formatNum(mObvlItem.getMeterPrice()) + " руб./м<sup>2</sup>"));
            } else {
                mMeterPrice.setVisibility(View.GONE);
            }


			if (mObvlItem.getImage().contains("http://")) {
                mListImage.setImageUrl(mObvlItem.getImage(), imageLoader);
                mListImageSlug.setVisibility(View.GONE);
                mListImage.setVisibility(View.VISIBLE);
			} else {
                mListImage.setVisibility(View.GONE);
                mListImageSlug.setVisibility(View.VISIBLE);
			}
			
			mCost.setText(mObvlItem.getCost() + " руб.");
			mAdsNedvType.setText(mObvlItem.getBsaTypeName() + ": " + mObvlItem.getNedvType());

            // Address, floor and square are strings; an empty string hides its block, and each
            // branch sets visibility because the row may be recycled.
            if (mObvlItem.getAddress().isEmpty()) {
                mAddress.setVisibility(View.GONE);
            } else {
                mAddress.setVisibility(View.VISIBLE);

                mAddress.setText(mObvlItem.getAddress());
            }

            if (mObvlItem.getFloor().isEmpty()) {
                mFloorWrap.setVisibility(View.GONE);
            } else {
                mFloorWrap.setVisibility(View.VISIBLE);

                mFloor.setText(mObvlItem.getFloor());
            }

            if (mObvlItem.getSquare().isEmpty()) {
                mSquareWrap.setVisibility(View.GONE);
            } else {
                mSquareWrap.setVisibility(View.VISIBLE);

                mSquare.setText(mObvlItem.getSquare());
            }

			// The edit and delete controls appear only when the listing has a positive owner id
			// that equals the current user's id; otherwise the favorite button appears.
			if (mObvlItem.getUserId() > 0 && mObvlItem.getUserId() == mCurrentUserId) {
				mFavorAdsBtn.setVisibility(View.GONE);
				
				mEditIconsWrap.setVisibility(View.VISIBLE);
				
				mEditAdsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(mContext, AddEditAds.class);
						// The same "obvl_id" extra key is used when onClick opens the listing
						// view.
						in.putExtra("obvl_id", adsId);
                        mContext.startActivity(in);
					}
				});
				
				mDeleteAdsBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utils.ConfirmDialogFragment confirmDialog = new Utils.ConfirmDialogFragment(mContext);		

						confirmDialog.message.append("Хотите удалить это объявление?");
						// executeOnSuccess is an inner class of the dialog, so it is created on
						// the confirmDialog instance; proccess runs only after the user confirms.
						confirmDialog.setExecuteOnSuccess(confirmDialog. new executeOnSuccess() {
							
							@Override
							public void proccess() {
								JSONObject jsonBody = new JSONObject();

								try {
									// If put fails, the exception is ignored and the request is
									// sent with whatever fields were set.
									jsonBody.put("user_id", mCurrentUserId);
									jsonBody.put("ads_id", adsId);
								} catch (JSONException e) {}

                                // The request posts the JSON body with user_id and ads_id, and
                                // both listeners run later, when the response or error arrives.
                                FFinnJsonRequest objRequest = new FFinnJsonRequest(Request.Method.POST, "http://www.listings.example/android/objavl.php?ajax&mode=ads_delete", jsonBody, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										Utils.Misc.logNgr(LOG_TAG, response.toString());

										// Removes by object, not by position, so it stays correct
										// if the list shifted or the row was reused while the
										// request was pending.
										mObvls.remove(obvlItem);

										notifyDataSetChanged();

										try {
											// The server reply must carry a "msg" string; if it is
											// missing, the stack trace is printed and no message
											// is shown, but the removal above has already
											// happened.
											Utils.Misc.showMessage(mContext, response.getString("msg"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Every Volley failure shows the same generic message and
										// leaves the listing in the list.
										Utils.Misc.showMessage(mContext, mContext.getString(R.string.exception_message));
									}
								});

                                objRequest.commitRequest("deleteObvl");		
					         }

					     });
						
						// The cast requires the adapter's context to be an AppCompatActivity, so
						// the adapter must be created with an activity context for delete to work.
						FragmentManager f = ((AppCompatActivity)mContext).getSupportFragmentManager();
						confirmDialog.show(f, "Ошибка");        																
					}
				});				
			} else {
				// The edit buttons keep any listeners from an earlier owned listing, but they are
				// hidden, so those listeners cannot be reached from this row.
				mEditIconsWrap.setVisibility(View.GONE);
				mFavorAdsBtn.setVisibility(View.VISIBLE);
				// Called on each bind with this listing's id and the button, before the click
				// listener is attached.
				mFavorAds.toggleFavorStatus(mContext, adsId, mFavorAdsBtn);
				
				mFavorAdsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mFavorAds.processClick(mContext, adsId, mFavorAdsBtn);
					}
				});
			}
		}
		
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, ObvlItemActivity.class);
			// Reads the id from mObvlItem, which reflects the latest bind of this holder.
			intent.putExtra("obvl_id", mObvlItem.getId());
			mContext.startActivity(intent);
		}
	}
}
