/*
 * Shows one news item, with its title, time, text and video, from a JSON string passed in the
 * launching Intent's extras under the key "data". onSupportCreate attaches playback controls and
 * parses the extras, and parseData fills the views and starts playback. onSupportDestroy stops the
 * video when the screen is torn down.
 */
package com.renberia.app.module;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravavio.tool.utils.TimeUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SportNewsActivity extends BaseActivity {

    VideoView videoView;
    TextView nameView;
    TextView timeView;
    TextView contentView;

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
        titleBar.setTitle("详情");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        videoView.setMediaController(new MediaController(getContext()));

        // getExtras can be null when nothing was passed; parseData checks for that.
        parseData(getIntent().getExtras());
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();

        // Stops playback and releases the video resource so it does not keep playing after the
        // screen is gone.
        videoView.stopPlayback();
    }

    private void parseData(Bundle data) {
        // Without extras or a "data" entry, the views keep whatever the layout shows.
        if (data != null && data.containsKey("data")) {
            try {
                // Only this constructor can throw JSONException; the opt reads below return empty
                // values for missing keys.
                JSONObject jsonObject = new JSONObject(data.getString("data"));

                nameView.setText(jsonObject.optString("title"));
                // The time is stored in seconds and multiplied to get milliseconds, e.g. 1000
                // becomes 1000000 ms; a missing key gives 0, which formats as the epoch.
                timeView.setText(TimeUtils.millis2String(jsonObject.optLong("releaseCreateTime") * 1000));
                contentView.setText(jsonObject.optString("word"));
                videoView.setVideoURI(Uri.parse(jsonObject.optString("videoUrl")));
                videoView.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_sport_news;
    }
}
