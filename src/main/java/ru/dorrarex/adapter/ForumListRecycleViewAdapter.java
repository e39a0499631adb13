/*
 * Binds the rows of a forum listing cursor to a RecyclerView. Each row is a sub-forum or a topic,
 * and a topic is plain or sticky. The holder derives the row type from the topic id and topic type
 * columns. A first pass sets background and content, and a second pass sets the icon and its
 * visibility from the type and the unread flag. When the adapter's forum id is 705, rows are cards
 * that also show a topic photo, poster avatar, poster name and date; otherwise a linear layout
 * gets a background for its type. Tapping a row opens either the forum list or the topics list.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ru.dorrarex.AppController;
import ru.dorrarex.ForumList;
import ru.dorrarex.R;
import ru.dorrarex.TopicsList;
import ru.dorrarex.frags.ForumListFragment;
import ru.dorrarex.inc.TypefacedTextView;

public class ForumListRecycleViewAdapter extends CursorRecyclerAdapter<ForumListRecycleViewAdapter.ItemViewHolder> {

    /**
     * These types are worked out by the holder on each bind. They only steer how a row is filled,
     * since every row is inflated from mLayout.
     */
    private static final int TOPIC_ITEM = 0;
    private static final int TOPIC_STICKY_ITEM = 1;
    private static final int FORUM_ITEM = 2;

    /**
     * Static and shared by all instances. It is taken from AppController when the class loads, so
     * that instance must exist by then.
     */
    public static ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    final String LOG_TAG = ForumListRecycleViewAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The layout must hold the ids the holder looks up. For forum 705 that is a CardView with id
     * forum_topic_item_layout plus photo, avatar, name and date views; otherwise it is a
     * LinearLayout with that id.
     */
    private int mLayout;
    private int mForumId;

    public ForumListRecycleViewAdapter(Context context, Cursor c, int layout, int forumId) {
        super(c);
        mContext = context;
        mLayout = layout;
        mForumId = forumId;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        // Binding is skipped for a null or empty cursor, so the holder keeps whatever it showed
        // before.
        if (cursor != null && cursor.getCount() > 0) {
            holder.bindCursor(cursor);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public Cursor mItemViewHolderCursor;

        public LinearLayout mForumTopicItemLayout;

        public CardView mForumTopicItemCardViewLayout;
        public NetworkImageView mTopicPhoto;
        public NetworkImageView mPosterAvatar;
        public TextView mPosterName;
        public TextView mPostDate;

        public ImageView mIconView;
        public TypefacedTextView mTitleView;

        public ItemViewHolder(View view) {
            super(view);
            // Only one of the two layout fields is set, and the other stays null. Every later use
            // therefore checks mForumId against 705 in the same way.
            if (mForumId != 705) {
                mForumTopicItemLayout = (LinearLayout) view.findViewById(R.id.forum_topic_item_layout);
            } else {
                mForumTopicItemCardViewLayout = (CardView) view.findViewById(R.id.forum_topic_item_layout);
                mTopicPhoto = (NetworkImageView) view.findViewById(R.id.topicPhoto);
                mPosterAvatar = (NetworkImageView) view.findViewById(R.id.posterAvatar);
                mPosterName = (TextView) view.findViewById(R.id.posterName);
                mPostDate = (TextView) view.findViewById(R.id.postDate);
            }
            mIconView = (ImageView) view.findViewById(R.id.icon);
            mTitleView = (TypefacedTextView) view.findViewById(R.id.title);
        }

        public void bindCursor(Cursor cursor) {
            // All columns are read during this call. The click listeners capture ids in final
            // locals instead of reading the cursor later.
            mItemViewHolderCursor = cursor;

            final int viewType = getItemViewType(mItemViewHolderCursor);

            switch (viewType) {
                case TOPIC_STICKY_ITEM:
                    if (mForumId != 705) {
                        mForumTopicItemLayout.setBackgroundResource(R.drawable.forum_topic_sticky_row_selector);
                    } else {
                        // A sticky card shows no photo or poster; clear what a reused card showed.
                        mTopicPhoto.setImageUrl(null, imageLoader);
                        mPosterAvatar.setImageUrl(null, imageLoader);
                        mPosterName.setText("");
                        mPostDate.setText("");
                    }
                    // Only the drawable is chosen here. Visibility and the click listener are set
                    // in the second switch.
                    mIconView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_new_post_icon));
                    break;

                case TOPIC_ITEM:
                    if (mForumId != 705) {
                        mForumTopicItemLayout.setBackgroundResource(R.drawable.news_list_row_selector);
                    }else{
                        // The photo is requested only when column 6 exceeds 1000; otherwise a reused
                        // card's photo is cleared.
                        if(mItemViewHolderCursor.getInt(ForumListFragment.COL_FIRST_POST_ATTACH_ID) > 1000){
                            // The attachment id is added as the id query parameter of the download
                            // address.
                            mTopicPhoto.setImageUrl("http://www.city-forum.example/forum/download/file.php?id="+mItemViewHolderCursor.getInt(ForumListFragment.COL_FIRST_POST_ATTACH_ID), imageLoader);
                        } else {
                            mTopicPhoto.setImageUrl(null, imageLoader);
                        }
                        // The avatar column is used directly as the image URL.
                        mPosterAvatar.setImageUrl(mItemViewHolderCursor.getString(ForumListFragment.COL_FIRST_POSTER_AVATAR), imageLoader);
                        final int posterId = mItemViewHolderCursor.getInt(ForumListFragment.COL_POSTER_ID);

                        mPosterAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        mPosterName.setText(mItemViewHolderCursor.getString(ForumListFragment.COL_FIRST_POSTER_NAME));
                        // The color is set only for a non-empty value. Color.parseColor accepts
                        // forms such as "#AA0000" and throws IllegalArgumentException for text it
                        // cannot parse.
                        if(!mItemViewHolderCursor.getString(ForumListFragment.COL_FIRST_POSTER_COLOR).isEmpty()){
                            mPosterName.setTextColor(Color.parseColor(mItemViewHolderCursor.getString(ForumListFragment.COL_FIRST_POSTER_COLOR)));
                        }
                        mPostDate.setText(mItemViewHolderCursor.getString(ForumListFragment.COL_TOPIC_CREATED_TEXT));
                    }
                    mIconView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_new_post_icon));
                    break;
                default:
                    if (mForumId != 705) {
                        mForumTopicItemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    }
                    // Forum rows end up visible anyway, because the FORUM_ITEM case below sets the
                    // forum icon and shows it.
                    mIconView.setVisibility(View.GONE);
                    break;
            }

            // The second pass handles the icon: topics show it only when unread, and forums always
            // show it, with a drawable that depends on the unread flag.
            switch (viewType) {
                case TOPIC_STICKY_ITEM:
                case TOPIC_ITEM: // если это тема, то устанавливаем нужную иконку

                    // если в теме есть непрочитанные сообщения
                    if (mItemViewHolderCursor.getInt(ForumListFragment.COL_UNREAD) == 1) {
                            // Tapping the unread icon opens the topic with topic_unread set to 1.
                            // A tap on the rest of the row goes through clickProcess without that
                            // flag.
                            final int topicId = mItemViewHolderCursor.getInt(ForumListFragment.COL_TOPIC_ID);
                            mIconView.setVisibility(View.VISIBLE);
                            mIconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, TopicsList.class);
                                    intent.putExtra("topic_id", topicId);
                                    intent.putExtra("topic_unread", 1);
                                    mContext.startActivity(intent);
                                }
                            });
                    } else {
                        // Hidden explicitly, because a recycled holder may have shown the icon for
                        // an unread topic.
                        mIconView.setVisibility(View.GONE);
                    }
                    break;
                case FORUM_ITEM:
                    // A value of 1 in the unread column chooses the unread forum icon; any other
                    // value chooses the plain one.
                    if (mItemViewHolderCursor.getInt(ForumListFragment.COL_UNREAD) == 1) {
                        mIconView.setImageResource(R.drawable.ic_forum_icon_unread);
                    } else {
                        mIconView.setImageResource(R.drawable.ic_forum_icon);
                    }
                    mIconView.setVisibility(View.VISIBLE);
                    break;
            }

            // All three ids are read for every row type, and clickProcess decides from fid alone
            // whether the row opens a forum.
            final int fid = mItemViewHolderCursor.getInt(ForumListFragment.COL_FORUM_ID);
            final int tid = mItemViewHolderCursor.getInt(ForumListFragment.COL_TOPIC_ID);
            final int topicStatus = mItemViewHolderCursor.getInt(ForumListFragment.COL_TOPIC_STATUS);

            // One column holds the topic title or the forum name, depending on the row.
            mTitleView.setText(mItemViewHolderCursor.getString(ForumListFragment.COL_TOPIC_FORUM_NAME));

            // The listener goes on whichever layout exists for this forum id.
            if (mForumId != 705) {
                mForumTopicItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickProcess(fid, tid, topicStatus);
                    }
                });
            } else {
                mForumTopicItemCardViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickProcess(fid, tid, topicStatus);
                    }
                });
            }
        }

        /**
         * Метод в зависимости от контекста открывает разные вью
         *
         * @param fid         id форума
         * @param tid         id темы
         * @param topicStatus статус темы
         */
        private void clickProcess(int fid, int tid, int topicStatus) {
            // For example, fid 12 opens ForumList with forum_id 12, while fid 0 and tid 345 open
            // TopicsList with topic_id 345 and the topic status.
            Intent intent;

            // если fid > 0, то это форум, иначе это тема
            if (fid > 0) {
                intent = new Intent(mContext, ForumList.class);
                intent.putExtra("forum_id", fid);
                mContext.startActivity(intent);
            } else {
                intent = new Intent(mContext, TopicsList.class);
                intent.putExtra("topic_id", tid);
                intent.putExtra("topic_status", topicStatus);
                mContext.startActivity(intent);
            }
        }

        /**
         * A topic id above 0 with topic type 0 gives TOPIC_ITEM, and with type 1 or 2 gives
         * TOPIC_STICKY_ITEM. Anything else, such as topic id 0 or type 3, gives FORUM_ITEM. For
         * example, topic id 50 with type 2 is sticky.
         */
        private int getItemViewType(Cursor cursor) {
            int type;

            if (cursor.getInt(ForumListFragment.COL_TOPIC_ID) > 0 && cursor.getInt(ForumListFragment.COL_TOPIC_TYPE) == 0) { // если это тема и не sticky
                type = TOPIC_ITEM;
            } else if (cursor.getInt(ForumListFragment.COL_TOPIC_ID) > 0 && cursor.getInt(ForumListFragment.COL_TOPIC_TYPE) == 1) { // если это тема и sticky
                type = TOPIC_STICKY_ITEM;
            } else if (cursor.getInt(ForumListFragment.COL_TOPIC_ID) > 0 && cursor.getInt(ForumListFragment.COL_TOPIC_TYPE) == 2) { // если это тема и sticky
                type = TOPIC_STICKY_ITEM;
            } else {
                type = FORUM_ITEM;
            }
            return type;
        }
    }
}
