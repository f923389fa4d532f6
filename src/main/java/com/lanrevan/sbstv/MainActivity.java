/*
 * Runs the splash screen, which fetches channel details into the "dayfun" preferences and
 * Constant.infolist while a timer opens Nuaplayer. onCreate starts BackgroundinfoTask, which moves
 * to the UI thread, checks connectivity and calls getsplashinfos for an asynchronous HTTP GET of
 * Constant.apiinfo. If the device is online at onCreate, a Handler opens Nuaplayer for request
 * code 2 after SPLASH_TIME, and nothing orders that launch against the fetch's reply. If it is
 * offline, a toast shows and tv_rel becomes a tap-to-retry target. When the player returns
 * RESULT_OK, onActivityResult shows tv_rel, rereads and logs the stored details and clears
 * Constant.infolist.
 */
package com.lanrevan.sbstv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before onCreate's Handler opens the player, so 3000 gives a
     * three-second splash.
     */
    private static final int SPLASH_TIME = 3000;
    /**
     * Kept as a field so onDestroy can cancel the pending launch. It stays null when onCreate
     * finds no connection, and onDestroy checks for that.
     */
    private Handler handler;
    /**
     * Worker-thread sleep in milliseconds used only by BackgroundTask.
     */
    private static final int SPLASH_TIMES = 2000;
    private ImageView splash_image;
    private ProgressBar prg_bar;
    private RelativeLayout tv_rel;
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        // Same preferences file that getsplashinfos writes and onActivityResult rereads. The
        // values here come from an earlier successful fetch and are empty strings on first run.
        Constant.preferences = getSharedPreferences("dayfun", MODE_PRIVATE);
        String appname=Constant.preferences.getString("appname", "");
        String  logourl=Constant.preferences.getString("logourl", "");
        String streamurl=Constant.preferences.getString("streamurl", "");
       String topad=Constant.preferences.getString("topad", "");
       String bottomad=Constant.preferences.getString("bottomad", "");
        // Each tap runs a fresh connectivity check. The player starts with startActivity, not for
        // a result, so returning from a tap-launched player never reaches onActivityResult.
        tv_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.cd = new ConnectionDetector(
                        getApplicationContext());
                Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
                if (Constant.isInternetPresent) {
                    Intent intent=new Intent(getApplicationContext(),Nuaplayer.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(), Constant.nointernet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The fetch starts whether or not the device is online here, because BackgroundinfoTask
        // does its own check before requesting.
        new BackgroundinfoTask().execute();
        Constant.cd = new ConnectionDetector(
                getApplicationContext());
        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
        if (Constant.isInternetPresent) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, Nuaplayer.class);
                    // Request code 2 is the value onActivityResult tests for.
                    startActivityForResult(intent, 2);
                }
            }, SPLASH_TIME);
        } else {
            Toast.makeText(getApplicationContext(), Constant.nointernet, Toast.LENGTH_SHORT).show();
            // Only a GONE tv_rel is changed, so one that is INVISIBLE stays hidden. For example,
            // started offline: no handler is posted, the toast shows, and a later tap while online
            // opens Nuaplayer.
            if (tv_rel.getVisibility()==View.GONE)
            {
                tv_rel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left or rotated away opens no player: the new activity posts its own.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed  here it is 2
        if (requestCode == 2) {
            // Any other result code, such as the user backing out, leaves the screen and infolist
            // untouched.
            if (resultCode == RESULT_OK) {
                // Any exception in this block is swallowed, so a failure here leaves infolist
                // uncleared with no message.
                try {
                    if (tv_rel.getVisibility()==View.GONE)
                    {
                        tv_rel.setVisibility(View.VISIBLE);
                    }
                    Constant.preferences = getSharedPreferences("dayfun", MODE_PRIVATE);
                    String appname=Constant.preferences.getString("appname", "");
                    String  logourl=Constant.preferences.getString("logourl", "");
                    String streamurl=Constant.preferences.getString("streamurl", "");
                    String topad=Constant.preferences.getString("topad", "");
                    String bottomad=Constant.preferences.getString("bottomad", "");

                    Log.d("streamdetails",appname+"**"+logourl+"**"+streamurl);
                   // Only the in-memory list is emptied. The preference values persist, and later
                   // replies add fresh maps.
                   Constant.infolist.clear();

                }catch (Exception e){

                }
            }
        }
    }
    /**
     * Must run before onCreate touches tv_rel, or the listener and visibility calls would hit a
     * null view.
     */
    private void findViews() {
       splash_image=findViewById(R.id.splash_logo);
        prg_bar=findViewById(R.id.prg_bar);
        tv_rel=findViewById(R.id.tv_rel);
        tv_name=findViewById(R.id.tv_name);
    }
    /**
     * Builds the player intent on the UI thread in onPreExecute, sleeps SPLASH_TIMES on a worker,
     * then rechecks connectivity in onPostExecute. tv_rel becomes visible in both branches, and
     * the player opens for code 2 only when online.
     */
    private class BackgroundTask extends AsyncTask {

        Intent intent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            intent = new Intent(MainActivity.this, Nuaplayer.class);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                Thread.sleep(SPLASH_TIMES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // check internet connection
            Constant.cd = new ConnectionDetector(
                    MainActivity.this);
            Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
            if (Constant.isInternetPresent) {
                startActivityForResult(intent, 2);
                tv_rel.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), Constant.nointernet, Toast.LENGTH_SHORT).show();
                tv_rel.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * doInBackground only posts a Runnable to the UI thread and returns null at once. The
     * connectivity check and the request start there, and AsyncHttpClient performs the network
     * call asynchronously.
     */
    private class BackgroundinfoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Constant.cd = new ConnectionDetector(
                            getApplicationContext());
                    Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
                    if (Constant.isInternetPresent) {

                        getsplashinfos();

                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }


    /**
     * Parses the reply and writes all five fields to preferences before appending the same values
     * as a map to Constant.infolist.
     */
    private void getsplashinfos() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The response is expected as {"sbs": {"name", "logo", "stream", "bannertop",
        // "bannerbottom"}}. Any field that is absent is stored as an empty string. For example, a
        // reply with only name and stream stores empty logourl, topad and bottomad.
        // A reply without "sbs" stores nothing.
        client.get(Constant.apiinfo, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                String appname="";
                String  logourl="";
                String streamurl="";
                String topad="";
                String bottomad="";
                JSONObject sbs = null;
                String responseText = new String(response);
                if (responseText != null) {
                    try {
                        JSONObject valueobject = new JSONObject(responseText);
                        if (valueobject.has("sbs")) {
                            sbs = valueobject.getJSONObject("sbs");
                        } else {
                            // Returning before any write keeps the previously stored details
                            // intact.
                            return;
                        }
                        if (sbs.has("name")) {
                            appname = sbs.getString("name");
                        }
                        if (sbs.has("logo")) {
                            logourl = sbs.getString("logo");
                        }
                        if (sbs.has("stream")) {
                            streamurl = sbs.getString("stream");
                        }
                        if (sbs.has("bannertop")) {
                            topad = sbs.getString("bannertop");
                        }
                        if (sbs.has("bannerbottom")) {
                            bottomad = sbs.getString("bannerbottom");
                        }

                        HashMap<String, String> details = new HashMap<>();
                        details.put("appname", appname);
                        details.put("logourl", logourl);
                        details.put("streamurl", streamurl);
                        details.put("topad", topad);
                        details.put("bottomad", bottomad);
                        // Every JSON read is finished before this point, so a JSONException from
                        // parsing or from a field read means nothing is stored and nothing is
                        // added to infolist.
                        Constant.preferences = getSharedPreferences("dayfun", MODE_PRIVATE);
                        Constant.editor = Constant.preferences.edit();
                        Constant.editor.putString("appname", appname);
                        Constant.editor.putString("logourl", logourl);
                        Constant.editor.putString("streamurl", streamurl);
                        Constant.editor.putString("topad", topad);
                        Constant.editor.putString("bottomad", bottomad);

                        // commit writes synchronously, so the preferences hold the new values
                        // before the map joins infolist.
                        Constant.editor.commit();
                        Constant.infolist.add(details);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            // Network or HTTP errors leave preferences and infolist unchanged and show no message.
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBytes, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
}
