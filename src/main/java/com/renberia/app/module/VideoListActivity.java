/*
 * Shows a vertical list of videos that play inline, loaded from a JSON asset file named by the
 * "id" argument. onInitParam stores that name, and onSupportCreate sets up the list,
 * pull-to-refresh and the retry button on the error state, then loads the list once. refresh reads
 * the asset and replaces the adapter's items, and loading more is turned off. The screen's
 * visibility, destroy and back callbacks pass through to GSYVideoManager so playback pauses,
 * resumes, ends and leaves full screen along with the screen.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.refreshloadview.RefreshLoadViewBehavior;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {

    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private RefreshLoadView refreshLoadView;

    /**
     * Set back to 1 on every refresh; loadMore never advances it.
     */
    private int page = 1;
    /**
     * The asset path that refresh reads as a JSON array of video entries.
     */
    private String id;

    @Override
    public void onInitParam(Bundle arguments) {
        super.onInitParam(arguments);

        // arguments must be non-null and carry "id", or refresh later has no file to read.
        id = arguments.getString("id");
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
        titleBar.setTitle("视频集");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_middle));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(new VideoAdapter());

        // Load-more is disabled, and loadMore reports failure at once if it is ever triggered.
        refreshLoadView.setLoadmoreEnabled(false);
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is completed whether or not the asset was parsed.
                refresh(aBoolean -> refreshLoadView.completeRefresh());
            }

            @Override
            public void onLoadmore() {
                loadMore(aBoolean -> refreshLoadView.completeLoadmore());
            }
        });

        // The error state is looked up by its tag string, the same scheme used to show the content
        // state below.
        UniverseView errorView = stateLayout.findViewWithTag(ResourceUtils.getString(R.string.state_tag_error));
        errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    // The listener removes itself while a reload runs and reinstalls itself from
                    // the callback, so repeated taps cannot start overlapping reloads; refresh is
                    // synchronous, so it is back before this click handler returns.
                    errorView.getPositiveView().setOnClickListener(null);
                    refresh(aBoolean -> resetClickListener());
                }
            }

            private void resetClickListener() {
                errorView.getPositiveView().setOnClickListener(this);
            }
        });

        // The first load ignores its result, and the content state is shown right after it.
        refresh(b -> {
        });
        stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Resumes the player that was paused when the screen was hidden.
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        GSYVideoManager.onPause();
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();

        // Releases every player so no video keeps playing after the screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public boolean onBack() {
        // When a video is in full screen, back first returns it to the list instead of closing the
        // screen.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return true;
        }
        return super.onBack();
    }

    /**
     * Reads and parses the whole asset on the calling thread. On success it replaces the adapter's
     * list and reports true; on a JSONException the list is left as it was and false is reported.
     */
    private void refresh(Consumer<Boolean> consumer) {
        VideoAdapter adapter = (VideoAdapter) recyclerView.getAdapter();

        page = 1;

        try {
            JSONArray jsonArray = new JSONArray(ResourceUtils.readAssets2String(id));
            List<VideoAdapter.VideoListItem> newVideoListItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // VideoListItem is an inner class of the adapter, so it is built through the
                // adapter instance; missing keys become empty strings.
                newVideoListItems.add(adapter.new VideoListItem(
                        jsonObject.optString("title"),
                        jsonObject.optString("videoPath"),
                        jsonObject.optString("coverImg")
                ));
            }
            adapter.setItemList(newVideoListItems);

            consumer.accept(true);
        } catch (JSONException e) {
            e.printStackTrace();
            consumer.accept(false);
        }
    }

    private void loadMore(Consumer<Boolean> consumer) {
        consumer.accept(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_list;
    }

    /**
     * Binds each VideoListItem to a row holding one video player.
     */
    class VideoAdapter extends CommonAdapter<VideoAdapter.VideoListItem> {

        @Override
        protected Object getItemView(int viewType) {
            // The row is given as a layout resource id.
            return R.layout.item_video;
        }

        @Override
        protected void onItemViewCreated(CommonViewHolder holder) {
            super.onItemViewCreated(holder);

            StandardGSYVideoPlayer videoPlayer = holder.getView(R.id.videoPlayer);
            // One thumbnail ImageView is created per row and reused each time the row is rebound;
            // the cover image is loaded into it.
            videoPlayer.setThumbImageView(new ImageView(getContext()));
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, VideoListItem item, int position) {
            StandardGSYVideoPlayer videoPlayer = holder.getView(R.id.videoPlayer);

            ImageLoader.loadImage(getContext(), item.coverImageUrl, (ImageView) videoPlayer.getThumbImageView());

            GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
            // The play tag is the item's default toString, so each item object has its own tag,
            // and it is paired with the position to track which row is playing. Touch gestures are
            // off, the stream is not cached, and full screen rotates automatically and locks to
            // landscape.
            gsyVideoOption
                    .setUrl(item.videoUrl)
                    .setVideoTitle(item.title)
                    .setPlayTag(item.toString())
                    .setPlayPosition(position)
                    .setIsTouchWiget(false)
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(true)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                        }
                    }).build(videoPlayer);

            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            // The in-row back button is hidden; leaving full screen goes through onBack instead.
            videoPlayer.getBackButton().setVisibility(View.GONE);
            // The full-screen button opens the player in a window full screen, with the two flags
            // hiding the action bar and the status bar.
            videoPlayer.getFullscreenButton().setOnClickListener(v -> {
                videoPlayer.startWindowFullscreen(getContext(), true, true);
            });
        }

        /**
         * Plain holder for one entry's title, video URL and cover image URL, as read from the
         * asset.
         */
        class VideoListItem {
            String title;
            String videoUrl;
            String coverImageUrl;

            public VideoListItem(String title, String videoUrl, String coverImageUrl) {
                this.title = title;
                this.videoUrl = videoUrl;
                this.coverImageUrl = coverImageUrl;
            }
        }
    }
}
