package com.lanrevan.sbstv;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

public class Nuaplayer extends AppCompatActivity {
    private VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuaplayer);
        video_view = findViewById(R.id.video_view);
        // Plays the stream that getsplashinfos stored in the "dayfun" preferences.
        Constant.preferences = getSharedPreferences("dayfun", MODE_PRIVATE);
        String streamurl = Constant.preferences.getString("streamurl", "");
        video_view.setVideoURI(Uri.parse(streamurl));
        video_view.start();
        // Leaving the player returns RESULT_OK, so MainActivity.onActivityResult shows tv_rel again.
        setResult(RESULT_OK);
    }
}
