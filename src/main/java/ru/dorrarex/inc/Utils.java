/*
 * Static helpers for an Android app, grouped into nested classes. There are two dialog fragments
 * that keep their texts in saved instance state, and text helpers for comment fields, Russian
 * plural forms, email checks and number grouping. Login state is read from a private user-data
 * preferences file. An avatar is kept as a file on external storage. Misc covers preferences,
 * screen size, view ids, toasts, speech input and a daily expiry check, and Urls holds endpoint
 * strings. Misc.getPrefs opens one shared preferences file for most Misc helpers and for
 * DorrarexUserUtils.getUserName. The user-data file is read by both user classes and written by
 * storeAvatar.
 */
package ru.dorrarex.inc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static final String LOG_TAG = Utils.class.getSimpleName();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000. This is computed in int arithmetic, which is within int
     * range, then widened to long. checkIfTimeExpired compares elapsed milliseconds against it.
     */
    public static final long UPDATE_FREQ = 24 * 60 * 60 * 1000; // 24 часа в милисекундах

    /**
     * File name opened by Misc.getPrefs, so every Misc preference read and write and
     * DorrarexUserUtils.getUserName go to this one file.
     */
    public static final String MY_SP = "my_shared_pref";

    /**
     * Yes/no dialog. The caller creates it, appends text to message, optionally sets an
     * executeOnSuccess action, then shows it. The lint suppression allows the constructor that
     * takes arguments.
     */
    @SuppressLint("ValidFragment")
    public static final class ConfirmDialogFragment 
    extends DialogFragment {
        
        private Context context;
        executeOnSuccess bgExec;
        
        /**
         * Keeps the context and starts with an empty message that the caller fills before showing.
         */
        public ConfirmDialogFragment(Context context) {
            this.context = context;
            this.message = new StringBuilder();
        }
        // For the system, which re-creates the dialog (e.g. on rotation) and restores its text.
        public ConfirmDialogFragment() {
            this.message = new StringBuilder();
        }
        /**
         * Public so callers append to it directly. Its text becomes the dialog body in
         * onCreateDialog and is saved under "message" in onSaveInstanceState.
         */
        public StringBuilder message;
        
        /**
         * On re-creation the saved text is appended to message; since a fresh instance starts
         * empty, the body equals the saved text. The negative button has no listener, so "Нет"
         * only closes the dialog.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) { 
            if (savedInstanceState != null) {
                message.append(savedInstanceState.getString("message"));
            }
            return new AlertDialog.Builder(getActivity())
                .setTitle("Уверены") 
                .setMessage(message.toString()) 
                .setPositiveButton("Да",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A re-created dialog has lost the action it confirms.
                            if (bgExec != null) bgExec.proccess();
                        }
                    }
                )
                .setNegativeButton("Нет", null)
                .create();
        }
        /**
         * Inner, not static, so an instance needs an enclosing dialog, e.g. dialog.new
         * executeOnSuccess() { ... }. proccess does nothing unless a subclass overrides it.
         */
        public abstract class executeOnSuccess {
            public void proccess() {
                
            }
        };
        
        /**
         * Must be set before the user presses "Да". It is not written to the bundle, so it lasts
         * only for this instance.
         */
        public void setExecuteOnSuccess (executeOnSuccess exec) {
            bgExec = exec;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Same key that onCreateDialog reads back, so the two must change together.
            outState.putString("message", message.toString());
        }
    }
    
    /**
     * One-button dialog with a title ("Ошибка" unless the title constructor is used) and a message
     * the caller appends to mErrorMessage. The close button runs mClickListener when one was
     * given; with null it just dismisses.
     */
    @SuppressLint("ValidFragment")
    public static final class ErrorDialogFragment 
    extends DialogFragment {
        private Context mContext;
        private DialogInterface.OnClickListener mClickListener = null;
        public StringBuilder mErrorMessage;
        
        public String mDialogTitle = "Ошибка";
        
        public ErrorDialogFragment(Context context) {
            this.mContext = context;
            this.mErrorMessage = new StringBuilder();
        }
        
        // For the system, which re-creates the dialog (e.g. on rotation) and restores its texts.
        public ErrorDialogFragment() {
            this.mErrorMessage = new StringBuilder();
        }
        
        public ErrorDialogFragment(Context context, DialogInterface.OnClickListener clickListener) {
            this.mContext = context;
            this.mErrorMessage = new StringBuilder();
            this.mClickListener = clickListener;
        }
        
        public ErrorDialogFragment(Context context, String dialogTitle) {
            this.mContext = context;
            this.mErrorMessage = new StringBuilder();
            this.mDialogTitle = dialogTitle;
        }
        
        public Dialog onCreateDialog(Bundle savedInstanceState) { 
            if (savedInstanceState != null) {
                // A restored title replaces the current one, while the message is appended to the
                // empty builder. The click listener is not part of the saved state, so a
                // re-created dialog closes without running it.
                mDialogTitle = savedInstanceState.getString("title");
                mErrorMessage.append(savedInstanceState.getString("message"));
            }
            return new AlertDialog.Builder(getActivity()) 
                .setTitle(mDialogTitle) 
                .setMessage(mErrorMessage.toString()) 
                .setNegativeButton("Закрыть", mClickListener)
                .create(); 
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("title", mDialogTitle);
            outState.putString("message", mErrorMessage.toString());
        }
    } 
    
    public static final class Text {
        
        /**
         * Html.toHtml wraps the field text in a paragraph tag. handleOneParagraph strips that tag
         * so the line break and the bold "name, " follow the existing text directly. An empty
         * field gets only the bold name and comma.
         */
        public static void answerToPersonAction(Activity activity, EditText comment, String user_name) {
            
            if (comment.getText().length() > 0) {
            
                SpannableStringBuilder cleaned_text = new SpannableStringBuilder(Html.toHtml(comment.getText()));

                handleOneParagraph(cleaned_text);

                comment.setText( Html.fromHtml(cleaned_text.toString() +"<br><b>"+ user_name +"</b>, ") );

            } else {
                comment.setText( Html.fromHtml("<b>"+ user_name +"</b>, ") );
            }

            comment.requestFocus();

            // Puts the cursor after the inserted "name, " so typing continues the reply.
            comment.setSelection(comment.getText().length());

            // SHOW_IMPLICIT asks for the soft keyboard for the focused field; the request comes
            // after requestFocus so the keyboard targets this field.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
        }
        
        /**
         * Edits text in place. It finds the first case-insensitive "<p", deletes through the next
         * '>', then scans back from the end and deletes the last "</p>". Example: "<p
         * dir=\"ltr\">Hi</p>\n" has its opening tag at 0 and '>' at 12, so 0..13 goes, leaving
         * "Hi</p>\n". The backward scan finds "</p>" at 2..6, giving "Hi\n".
         */
        public static void handleOneParagraph(SpannableStringBuilder text) {
            
            int text_len = text.length();

            // у нас только один тег <p>...</p>, поэтому ищем <p> и удаляем открывающий и закрывающий теги.
            if (text_len < 2)
                return;

            // Index of the first "<p"; after the loop it is the match position.
            int p_tag_pos = 0;

            while (p_tag_pos < text_len) {

                String tmp_str = text.toString().substring(p_tag_pos, p_tag_pos+2);

                if ( tmp_str.equalsIgnoreCase("<p") )
                    break;

                p_tag_pos++;
            }

            // Re-reads the two characters at p_tag_pos to tell whether the loop stopped on a
            // match.
            String tmp_str = text.toString().substring(p_tag_pos, p_tag_pos+2);

            if ( tmp_str.equalsIgnoreCase("<p") ) {

                // ищем символ '>', которым заканчивается открывающий тег
                int close_pos = p_tag_pos + 1;

                // If no '>' follows the "<p", the opening tag is incomplete and the method returns
                // with text unchanged.
                while (close_pos < text_len) {
                    CharSequence cur_text = text.subSequence(close_pos, close_pos+1);

                    if (cur_text.toString().equalsIgnoreCase(">"))
                        break;

                    close_pos++;
                }

                // сейчас на позиции close_pos находится конец открывающего тега.
                // удаляем тег целиком
                if (close_pos < text_len)
                    text.replace(p_tag_pos, close_pos+1, "");
                else
                    return;


                // The deletion shortened the text, so the length is re-read before scanning from
                // the new end.
                text_len = text.length();

                // теперь ищем текст </p>. начинаем с конца
                int i = text_len;
                // Only windows starting at or after where the opening tag stood are checked. If no
                // "</p>" is found there, only the opening tag has been removed.
                while (i >= p_tag_pos+4) {

                    tmp_str = text.subSequence(i-4, i).toString();

                    if ( tmp_str.equalsIgnoreCase("</p>") ) {
                        text.replace(i-4, i, "");
                        break;
                    }

                    i--;
                }
            }
        }
        
        /**
         * Picks a Russian noun form by number, using titles[0], titles[1] and titles[2]. 1, 21 and
         * 101 give titles[0] (11 does not, since 11 % 100 is between 10 and 20). 2–4 and 22–24
         * give titles[1]. 0, 5–20 and 25–30 give titles[2]. Negative n yields negative remainders
         * that match no branch, so the result is "".
         */
        public static final String numDecl(int n, String[] titles) {

            return (n % 10 == 0 || (n % 100 > 10 && n % 100 < 20) || (n % 10 > 4 && n % 10 < 10)) ? 
            titles[2] : ((n % 10 == 1) ? 
            titles[0] : ((n % 10 > 1 && n % 10 < 5) ? titles[1] : "") );
        }
        
        public static final boolean isEmailValid(CharSequence email) {
            boolean isValid = false;

            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            CharSequence inputStr = email;

            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);

            if(matcher.matches()) 
                isValid = true;

            return isValid;
        }
        
        /**
         * Null and "" are returned as given. Otherwise only the first character changes, e.g.
         * "Hello" becomes "hello".
         */
        public static final String asLowerCaseFirstChar(String target) {
            return (target == null || target.length() == 0) ? 
                target : new StringBuilder()
                    .append(Character.toLowerCase(target.charAt(0)))
                    .append(target.length() > 1 ? target.substring(1) : "")
                    .toString();
        }

        /**
         * Same rules as asLowerCaseFirstChar: "hello" becomes "Hello", and null or "" come back
         * unchanged.
         */
        public static final String asUpperCaseFirstChar(String target) {
            return (target == null || target.length() == 0) ? 
                target : new StringBuilder()
                    .append(Character.toUpperCase(target.charAt(0)))
                    .append(target.length() > 1 ? target.substring(1) : "")
                    .toString();
        } 
        
        /**
         * Integer.parseInt throws NumberFormatException for non-digits or values beyond int range.
         */
        @SuppressLint("DefaultLocale")
        public static final String formatNum(String adsNum) {
            return String.format("%,d", Integer.parseInt(adsNum)).replace(',', ' ');
        }
        @SuppressLint("DefaultLocale")
        public static final String formatNum(int adsNum) {
            // "%,d" groups digits with the default locale's separator, and commas are then turned
            // into spaces. With a comma-grouping locale, 1234567 becomes "1 234 567"; separators
            // other than ',' stay as the locale formats them.
            return String.format("%,d", adsNum).replace(',', ' ');
        }
                
    }
    
    /**
     * A user counts as logged in when the user-data file holds a user id above 0; a missing id
     * reads as 0, i.e. not logged in.
     */
    public static final class DorrarexUserUtils {
        public static final boolean checkIfUserIsLogged(Context context) {
            SharedPreferences mSharedPrefs = 
                context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

            int user_id_tmp = mSharedPrefs.getInt("user_data_user_id", 0);

            return (user_id_tmp > 0);
        }
        
        /**
         * Reads key "username" from the Misc preferences file, not the user-data file that
         * NgrUserStatic.getUserName reads.
         */
        public static final String getUserName(Context context) {
            return Misc.getPrefs(context).getString("username", "");
        }
        
        /**
         * Returns the id boxed as Integer; an absent id gives 0, not null.
         */
        public static final Integer getUserId(Context context) {
            SharedPreferences mSharedPrefs = 
                context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

            return mSharedPrefs.getInt("user_data_user_id", 0);
        }
    }
    
    public static final class NgrUserStatic {
        
        /**
         * Leaves the image view unchanged when the avatar path can't be made or the file doesn't
         * exist. getAvatarFile may create the directory as a side effect.
         */
        public static final void setAvatar(Activity activity, ImageView userAvatar) {
            File file_tmp = getAvatarFile(activity);

            if (file_tmp != null && file_tmp.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file_tmp.getAbsolutePath());
                userAvatar.setImageBitmap(myBitmap);
            }
        }
        
        /**
         * Writes the bitmap as PNG (the quality value does not affect lossless PNG). Only after
         * the stream closes without an exception does it set a saved-on-disk flag in the user-data
         * file with a synchronous commit.
         */
        public static final void storeAvatar(Activity activity, Bitmap image) {

            File pictureFile = getAvatarFile(activity);
            if (pictureFile == null) {
                Misc.logNgr(LOG_TAG,  "Error creating media file, check storage permissions: " );
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                image.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();

                SharedPreferences mSharedPrefs = 
                    activity.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

                SharedPreferences.Editor e = mSharedPrefs.edit();
                e.putBoolean("ngr_user_avatar_saved_on_disk", true);
                e.commit();

            } catch (FileNotFoundException e) {
                Misc.logNgr(LOG_TAG,  "File not found: " + e.getMessage());
            } catch (IOException e) {
                Misc.logNgr(LOG_TAG,  "Error accessing file: " + e.getMessage());
            }  
        }
        
        /**
         * Builds <external storage>/Android/data/<package>/Files/ngr_user_avatar.jpg. It returns
         * null only when the directory is missing and can't be created; otherwise it returns the
         * File whether or not it exists yet.
         */
        public static final File getAvatarFile(Activity activity) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() +"/Android/data/"
            + activity.getPackageName() + "/Files");

            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists()) {
                if (! mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Create a media file name
            return new File(mediaStorageDir.getPath() + File.separator +"ngr_user_avatar.jpg");
        }
        
        /**
         * Same file, key and rule as DorrarexUserUtils.checkIfUserIsLogged: logged in only when
         * the stored id is above 0.
         */
        public static final boolean checkIfUserIsLogged(Context context) {
            SharedPreferences mSharedPrefs = 
                context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

            int user_id_tmp = mSharedPrefs.getInt("user_data_user_id", 0);

            return (user_id_tmp > 0);
        }
        /**
         * Returns "" when no name is stored.
         */
        public static final String getUserName(Context context) {
            SharedPreferences mSharedPrefs = 
                context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

            return mSharedPrefs.getString("user_data_username", "");
        }
        public static final Integer getUserId(Context context) {
            SharedPreferences mSharedPrefs = 
                context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);

            return mSharedPrefs.getInt("user_data_user_id", 0);
        }
        
    }
    public static final class Misc {
        public static final SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(MY_SP, Context.MODE_PRIVATE);
        }
        
        /**
         * Pixel width of the default display as reported by getMetrics; getScreenHeight below
         * reads the height from the same metrics.
         */
        public static final int getScreenWidth(Activity context) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            
            return displaymetrics.widthPixels;
        }
        
        public static final int getScreenHeight(Activity context) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            
            return displaymetrics.heightPixels;
        }
        
        /**
         * Below API 17 ids come from the local counter in generateViewId; from API 17 on the
         * platform generator is used.
         */
        public static final int getViewId() {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? generateViewId() : View.generateViewId();
        }
        
        // API < 17
        private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

        /**
         * Returns the current counter value and advances it, so ids run 1, 2, 3 … up to 0x00FFFFFF
         * (16,777,215) and then restart at 1. If another thread changes the counter between get
         * and compareAndSet, the loop retries with the new value.
         */
        public static final int generateViewId() {
            for (;;) {
                final int result = sNextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
        
        public static final void logNgr(String LOG_TAG_INNER, String message) {
        }
        
        /**
         * duration goes straight to Toast.makeText, normally Toast.LENGTH_SHORT or
         * Toast.LENGTH_LONG; the overloads below fix it to long or short.
         */
        public static final void showMessage(Context context, String errorMessage, int duration) {
            Toast toast = Toast.makeText(context, errorMessage, duration);
            toast.show();
        }
        public static final void showMessage(Context context, String errorMessage) {
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
            toast.show();
        }
        public static final void showMessageShort(Context context, String errorMessage) {
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
        
        /**
         * The caller starts this intent, typically for a result, to get speech input. The
         * free-form model suits general phrases, and the prompt is shown while listening.
         */
        public static final Intent getSpeechRecognizerIntent() {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Скажите слово или фразу");
        
            return intent;
        }
        
        /**
         * True when the key was never stored (reads as 0) or more than a day has passed since it
         * was stored. Example: stored 1,000 and now 86,401,001 gives 86,400,001 > 86,400,000, so
         * true. The value must be written with the long overload of updateSharedPrefValue; an int
         * stored under the key makes getLong throw ClassCastException.
         */
        public static final boolean checkIfTimeExpired(Context context, String key) {
            SharedPreferences sp = getPrefs(context);
            
            long timeNow = System.currentTimeMillis();
            long tmpVal = sp.getLong(key, 0);
            
            return tmpVal == 0 || (timeNow - tmpVal) > UPDATE_FREQ;
        }
        
        /**
         * Returns "" when the key is absent.
         */
        public static final String getSharedPrefValue(Context context, String key) {
            return getPrefs(context).getString(key, "");
        }
        
        /**
         * Returns 0 when the key is absent.
         */
        public static final int getSharedPrefValueInt(Context context, String key) {
            return getPrefs(context).getInt(key, 0);
        }
        
        /**
         * The overload is picked by the static type of val, so a timestamp passed as int lands
         * here. commit writes synchronously, and its success flag is ignored.
         */
        public static final void updateSharedPrefValue(Context context, String key, int val) {
            
            SharedPreferences sp = getPrefs(context);
            
            SharedPreferences.Editor e = sp.edit();
            e.putInt(key, val);
            e.commit();
        }
        
        /**
         * Stores a long; this is the form checkIfTimeExpired reads back.
         */
        public static final void updateSharedPrefValue(Context context, String key, long val) {
            
            SharedPreferences sp = getPrefs(context);
            
            SharedPreferences.Editor e = sp.edit();
            e.putLong(key, val);
            e.commit();
        }
        
        /**
         * Stores a string; getSharedPrefValue reads it back.
         */
        public static final void updateSharedPrefValue(Context context, String key, String val) {
            
            SharedPreferences sp = getPrefs(context);
            
            SharedPreferences.Editor e = sp.edit();
            e.putString(key, val);
            e.commit();
        }
        
        /**
         * Removing an absent key leaves the file as it was.
         */
        public static final void removeFromSharedPref(Context context, String key) {
            getPrefs(context).edit().remove(key).commit();
        }
    }
    
    /**
     * Server endpoints. Most are a base ending in "?ajax&" plus a "mode=…" or
     * "realm=common&action=…" parameter. The forum entries end in "f=", "t=" or "p=" so the caller
     * appends an id.
     */
    public static final class Urls {

        public static final String DOM72_SCRIPT         = "https://www.realty-portal.example/android/objavl.php?ajax&";
        public static final String USER_FILTERS         = DOM72_SCRIPT +"mode=user_filters";
        public static final String LOAD_MORE_NEWS       = "http://www.city-portal.example/android/ngr.php?ajax&realm=common&action=loadMoreNews";
        public static final String USER_FILTER_DELETE   = DOM72_SCRIPT +"mode=user_filter_delete";
        public static final String USER_FORM_OPTIONS    = DOM72_SCRIPT +"mode=user_options_form_list";
        public static final String SEARCH_FORM_OPTIONS  = DOM72_SCRIPT +"mode=search_form_options";
        public static final String NEDV_TYPES           = DOM72_SCRIPT +"mode=nedv_types";
        public static final String FILTER_DATA          = DOM72_SCRIPT +"mode=user_filter_data";
        public static final String USER_FILTER_SAVE     = DOM72_SCRIPT +"mode=user_filter_save";
        public static final String USER_FILTER_PRESEARCH= DOM72_SCRIPT +"mode=user_filter_presearch";
        public static final String SAVE_OPTIONS         = DOM72_SCRIPT +"mode=save_options";
        public static final String SAVE_OPTIONS_POST    = DOM72_SCRIPT +"mode=save_options_post";
        public static final String USER_FILTER_RESULTS  = DOM72_SCRIPT +"mode=user_filter_results";
        public static final String USER_FAVORITE_ADS    = DOM72_SCRIPT +"mode=user_favorite_ads";
        public static final String USER_ADS             = DOM72_SCRIPT +"mode=user_ads";
        public static final String SAVE_ADS_NOTE        = DOM72_SCRIPT +"mode=save_ads_note";
        public static final String ADS_NUM              = DOM72_SCRIPT +"mode=get_ads_num";
        public static final String ADS_ADDEDIT          = DOM72_SCRIPT +"mode=ads_add_edit";
        public static final String ADS_DELETE           = DOM72_SCRIPT +"mode=ads_delete";
        public static final String ADS_DATA             = DOM72_SCRIPT +"mode=get_ads_data";
        public static final String ADS_LOGIN            = DOM72_SCRIPT +"mode=login";
        public static final String USER_IMAGE           = DOM72_SCRIPT +"mode=user_image";
        public static final String OBJAVL_LIST          = DOM72_SCRIPT +"mode=objavl_list";
        public static final String OBJAVL_LIST_JSON     = DOM72_SCRIPT +"mode=objavl_list_json";
        public static final String SEARCH_FORM_OPTIONS_JSON = DOM72_SCRIPT +"mode=search_form_options_json";
        public static final String REGISTER_LOGIN       = "https://www.city-portal.example/android/objavl.php?ajax&mode=register";
        public static final String NGR_SCRIPT           = "http://www.city-portal.example/android/objavl.php?ajax&";
        public static final String PATH_TO_USER_PHOTO   = "http://pics.realty-portal.example/imgfiles/avatars/";
        
        // NGR
        public static final String NGR_SCRIPT_COMMON    = "https://www.city-portal.example/android/ngr.php?ajax&";
        public static final String NGR_COMMON_LOGIN     = NGR_SCRIPT_COMMON +"realm=common&action=login";
        public static final String ADD_COMMENT          = NGR_SCRIPT_COMMON +"realm=common&action=addComment";
        public static final String ADD_POST             = NGR_SCRIPT_COMMON +"realm=common&action=addPost";
        public static final String NEW_TOPIC            = NGR_SCRIPT_COMMON +"realm=common&action=newTopic";
        public static final String NEWS_COMMENTS        = NGR_SCRIPT_COMMON +"realm=common&action=newsComments";
        public static final String FILL_NEWS_GAPS       = NGR_SCRIPT_COMMON +"realm=common&action=fillNewsGaps";
        public static final String NEWS_BY_RUBRICS      = NGR_SCRIPT_COMMON +"realm=common&action=loadNewsByRubric";
        
        // Тянем посты с форума
        public static final String GET_FORUMS_TOPICS        = "http://www.city-portal.example/android/viewforum.php?f=";
        public static final String GET_FORUMS_POSTS         = "http://www.city-portal.example/android/viewtopic.php?t=";
        public static final String GET_FORUMS_POSTS_BY_POST_ID = "http://www.city-portal.example/android/viewtopic.php?p=";

        
        /**
         * Example: "42" gives the photo base followed by "42.jpg"; getUserAvatarPath("42") ends in
         * "42-avatar.jpg".
         */
        public static final String getUserPhotoPath(String imageName) {
            return PATH_TO_USER_PHOTO +imageName+".jpg";
        }
        public static final String getUserAvatarPath(String imageName) {
            return PATH_TO_USER_PHOTO +imageName+"-avatar.jpg";
        }
        
        
    }
}
