/*
 * Downloads a JSON array of multiple-choice questions on a background task and shows them one at a
 * time. doInBackground fetches the text with OkHttp and copies each question and its five answers
 * into a MatrixCursor. onPostExecute dismisses the progress dialog and calls showQuestion, and
 * each tap on an answer calls showQuestion again to advance the cursor. The answers are shuffled
 * for display, and a tap is scored by comparing the chosen text with a1.
 */
package com.lanvorio.www;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONActivitySAT extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = JSONActivitySAT.class.getSimpleName();
    private TextView mTv;
    private ListView mLV;
    /**
     * Set when the cursor has no next row. It stops further advancing and adds "end..." to the
     * toast.
     */
    private boolean isEnd;
    /**
     * Built on the background thread in doInBackground and read on the UI thread only after
     * onPostExecute.
     */
    private MatrixCursor mMatrixCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate]");
        setContentView(R.layout.json_activity_sat);
        mTv = findViewById(R.id.json_field0);
        mLV = findViewById(R.id.json_lv2);

        setHeight(findViewById(R.id.json_frame));

        HttpGetTask h = new HttpGetTask(this);
        // Only the first argument is used as the request URL.
        h.execute("http://vocab-host.example/lanvorio/satvocab/satvocab_001.json");
    }

    private void setHeight(FrameLayout fl) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d(TAG,"heightPixels: "+displaymetrics.heightPixels);

        RelativeLayout.LayoutParams relparams =
                (RelativeLayout.LayoutParams)fl.getLayoutParams();

        // The frame gets one sixth of the screen height. For example, 1920 pixels gives a height
        // of 320.
        relparams.height = displaymetrics.heightPixels/6;
        Log.d(TAG,"height: "+relparams.height);
        fl.setLayoutParams(relparams);
    }

    private class HttpGetTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pd;
        private Context mContext;

        public HttpGetTask(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mContext);
            pd.setMessage("Downloading Questions: ");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.show();
        }


        @Override
        protected String doInBackground(String... urls) {
            Log.d(TAG,"[doInBackground] " + urls[0]);
            OkHttpClient client = new OkHttpClient();
            String url = urls[0];
            Request request = new Request.Builder().url(url).build();
            // Stays null if the request throws an IOException, and parsing then fails in the try
            // block below.
            String strJSON=null;
            try {
                Response response = client.newCall(request).execute();
                strJSON = response.body().string();
            } catch (IOException e) {
                Log.e(TAG,e.getMessage());
            }

            String[] columnNames = {
                    "i","q","a1","a2","a3","a4","a5"
            };
            mMatrixCursor
                    = new MatrixCursor(columnNames);

            try {
                // Any exception while parsing is caught below, and the rows added before it stay
                // in the cursor.
                JSONArray array = new JSONArray(strJSON);
                Log.d(TAG, array.toString());
                Log.d(TAG, "len: " + array.length());
                // The loop starts at index 1, so the array's first element is never added. An
                // array of 11 objects yields 10 questions.
                for (int i=1; i<array.length(); i++) {
                    JSONObject jsonobject = array.getJSONObject(i);
                    String s = jsonobject.getInt("i") + " " + (jsonobject.getString("a1"));
                    Log.d(TAG, " s: " + s);
                    // Every value, including the index i, is stored as a string in the column
                    // order declared above.
                    mMatrixCursor.addRow(new String[]{
                            jsonobject.getString("i"),
                            jsonobject.getString("q"),
                            jsonobject.getString("a1"),
                            jsonobject.getString("a2"),
                            jsonobject.getString("a3"),
                            jsonobject.getString("a4"),
                            jsonobject.getString("a5")
                    });
                }
            } catch (Exception e) {
                Log.e(TAG,e.getMessage());
            }
            // The result is always null, and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG,"[onPostExecute]");
            pd.dismiss();
            showQuestion();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void showQuestion() {
        Log.d(TAG," showQuestion");
        // Returns without any change if the task has not yet created the cursor.
        if(mMatrixCursor==null) {
            return;
        }
        MatrixCursor c = mMatrixCursor;
        // Each call advances one row. At the end the previous question and its answers stay on
        // screen.
        if(!c.moveToNext()) {
            isEnd = true;
            return;
        }
        isEnd = false;

        // store answer for the question
        final String index  = c.getString(c.getColumnIndex("i"));
        final String string_q = c.getString(c.getColumnIndex("q"));
        final String answer1  = c.getString(c.getColumnIndex("a1"));
        final String answer2 = c.getString(c.getColumnIndex("a2"));
        final String answer3 = c.getString(c.getColumnIndex("a3"));
        final String answer4 = c.getString(c.getColumnIndex("a4"));
        final String answer5 = c.getString(c.getColumnIndex("a5"));

        // show the question
        mTv.setText(string_q);

        // display the answers
        final List<String> answerList = new ArrayList<String>();
        answerList.add(answer1);
        answerList.add(answer2);
        answerList.add(answer3);
        answerList.add(answer4);
        answerList.add(answer5);
        // Shuffling changes where the correct answer a1 appears in the list.
        Collections.shuffle(answerList);
        Log.d(TAG,"["+index + "] answerList: " + answerList.toString());
        MyAdapter myAdapter = new MyAdapter(this,answerList);
        mLV.setAdapter(myAdapter);

        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String theChosenAnswer = answerList.get(position);
                // The answer is compared by text, so a distractor with the same text as a1 also
                // counts as correct.
                boolean isCorrect = theChosenAnswer.equals(answer1);
                // isEnd is false for a normal tap. The tap on the last question calls
                // showQuestion, which sets it true, so later taps on the same answers report
                // "end..." and do not advance.
                String end = isEnd?"end...":"";
                Toast.makeText(getApplicationContext(), (isCorrect+ " " + theChosenAnswer + ", question #: " + index + " " + end), Toast.LENGTH_SHORT).show();
                if(!isEnd) {
                    showQuestion();
                }
            }
        });
    }

    //Set action on menu selection
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled; every other item goes to the default handler.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case android.R.id.home: //if home button is selected
                finish();
                return true;
        }
    }

    // Adapter that shows the shuffled answers of a question.
    public class MyAdapter extends BaseAdapter {

        private List<String> data;
        private LayoutInflater mLayoutInflator;

        public MyAdapter(Context context, List<String>data) {
            this.data = data;
            this.mLayoutInflator = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call, and convertView is not reused.
            View view = mLayoutInflator.inflate(R.layout.simple_list_item_1, parent, false);
            TextView answer = view.findViewById(android.R.id.text1);
            answer.setText(data.get(position));

            return view;
        }
    }
}
