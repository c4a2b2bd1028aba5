/*
 * Robolectric tests of the training, video list and news detail screens. Timers and posted work
 * run only when idleSeconds or the shared idle helpers advance the main looper's clock. Screens
 * are built with ActivityController where the test must pause, stop and destroy them and then
 * check that work stops. Lists are read through their CommonAdapter and refreshed after emptying
 * it, so a count of 3 proves a reload.
 */
package com.renberia.app.module;

import static com.renberia.app.TestSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** Jobs 7, 8, 10: the training, video list and news detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Moves the main looper's clock forward n seconds and runs every task due by then, so a
     * one-second timer fires n times.
     */
    private static void idleSeconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void trainCountsEachSecondAndStopsOnDestroy() {
        ActivityController<TrainActivity> controller = Robolectric.buildActivity(TrainActivity.class).setup();
        TrainActivity train = controller.get();
        ProgressBar bar = train.findViewById(R.id.trainProgress);
        // Training runs 90 seconds. After 5 idle seconds, the bar and the time text are both 5
        // ahead. After destroy, the timer must not tick again.
        assertEquals(90, bar.getMax());
        assertTrue(train.getRootView().getKeepScreenOn());
        int start = bar.getProgress();
        idleSeconds(5);
        assertEquals(start + 5, bar.getProgress());
        assertEquals("" + bar.getProgress(), ((TextView) train.findViewById(R.id.timeView)).getText().toString());
        controller.pause().stop().destroy();
        idleSeconds(5);
        assertEquals(start + 5, bar.getProgress());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void videoListRowsRefreshAndFullScreen() throws Exception {
        // The "id" extra names the data file. heardSport.json gives three rows, and it is the same
        // id the home tile passes.
        VideoListActivity screen = start(VideoListActivity.class, intent(VideoListActivity.class).putExtra("id", "heardSport.json"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        CommonAdapter adapter = (CommonAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        StandardGSYVideoPlayer row = (StandardGSYVideoPlayer) list.getChildAt(0);
        assertEquals("颈部前后拉伸", row.getTitleTextView().getText().toString());
        // The thumb image arrives later, so the test idles until it has a drawable.
        assertTrue(idleUntil(() -> ((ImageView) row.getThumbImageView()).getDrawable() != null));

        ViewGroup content = screen.findViewById(android.R.id.content);
        // Full screen adds a second player over the content. Back must close that copy, not the
        // screen.
        row.getFullscreenButton().performClick();
        assertEquals(2, content.getChildCount());
        screen.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertFalse(screen.isFinishing());

        adapter.setItemList(new ArrayList<>());
        // Dragging the refresh view down by 200 must reload all three rows into the emptied
        // adapter.
        drag(screen.findViewById(R.id.refreshLoadView), 200);
        assertEquals(3, adapter.getItemCount());

        // the error button refreshes only while shown, and again after each refresh
        StateLayout state = screen.findViewById(R.id.stateLayout);
        String errorTag = screen.getString(R.string.state_tag_error);
        UniverseView error = state.findViewWithTag(errorTag);
        adapter.setItemList(new ArrayList<>());
        // The error view is not shown yet, so its button does nothing and the list stays empty.
        // After showView, each tap reloads, and the loop proves the button still works on the
        // second try.
        error.getPositiveView().performClick();
        assertEquals(0, adapter.getItemCount());
        state.showView(errorTag);
        for (int i = 0; i < 2; i++) {
            adapter.setItemList(new ArrayList<>());
            error.getPositiveView().performClick();
            assertEquals(3, adapter.getItemCount());
        }
        // With no full-screen copy left, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newsDetailShowsAndPlaysUntilDestroy() throws Exception {
        // releaseCreateTime is in seconds. The value 90 must appear as Date(90000), that is 90 000
        // ms, formatted in the default zone.
        JSONObject item = new JSONObject().put("title", "冬跑").put("releaseCreateTime", 90)
                .put("word", "热身").put("videoUrl", "https://media.example/v.mp4");
        ActivityController<SportNewsActivity> controller = Robolectric.buildActivity(SportNewsActivity.class,
                intent(SportNewsActivity.class).putExtra("data", item.toString())).setup();
        SportNewsActivity news = controller.get();
        assertEquals("冬跑", ((TextView) news.findViewById(R.id.nameView)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(90000)),
                ((TextView) news.findViewById(R.id.timeView)).getText().toString());
        assertEquals("热身", ((TextView) news.findViewById(R.id.contentView)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) news.findViewById(R.id.videoView));
        assertEquals("https://media.example/v.mp4", video.getVideoURIString());
        // The video starts on its own once the screen is set up, and is stopped when the screen is
        // destroyed.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
