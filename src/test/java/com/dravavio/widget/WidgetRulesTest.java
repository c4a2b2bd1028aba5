/*
 * Robolectric tests for the widget library: TitleBar attributes and action views, StateLayout
 * showing one tagged child, pull-to-refresh and load-more, NormalDialog buttons and styles,
 * CommonAdapter holder reuse, and grid divider offsets. setUp starts a FeedbackActivity for each
 * test, and every widget is built on it. list() wires a RecyclerView to an adapter that counts
 * holder creations in `created`. layout() forces a fixed 200×1000 pass so that children exist
 * without a window.
 */
package com.dravavio.widget;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.widget.commonadapter.*;
import com.dravavio.widget.itemdecoration.GridDividerItemDecoration;
import com.dravavio.widget.refreshloadview.*;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.TestSteps;
import com.renberia.app.module.FeedbackActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the maker's widgets (title bar: job 20). */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private Activity act;
    /**
     * Counts onItemViewCreated calls; JUnit makes a new instance for each test, so it starts at 0.
     */
    private int created;

    @Before
    public void setUp() {
        act = TestSteps.start(FeedbackActivity.class);
    }

    @Test
    public void titleBarAttributesAndActions() {
        // The attribute set is built in code, the way an XML layout would supply it.
        TitleBar bar = new TitleBar(act, Robolectric.buildAttributeSet().addAttribute(R.attr.navigationIcon, "@mipmap/ic_back")
                .addAttribute(R.attr.titleText, "T").addAttribute(R.attr.subTitleText, "S")
                .addAttribute(R.attr.titleTextColor, "#ff0000").build());
        assertEquals(VISIBLE, bar.getNavigationView().getVisibility());
        assertEquals("T", text(bar.getTitleView()));
        // "#ff0000" becomes opaque red, ARGB 0xffff0000.
        assertEquals(0xffff0000, bar.getTitleView().getCurrentTextColor());
        // The subtitle has no getter here, so it is found by its id.
        TextView sub = bar.findViewById(R.id.subTitleView);
        assertEquals(VISIBLE, sub.getVisibility());
        assertEquals("S", text(sub));
        // A null subtitle hides the view (GONE) instead of leaving it empty.
        bar.setSubTitle(null);
        assertEquals(GONE, sub.getVisibility());
        // The second argument is the key that the get, hide, show and remove calls use later.
        bar.addActionText("Save", "save");
        bar.addActionIcon(R.mipmap.ic_back, "icon");
        View save = bar.getActionView("save");
        assertEquals("Save", text(save));
        assertNotNull(((ImageView) bar.getActionView("icon")).getDrawable());
        // Hide and show switch the same view between GONE and VISIBLE.
        bar.hideActionView("save");
        assertEquals(GONE, save.getVisibility());
        bar.showActionView("save");
        assertEquals(VISIBLE, save.getVisibility());
        bar.removeActionView("save");
        // After removal, the key finds nothing.
        assertNull(bar.getActionView("save"));
    }

    @Test
    public void stateLayoutShowsOnlyTaggedChild() {
        StateLayout layout = new StateLayout(act);
        for (String tag : new String[]{"content", "error", "loading"}) {
            View v = new View(act);
            v.setTag(tag);
            layout.addView(v);
        }
        layout.showView("error");
        for (int i = 0; i < 3; i++) {
            // Only index 1 ("error") is VISIBLE; the others are GONE, not INVISIBLE.
            assertEquals(i == 1 ? VISIBLE : GONE, layout.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void pullRefreshAndLoadmore() {
        RefreshLoadView view = new RefreshLoadView(act);
        // A child is added so that the drags have content to move.
        view.addView(new View(act));
        // calls[0] counts refreshes and calls[1] counts load-mores.
        int[] calls = new int[2];
        view.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
            public void onRefresh() { calls[0]++; }
            public void onLoadmore() { calls[1]++; }
        });
        TestSteps.drag(view, 500);
        TestSteps.drag(view, 500);
        TestSteps.drag(view, -500);
        // The first pull down refreshes; a second pull during the refresh and a pull up both do
        // nothing, giving {1,0}.
        assertArrayEquals(new int[]{1, 0}, calls);
        view.completeRefresh();
        // A 30 px drag is too short to refresh again; then the pull up loads more and the pull
        // down during loading is ignored, giving {1,1}.
        TestSteps.drag(view, 30);
        TestSteps.drag(view, -500);
        TestSteps.drag(view, 500);
        assertArrayEquals(new int[]{1, 1}, calls);
        view.completeLoadmore();
        view.setLoadmoreEnabled(false);
        TestSteps.drag(view, -500);
        TestSteps.drag(view, 500);
        // With load-more disabled, the pull up is ignored, and the refresh finished earlier lets
        // the pull down refresh again, giving {2,1}.
        assertArrayEquals(new int[]{2, 1}, calls);
    }

    @Test
    public void normalDialogButtonsAndStyles() {
        List<String> got = new ArrayList<>();
        NormalDialog d = new NormalDialog(act).setTitle("T").setContent("C").setPositiveText("Yes").setNegativeText("No")
                .setCancelable(false);
        // Each listener records "yes" or "no" only when it is passed the NormalDialog itself, and
        // "?" otherwise.
        d.setPositiveListener(x -> got.add(x == d ? "yes" : "?")).setNegativeListener(x -> got.add(x == d ? "no" : "?")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = "";
        for (int id : new int[]{R.id.titleView, R.id.contentView, R.id.positiveView, R.id.negativeView}) {
            shown += text(dialog.findViewById(id));
        }
        // The four texts are joined in the order title, content, positive, negative.
        assertEquals("TCYesNo", shown);
        dialog.findViewById(R.id.positiveView).performClick();
        dialog.findViewById(R.id.negativeView).performClick();
        // The positive click leaves the negative button able to reach its listener.
        assertEquals(Arrays.asList("yes", "no"), got);
        dialog.onBackPressed();
        // setCancelable(false) keeps the dialog open when back is pressed.
        assertTrue(dialog.isShowing());
        new NormalDialog(act).setXQLayoutStyle().show();
        dialog = ShadowDialog.getLatestDialog();
        View positive = dialog.findViewById(R.id.positiveView);
        // In this style the buttons sit in a horizontal row.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) positive.getParent()).getOrientation());
        positive.performClick();
        // With no listener set, a positive click dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void adapterReplacesItemsCreatesHoldersOnce() {
        RecyclerView rv = list(new LinearLayoutManager(act), "a", "b", "c");
        ((CommonAdapter<String>) rv.getAdapter()).setItemList(Arrays.asList("d", "e"));
        layout(rv);
        assertEquals(2, rv.getChildCount());
        assertEquals("e", text(rv.getChildAt(1)));
        // Three holders were made for a, b and c; showing d and e reuses them and makes no new
        // one.
        assertEquals(3, created);
    }

    @Test
    public void gridSpacingOnlyBetweenCells() {
        // Two columns: items 0 and 1 form row 0, items 2 and 3 form row 1.
        RecyclerView rv = list(new GridLayoutManager(act, 2), "a", "b", "c", "d");
        String offsets = "";
        for (int i = 0; i < 4; i++) {
            Rect r = new Rect();
            new GridDividerItemDecoration(10).getItemOffsets(r, rv.getChildAt(i), rv, new RecyclerView.State());
            offsets += r.toShortString();
        }
        // Shown as [left,top][right,bottom]: the 10 px column gap is split 5 and 5, the second row
        // gets a full 10 on top, and outer edges get 0.
        assertEquals("[0,0][5,0][5,0][0,0][0,10][5,0][5,10][0,0]", offsets);
    }

    private RecyclerView list(RecyclerView.LayoutManager lm, String... items) {
        CommonAdapter<String> adapter = new CommonAdapter<String>(Arrays.asList(items)) {
            // Each call returns a new TextView, so each one counts as a holder creation.
            public Object getItemView(int viewType) { return new TextView(act); }
            public void onItemViewCreated(CommonViewHolder holder) { created++; }
            public void onItemViewConvert(CommonViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item);
            }
        };
        RecyclerView rv = new RecyclerView(act);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        // Laying out at once means callers can read the children straight away.
        layout(rv);
        return rv;
    }

    static void layout(View v) {
        // Measure must come before layout; the exact 1000 px height fits every item.
        v.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 1000);
    }
}
