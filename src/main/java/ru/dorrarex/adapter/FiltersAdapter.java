/*
 * Lists the user's saved search filters in a RecyclerView, one row per SpinnerItemFilter. Tapping
 * a row copies the filter's parameters into the search parameters held by the application
 * singleton and opens the ad search screen. The edit button opens the search form in filter mode
 * for that filter. The delete button asks for confirmation, posts the user and filter ids, and on
 * a successful response removes the filter from the shared list and redraws.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.R;
import ru.dorrarex.SearchAds;
import ru.dorrarex.SearchForm;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.SpinnerItemFilter;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.EventViewHolder> {

    final String LOG_TAG = FiltersAdapter.class.getSimpleName();
    /**
     * Held by reference and changed on delete, so the caller's list loses the item as well.
     */
    private ArrayList<SpinnerItemFilter> mItemFilters;
    private Context mContext;
    /**
     * Sent as "user_id" with every delete request.
     */
    private int mCurrentUserId;

    /**
     * The context must be an AppCompatActivity, because the delete button casts it to reach the
     * fragment manager for the confirmation dialog.
     */
    public FiltersAdapter(Context context, ArrayList<SpinnerItemFilter> itemFilters, int userId) {
        mItemFilters = itemFilters;
        mContext = context;
        mCurrentUserId = userId;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.filter_list_item, parent, false);
        EventViewHolder viewHolder = new EventViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.bindFilterItem(mItemFilters.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemFilters.size();
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SpinnerItemFilter mFilterItem;

        @Bind(R.id.filterName)
        TextView mFilterName;

        @Bind(R.id.editFilterBtn)
        ImageButton mEditFilterBtn;

        @Bind(R.id.deleteFiterBtn)
        ImageButton mDeleteFiterBtn;

        @Bind(R.id.filterItemLayout)
        LinearLayout mFilterItemLayout;

        /**
         * ButterKnife fills the annotated fields first. A tap on the row itself then goes to
         * onClick below.
         */
        public EventViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        /**
         * Runs on every bind and sets both button listeners again, so a recycled holder acts on
         * the filter it now shows.
         */
        public void bindFilterItem(final SpinnerItemFilter filterItem) {
            mFilterItem = filterItem;
            // The id and the item are captured here so the delete request sends, and its answer
            // removes, the filter of the row that was bound.
            final int filterId = mFilterItem.getId();
            mFilterName.setText(mFilterItem.getTitle());
            mEditFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The filter id is read from mFilterItem when the button is clicked, so it
                    // follows the holder's latest bind.
                    Intent intent = new Intent(mContext, SearchForm.class);
                    intent.putExtra("filter_id", mFilterItem.getId());
                    intent.putExtra("in_filter_mode", true);
                    mContext.startActivity(intent);
                }
            });
            mDeleteFiterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.ConfirmDialogFragment confirmDialog;
                    confirmDialog = new Utils.ConfirmDialogFragment(mContext);
                    confirmDialog.message.append("Хотите удалить фильтр?");
                    // proccess runs only after the user confirms in the dialog.
                    confirmDialog.setExecuteOnSuccess(confirmDialog.new executeOnSuccess() {
                        @Override
                        public void proccess() {
                            JSONObject jsonBody = new JSONObject();
                            try {
                                jsonBody.put("user_id", mCurrentUserId);
                                jsonBody.put("filter_id", filterId);
                            } catch (JSONException e) {

                            }
                            FFinnJsonRequest jsonRequest = new FFinnJsonRequest(Request.Method.POST,
                                    "https://www.realty-portal.example/android/objavl.php?ajax&mode=user_filter_delete", jsonBody,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Utils.Misc.logNgr(LOG_TAG, response.toString());
                                            // Removes the captured item from the same list that
                                            // getItemCount reads, and notifyDataSetChanged redraws
                                            // every row.
                                            mItemFilters.remove(filterItem);
                                            notifyDataSetChanged();
                                            try {
                                                // The row is already gone at this point. If the
                                                // response has no "msg", only the message is
                                                // skipped.
                                                Utils.Misc.showMessage(mContext, response.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On a failed request the list stays unchanged, and
                                            // the user is asked to try again.
                                            Utils.Misc.showMessage(mContext, "Не удалось удалить фильтр. Попробуйте еще раз.");
                                        }
                                    });
                            jsonRequest.commitRequest("deleteFilter");
                        }
                    });
                    confirmDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Ошибка");
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The search parameters are replaced by an empty object first, so no key from an
            // earlier search is left before the filter's own keys go in.
            AppController.getInstance().setSearchParams(new JSONObject());
            JSONObject mSearchParams = AppController.getInstance().getSearchParams();
            try {
                // Every search started from a filter asks for the total size.
                mSearchParams.put("needTotalSize", "1");
                JSONObject filterParams = mFilterItem.getParams();
                for (Iterator<?> keys = filterParams.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    // An array is flattened to a comma-joined string, for example ["2","3"]
                    // becomes "2,3". Any other value is stored in its string form.
                    if (filterParams.get(key) instanceof JSONArray) {
                        JSONArray tmpArr = filterParams.getJSONArray(key);
                        ArrayList<String> list = new ArrayList<String>();
                        if (tmpArr != null) {
                            for (int i = 0; i < tmpArr.length(); ++i) {
                                list.add(tmpArr.get(i).toString());
                            }
                        }
                        mSearchParams.put(key, TextUtils.join(",", list));
                    } else {
                        mSearchParams.put(key, filterParams.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().setSearchParams(mSearchParams);
            mContext.startActivity(new Intent(mContext, SearchAds.class));
        }
    }
}
