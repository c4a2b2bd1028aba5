/*
 * Robolectric tests of the main screen's three tabs, with a fresh MainActivity in the main field
 * for each test. tab clicks a bottom menu item, runs pending work and returns the view of the one
 * fragment shown. The pages are hidden rather than rebuilt, so a view taken once is read again
 * after switching tabs. Screens opened by clicks are checked through the next started intent. The
 * login check is followed through its helper activity and the result fed back to it.
 */
package com.renberia.app.module;

import static com.renberia.app.TestSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Jobs 5, 6, 9, 11: the main screen's tabs, home, sport news and user centre pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built when JUnit creates the test instance, so each test gets its own MainActivity before
     * any step runs.
     */
    private final MainActivity main = start(MainActivity.class);

    private View tab(int menuId) {
        main.findViewById(menuId).performClick();
        idle();
        return shown().getView();
    }

    /**
     * Asserts that at most one fragment is visible and returns it, or null when none is.
     */
    private Fragment shown() {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String next() {
        return nextStarted().getComponent().getClassName();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tabsShowOnePageEach() {
        idle();
        // All three pages are added at start, with home shown first.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertTrue(shown() instanceof MainActivity.HomePageFragment);
        tab(R.id.userCenterMenu);
        assertTrue(shown() instanceof MainActivity.UserCenterFragment);
        tab(R.id.sportNewsMenu);
        assertTrue(shown() instanceof MainActivity.SportNewsFragment);
    }

    @Test
    public void homeShowsBannerCardsAndTiles() {
        View home = tab(R.id.homePageMenu);
        // The home view's first child is taken as its title bar.
        TitleBar bar = (TitleBar) ((android.view.ViewGroup) home).getChildAt(0);
        assertEquals("首页", bar.getTitleView().getText().toString());
        assertEquals(1, ((Banner<?, ?>) home.findViewById(R.id.banner)).getRealCount());
        RecyclerView cards = home.findViewById(R.id.trainRecyclerView);
        assertEquals(2, cards.getChildCount());
        // The second training card opens TrainActivity.
        cards.getChildAt(1).performClick();
        idle();
        assertEquals(TrainActivity.class.getName(), next());
        RecyclerView tiles = home.findViewById(R.id.videoRecyclerView);
        // Tiles lay out in two columns and six are bound. The first tile opens the video list with
        // the heardSport.json id that VideoListActivity reads.
        assertEquals(2, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
        assertEquals(6, tiles.getChildCount());
        View tile = tiles.getChildAt(0);
        assertEquals("锻炼头部", text(tile, R.id.typeView));
        assertNotNull(((ImageView) tile.findViewById(R.id.imageView)).getDrawable());
        tile.performClick();
        idle();
        Intent open = nextStarted();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("heardSport.json", open.getStringExtra("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newsRowsShowLoadRefreshAndOpen() throws Exception {
        View news = tab(R.id.sportNewsMenu);
        RecyclerView list = news.findViewById(R.id.recyclerView);
        CommonAdapter<JSONObject> adapter = (CommonAdapter<JSONObject>) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        View row = list.getChildAt(0);
        assertEquals("滑雪入门：第一次上雪道要知道的三件事", text(row, R.id.nameView));
        // The row's time value is in milliseconds and is formatted in the default zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1702339200000L));
        assertEquals(time, text(row, R.id.timeView));
        // The read count is the item's pageviews. The whole item goes to the detail screen as JSON
        // text in the data extra.
        assertEquals("阅：1286", text(row, R.id.watchNumView));
        ImageView cover = row.findViewById(R.id.imageView);
        assertTrue(idleUntil(() -> cover.getDrawable() != null));
        row.performClick();
        idle();
        Intent open = nextStarted();
        assertEquals(SportNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1286, new JSONObject(open.getStringExtra("data")).getInt("pageviews"));
        // load-more adds nothing and must complete, else the next pull is refused
        adapter.setItemList(new ArrayList<>());
        drag(news.findViewById(R.id.refreshLoadView), -200);
        assertEquals(0, adapter.getItemCount());
        // A pull down by 200 then reloads the three rows into the emptied adapter.
        drag(news.findViewById(R.id.refreshLoadView), 200);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void nameLineFollowsLoginAndName() {
        // The same page view is kept across tab switches, and coming back refreshes the name line.
        // With no login it shows 请登录, with login but no name the placeholder, and then the stored
        // name.
        View user = tab(R.id.userCenterMenu);
        assertEquals("请登录", text(user, R.id.nameView));
        SPUtils.getInstance().put(UserConstants.KEY_IS_LOGIN, true);
        tab(R.id.homePageMenu);
        tab(R.id.userCenterMenu);
        assertEquals("请设置昵称", text(user, R.id.nameView));
        SPUtils.getInstance().put(UserConstants.KEY_USER_NAME, "小明");
        tab(R.id.homePageMenu);
        tab(R.id.userCenterMenu);
        assertEquals("小明", text(user, R.id.nameView));
    }

    /**
     * Clicking the avatar goes through a UtilsTransActivity that starts LoginEntranceActivity for
     * a result. Feeding that result back must finish the helper whether the login was cancelled or
     * accepted.
     */
    private Activity login(View user, int result) throws Exception {
        click(user, R.id.heardView);
        Activity trans = followNext();
        assertTrue(trans instanceof UtilsTransActivity);
        Intent entrance = shadowOf(trans).getNextStartedActivityForResult().intent;
        assertEquals(LoginEntranceActivity.class.getName(), entrance.getComponent().getClassName());
        shadowOf(trans).receiveResult(entrance, result, null);
        idle();
        assertTrue(trans.isFinishing());
        return trans;
    }

    @Test
    public void avatarRunsLoginCheck() throws Exception {
        View user = tab(R.id.userCenterMenu);
        // A cancelled login goes no further than the entrance, while an OK result goes on to
        // SettingActivity. Once logged in, the settings row opens it directly.
        login(user, Activity.RESULT_CANCELED);
        assertEquals(LoginEntranceActivity.class.getName(), next());
        login(user, Activity.RESULT_OK);
        assertEquals(SettingActivity.class.getName(), next());
        SPUtils.getInstance().put(UserConstants.KEY_IS_LOGIN, true);
        click(user, R.id.settingView);
        assertEquals(SettingActivity.class.getName(), next());
    }

    @Test
    public void rowsOpenPagesDialogsAndRevoke() throws Exception {
        View user = tab(R.id.userCenterMenu);
        click(user, R.id.feedbackView);
        assertEquals(FeedbackActivity.class.getName(), next());
        click(user, R.id.contactView);
        // The contact row shows a dialog whose content holds the support address.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.contentView).contains("support@mail.example"));
        click(user, R.id.privateAgreementView);
        assertTrue(nextStarted().getStringExtra("url").startsWith("https://"));
        click(user, R.id.userAgreementView);
        Activity web = followNext();
        assertTrue(web instanceof WebViewActivity && web.getIntent().getStringExtra("html").contains("<"));
        // Confirming the undo clears the stored consent and finishes the open screens, here both
        // the main screen and the web page.
        SPUtils.getInstance().put("PositiveAgreement", true);
        click(user, R.id.undoAgreementView);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.positiveView);
        assertFalse(SPUtils.getInstance().getBoolean("PositiveAgreement", true));
        assertTrue(main.isFinishing() && web.isFinishing());
    }
}
