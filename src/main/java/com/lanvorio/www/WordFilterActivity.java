/*
 * Shows every word from the words content provider in a list with its type, definition, a flag
 * star and a speak icon, and filters the list as the user types. A CursorLoader delivers the full
 * cursor, sorted by word, to WordCursorAdapter through onLoadFinished. Typed text runs
 * runQueryOnBackgroundThread instead, which queries the same provider with a LIKE clause. Tapping
 * a star or a definition writes the toggled is_flagged value back through the provider, and the
 * change notification refreshes whichever cursor is showing. The star strings, the colour and the
 * TextToSpeech engine are static so the static adapter can reach them, and onCreate sets them
 * before any row binds.
 */
package com.lanvorio.www;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class WordFilterActivity extends AppCompatActivity
        implements TextToSpeech.OnInitListener,
        LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = WordFilterActivity.class.getSimpleName();
    /**
     * onCreateLoader, onLoadFinished and onLoaderReset each switch on these ids, and onCreate
     * starts only WORD_LOADER_ID.
     */
    private static final int FLAG_LOADER_ID = 3;
    private static final int WORD_LOADER_ID = 4;

    private static TextToSpeech mTTS;
    /**
     * The two loaders, the filter query and the flag update all use this one URI, so they read and
     * write the same provider data.
     */
    private static String mURI = "content://com.lanvorio.www.word/words";

    private static String mStarOutline, mStarFill;
    private static int mColorHoloBlueDark;
    private Resources mRes;
    private ListView mLV;

    private WordCursorAdapter mWordCursorAdapter;
    private SimpleCursorAdapter mSimpleCursorAdapter;




    /**
     * Runs once the engine created in onCreate is ready; on success it sets speech to the locale
     * of the current configuration, and a missing or unsupported language is only logged.
     */
    @Override
    public void onInit(int status) {
        Log.d(TAG, "[onInit]");

        // Check for successful instantiation
        if (status == TextToSpeech.SUCCESS)
        {
            Locale loc = getResources().getConfiguration().locale;
            int result = mTTS.setLanguage(loc);

            // Check the documentation for other possible result codes.
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                Log.e("TTS", "This Language is not supported");
            }
        }
        else
        {
            Log.e("TTS", "Initilization Failed!");
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    // Cleanup TTS
    @Override
    public void onDestroy()
    {
        if(mTTS != null)
        {
            mTTS.stop();
            mTTS.shutdown();
        }

        super.onDestroy();
    }



    /******************
     * speak text out *
     ******************/
    private static void speakOut(String text) {
        // QUEUE_FLUSH drops any speech still in progress, so tapping a second word's icon cuts off
        // the first instead of queuing behind it.
        mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }




    // respond to home button (in upper left)
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");

        super.onCreate(savedInstanceState);

        // set up action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.word_activity);

        // link to main resource
        mRes =getResources();
        // bindView passes the star strings through Html.fromHtml and uses the colour for flagged
        // rows; they are static because the adapter is a static nested class.
        mStarFill  =mRes.getString(R.string.star_filled);
        mStarOutline  =mRes.getString(R.string.star_outline);
        mColorHoloBlueDark =mRes.getColor(R.color.holo_blue_dark);

        // The activity is its own OnInitListener, so onInit runs when this engine is ready;
        // speakOut uses the instance created here.
        mTTS = new TextToSpeech(this, this);

        mLV =findViewById(R.id.word_lv);
        // The header and footer are added before setAdapter, which older platform versions
        // require.
        mLV.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_word, null));
        mLV.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_word, null));

        // The adapter starts with no cursor, so the list is empty until the loader delivers one;
        // FLAG_REGISTER_CONTENT_OBSERVER makes it call onContentChanged when its cursor's data
        // changes.
        mWordCursorAdapter =new WordCursorAdapter(this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mLV.setAdapter(mWordCursorAdapter);
        mLV.setTextFilterEnabled(true);
        getSupportLoaderManager().initLoader(WORD_LOADER_ID, null, this);
    }


    /************************************
     * INNER CLASS: WordCursorAdapter   *
     ************************************/

    public static class WordCursorAdapter
            extends CursorAdapter
            implements Filterable
    {
        // caller's parameters
        private final Context mContext;
        private final LayoutInflater mInflater;
        // The text the list was last filtered by; null while it shows the loader's cursor.
        private CharSequence mConstraint;

        public WordCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            Log.d(TAG, "WordCursorAdapter");

            mContext =context;
            mInflater = LayoutInflater.from(mContext);
        }



        // inflate the layout for a new select item view
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            Log.d(TAG, "newView");

            View v =mInflater.inflate(R.layout.word_entry, null);
            ViewHolder holder =new ViewHolder();
            holder.word =v.findViewById(R.id.tvWord);
            holder.type =v.findViewById(R.id.tvType);
            holder.def =v.findViewById(R.id.tvDefinition);
            holder.flag =v.findViewById(R.id.tvStar);
            holder.audio =v.findViewById(R.id.ivAudio);

            // Column indexes are looked up once per new view and cached in its holder. This works
            // because the loader and the filter query list the same columns in the same order;
            // getColumnIndexOrThrow throws if a cursor lacks one.
            holder.col_word =cursor.getColumnIndexOrThrow("word");
            holder.col_type =cursor.getColumnIndexOrThrow("word_type");
            holder.col_def  =cursor.getColumnIndexOrThrow("word_def");
            holder.col_flag =cursor.getColumnIndexOrThrow("is_flagged");

            v.setTag(holder);

            return v;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            Log.d(TAG, "bindView: begin");

            // A recycled view may have shown another row, so every text, colour and listener is
            // set again here.
            final ViewHolder holder =(ViewHolder)view.getTag();
            final String word =cursor.getString(holder.col_word);
            final int isFlagged =cursor.getInt(holder.col_flag);

            holder.word.setText(word);
            holder.type.setText(" (" + cursor.getString(holder.col_type) + ") ");
            holder.def.setText(cursor.getString(holder.col_def));
            // Only the value 1 counts as flagged; any other value, including 0, shows the grey
            // outline star.
            if(isFlagged ==1) {
                holder.flag.setTextColor(mColorHoloBlueDark);
                holder.flag.setText(Html.fromHtml(mStarFill));
            } else {
                holder.flag.setTextColor(Color.LTGRAY);
                holder.flag.setText(Html.fromHtml(mStarOutline));
            }

            // Tapping the star or the definition writes the opposite of the bound flag value; the
            // provider's notification reloads the loader's cursor, or runs the filter again.
            holder.flag.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateDB(word, isFlagged);
                }
            });

            holder.def.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateDB(word, isFlagged);
                }
            });

            holder.audio.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    speakOut(word);
                }
            });
        }


        // flip the "is_flagged" value of the word, i.e. 0->1, or 1->0
        private void updateDB(String word, int isFlagged)
        {
            Log.d(TAG, "[click] " + word);
            ContentValues values =new ContentValues();
            // Example: a row bound with isFlagged 1 writes "0", and any other bound value writes
            // "1"; the value is stored as a string, and every row whose word equals the tapped
            // word is updated.
            values.put("is_flagged", (isFlagged==1)?"0":"1");

            String[] selectionArgs ={word};
            mContext.getContentResolver().update(Uri.parse(mURI), values, "word = ?",
                    selectionArgs);
        }


        // A filtered cursor is not the loader's, so a change runs the same filter again
        @Override
        protected void onContentChanged()
        {
            // This override replaces CursorAdapter's default reaction, so with no filter active
            // nothing happens here and the CursorLoader's own reload supplies the new cursor.
            if (mConstraint != null) getFilter().filter(mConstraint);
        }


        // this will allow live filtering, i.e., the adapter will be updated as you type
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint)
        {
            // Stored so that onContentChanged can run this same filter again after a flag update.
            mConstraint = constraint;
            String[] projection={"_id", "word", "word_type", "word_def", "is_flagged"};
            // Wildcards on both sides give a substring match: typing "ab" sends "%ab%", which
            // matches "cab" and "able"; the text is passed as a bound argument.
            String[] args ={"%" + constraint + "%"};
            return mContext.getContentResolver().query(Uri.parse(mURI), projection, "word like ?", args,
                    "word ASC");
        }


        static class ViewHolder
        {
            TextView word, type, def, flag;
            ImageView audio;
            int col_word, col_type, col_def, col_flag;
        }
    }



    // The returned cursor will be passed to onLoadFinished(), where we read the item list
    // and display it in a ListView.
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Log.d(TAG, "onCreateLoader");

        // Both ids query the whole table sorted by word, the flag loader only _id and word; any
        // other id gives null.
        Loader<Cursor> myLoader =null;
        switch (loaderId)
        {
            case FLAG_LOADER_ID:
                myLoader =new CursorLoader(this,
                        Uri.parse(mURI),
                        new String[]{ BaseColumns._ID, "word"},
                        null, null,
                        "word " + "ASC");
                break;
            case WORD_LOADER_ID:
                Log.i(TAG, "URI.parse: " + Uri.parse(mURI));
                myLoader =new CursorLoader(this,
                        Uri.parse(mURI),
                        new String[]{ BaseColumns._ID, "word", "word_type", "word_def", "is_flagged"},
                        null, null,
                        "word " + "ASC");
                break;
        }
        return myLoader;
    }


    // Read from the cursor and update the list
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        Log.d(TAG, "onLoadFinished");

        switch (loader.getId())
        {
            case FLAG_LOADER_ID:
                // The asynchronous load is complete and we provide the Cursor,
                // which is an existing cursor or a new one being initialized
                // to any CursorAdapter we may have
                mSimpleCursorAdapter.swapCursor(cursor);
                break;
            case WORD_LOADER_ID:
                // swapCursor hands the new cursor to the adapter and returns the old one without
                // closing it, so closing stays with the loader that owns it.
                mWordCursorAdapter.swapCursor(cursor);
                break;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int loaderId =loader.getId();

        Log.d(TAG, "onLoaderReset");

        switch (loaderId)
        {
            case FLAG_LOADER_ID:
                mSimpleCursorAdapter.swapCursor(null);
                break;
            case WORD_LOADER_ID:
                // Clearing the adapter's reference keeps it from reading a cursor the loader is
                // about to close.
                mWordCursorAdapter.swapCursor(null);
                break;
        }
    }
}
