/*
 * Hosts the app's bottom-navigation shell: the activity puts its three page fragments into one
 * container, keeping all of them attached and showing only the one whose menu item is selected.
 * Each page is a nested static fragment. The home page lists fixed training and body-area entries
 * from inline JSON. The sport page fills its list from a bundled JSON asset. The user page sends
 * taps to login, settings, feedback, agreement and dialog flows, and relabels its name text from
 * SPUtils values on each visibility callback. Page switching keeps the fragments alive, so each
 * page's views and scroll state survive tab changes.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.itemdecoration.GridDividerItemDecoration;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.refreshloadview.RefreshLoadViewBehavior;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.titlebar.TitleBar;
import com.dravavio.widget.universeview.UniverseView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.base.BaseFragment;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    BottomNavigationView bottomNavigationView;
    /**
     * Maps each bottom menu item id to the bean describing its fragment; the key must match a menu
     * item id for navigation to show that page, and as a TreeMap it iterates in ascending id
     * order.
     */
    Map<Integer, FragmentBean<? extends Fragment>> fragmentBeanMap;

    public MainActivity() {
        // Filled in the constructor so the map is ready before onSupportCreate walks it to add
        // pages and before any navigation callback looks up a menu id.
        fragmentBeanMap = new TreeMap<>();
        fragmentBeanMap.put(R.id.homePageMenu, new FragmentBean<>(null, HomePageFragment.class.getName(), null));
        fragmentBeanMap.put(R.id.sportNewsMenu, new FragmentBean<>(null, SportNewsFragment.class.getName(), null));
        fragmentBeanMap.put(R.id.userCenterMenu, new FragmentBean<>(null, UserCenterFragment.class.getName(), null));
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // 首次创建时添加全部页面并隐藏
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Map.Entry<Integer, FragmentBean<? extends Fragment>> entry : fragmentBeanMap.entrySet()) {
                // The same FragmentBeans lookup is used in showPage, so both places resolve a bean
                // to its fragment the same way.
                Fragment fragment = FragmentBeans.findOrNewFragment(getChildFragmentManager(), entry.getValue());
                // Each page is added and hidden in the same transaction, so nothing is visible
                // until showPage runs; on a restored state this block is skipped and the fragment
                // manager brings back the earlier fragments instead.
                transaction.add(R.id.fragmentContainer, fragment).hide(fragment);
            }
            transaction.commit();
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Only ids present in fragmentBeanMap switch pages; returning false for any other
                // id makes BottomNavigationView leave the current selection unchanged.
                if (fragmentBeanMap.containsKey(item.getItemId())) {
                    showPage(item.getItemId());
                    return true;
                }
                return false;
            }
        });

        // 延迟到根视图就绪后再选中首页
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Selecting the item fires the listener above, so the home page is shown through
                // the same showPage path as a user tap.
                bottomNavigationView.setSelectedItemId(R.id.homePageMenu);
            }
        });
    }

    /**
     * Walks every registered page in one transaction and shows only the fragment whose key equals
     * menuId while hiding the rest. For example, with menuId set to sportNewsMenu, the sport page
     * is shown and the home and user pages are hidden. The key is an Integer and menuId is an int,
     * so equals boxes menuId and compares values.
     */
    private void showPage(int menuId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Map.Entry<Integer, FragmentBean<? extends Fragment>> entry : fragmentBeanMap.entrySet()) {
            Fragment fragment = FragmentBeans.findOrNewFragment(getChildFragmentManager(), entry.getValue());
            if (entry.getKey().equals(menuId)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Home page with a one-image banner, a vertical list of training cards and a two-column grid
     * of body-area entries. All of its data is built in the constructor.
     */
    public static class HomePageFragment extends BaseFragment {
        private Banner<String, BannerImageAdapter<String>> banner;
        RecyclerView trainRecyclerView;
        RecyclerView videoRecyclerView;
        List<JSONObject> trainDataList;
        List<JSONObject> videoDataList;

        /**
         * A JSONException here is printed and swallowed, so a list keeps only the entries added
         * before the failing line.
         */
        public HomePageFragment() {
            trainDataList = new ArrayList<>();
            try {
                // In each training record, "background" is a mipmap resource name resolved when
                // the row is bound. The other keys are not read by the adapter shown below.
                trainDataList.add(new JSONObject("{\"background\":\"sunday\",\"title\":\"晨间拉伸\",\"sport\":\"8\",\"time\":\"13:28\",\"engine\":\"25\"}"));
                trainDataList.add(new JSONObject("{\"background\":\"night\",\"title\":\"晚间拉伸\",\"sport\":\"8\",\"time\":\"13:12\",\"engine\":\"24\"}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            videoDataList = new ArrayList<>();
            try {
                // In each video record, "id" is passed to VideoListActivity, "icon" names a mipmap
                // and "type" is the label shown under it.
                videoDataList.add(new JSONObject("{\"id\":\"heardSport.json\",\"icon\":\"heard\",\"type\":\"锻炼头部\"}"));
                videoDataList.add(new JSONObject("{\"id\":\"shoulderSport.json\",\"icon\":\"shoulder\",\"type\":\"锻炼肩部\"}"));
                videoDataList.add(new JSONObject("{\"id\":\"handSport.json\",\"icon\":\"hand\",\"type\":\"锻炼手部\"}"));
                videoDataList.add(new JSONObject("{\"id\":\"hipSport.json\",\"icon\":\"hip\",\"type\":\"锻炼臀部\"}"));
                videoDataList.add(new JSONObject("{\"id\":\"legSport.json\",\"icon\":\"leg\",\"type\":\"锻炼腿部\"}"));
                videoDataList.add(new JSONObject("{\"id\":\"abdomenSport.json\",\"icon\":\"abdomen\",\"type\":\"锻炼腰部\"}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onInitTitleBar(TitleBar titleBar) {
            super.onInitTitleBar(titleBar);
            titleBar.setTitle("首页");
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_home_page;
        }

        @Override
        public void onSupportCreate(Bundle savedInstanceState) {
            super.onSupportCreate(savedInstanceState);

            getTitleBar();

            // The banner's single item is a mipmap resource name, which onBindView turns into an
            // image resource id.
            banner.setAdapter(new BannerImageAdapter<String>(CollectionUtils.newArrayList("banner")) {
                @Override
                public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                    holder.imageView.setImageResource(ResourceUtils.getMipmapIdByName(data));
                    //图片点击事件，可选
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });


            // Training rows stack vertically with a small drawable spacer between them; every row
            // opens the same TrainActivity whatever its data.
            trainRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
            trainRecyclerView.addItemDecoration(decoration);
            trainRecyclerView.setAdapter(new CommonAdapter<JSONObject>(trainDataList) {
                @Override
                protected Object getItemView(int position) {
                    return R.layout.item_train;
                }

                @Override
                protected void onItemViewConvert(CommonViewHolder viewHolder, JSONObject jsonObject, int position) {
                    // optString returns an empty string when the key is missing, and that empty
                    // string is then passed to getMipmapIdByName.
                    viewHolder.getImageView(R.id.backgroundView).setImageResource(ResourceUtils.getMipmapIdByName(jsonObject.optString("background")));

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.startActivity(TrainActivity.class);
                        }
                    });
                }
            });


            // A two-column grid, so the six video entries fill three rows, with a
            // GridDividerItemDecoration built from the spacing_middle dimension.
            videoRecyclerView.addItemDecoration(new GridDividerItemDecoration((int) ResourceUtils.getDimension(R.dimen.spacing_middle)));
            videoRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false));
            videoRecyclerView.setAdapter(new CommonAdapter<JSONObject>(videoDataList) {
                @Override
                protected Object getItemView(int position) {
                    return R.layout.item_video_type;
                }

                @Override
                protected void onItemViewConvert(CommonViewHolder viewHolder, JSONObject jsonObject, int position) {
                    ImageView imageView = viewHolder.getImageView(R.id.imageView);
                    imageView.setImageResource(ResourceUtils.getMipmapIdByName(jsonObject.optString("icon")));

                    TextView typeView = viewHolder.getTextView(R.id.typeView);
                    typeView.setText(jsonObject.optString("type"));

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the entry's "id" value under the extra key "id", so
                            // VideoListActivity receives a name such as heardSport.json.
                            ActivityUtils.startActivity(BundleUtil.newBuilder()
                                    .putString("id", jsonObject.optString("id"))
                                    .build(), VideoListActivity.class);
                        }
                    });
                }
            });


        }
    }

    /**
     * Sport page that lists entries from the bingxue.json asset with pull-to-refresh, load-more
     * and an error-state retry button.
     */
    public static class SportNewsFragment extends BaseFragment {
        private RefreshLoadView refreshLoadView;
        private RecyclerView recyclerView;
        private StateLayout stateLayout;
        /**
         * Reset to 1 on every refresh.
         */
        private int page = 1;

        @Override
        protected void onInitTitleBar(TitleBar titleBar) {
            super.onInitTitleBar(titleBar);
            titleBar.setTitle("运动");
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_sport_news;
        }

        @Override
        public void onSupportCreate(Bundle savedInstanceState) {
            super.onSupportCreate(savedInstanceState);

            getTitleBar();

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
            recyclerView.addItemDecoration(decoration);
            // The adapter starts empty and must be set here before refresh runs, because refresh
            // casts recyclerView.getAdapter() to CommonAdapter and replaces its item list.
            recyclerView.setAdapter(new CommonAdapter<JSONObject>() {
                @Override
                protected Object getItemView(int position) {
                    return R.layout.item_sport_news;
                }

                @Override
                protected void onItemViewConvert(CommonViewHolder viewHolder, JSONObject item, int position) {
                    ImageLoader.loadImage(getContext(), item.optString("coverimgIconPathList"), viewHolder.getImageView(R.id.imageView));
                    viewHolder.getTextView(R.id.nameView).setText(item.optString("title"));
                    // releaseCreateTime is read as seconds and scaled to milliseconds for
                    // TimeUtils.millis2String; for example, 1000 becomes 1000000 ms. A missing key
                    // gives 0.
                    viewHolder.getTextView(R.id.timeView).setText(TimeUtils.millis2String(item.optLong("releaseCreateTime") * 1000L));
                    viewHolder.getTextView(R.id.watchNumView).setText("阅：" + item.optInt("pageviews"));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole item JSON is passed as a string under "data", so
                            // SportNewsActivity gets every field without a second lookup.
                            ActivityUtils.startActivity(new BundleUtil.Builder()
                                    .putString("data", item.toString())
                                    .build(), SportNewsActivity.class);
                        }
                    });
                }
            });

            refreshLoadView.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
                @Override
                public void onRefresh() {
                    // Whatever the outcome, the refresh indicator is closed in the callback, so a
                    // failed parse still ends the spinner.
                    refresh(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isSuccess) {
                            refreshLoadView.completeRefresh();
                        }
                    });

                }

                @Override
                public void onLoadmore() {
                    // loadMore reports completion at once, so completeLoadmore runs straight away.
                    loadMore(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isSuccess) {
                            refreshLoadView.completeLoadmore();
                        }
                    });
                }
            });

            // The error view is found by the tag string shared with the StateLayout, and its
            // positive button acts as a retry.
            final UniverseView errorView = stateLayout.findViewWithTag(ResourceUtils.getString(R.string.state_tag_error));
            errorView.getPositiveView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a retry runs, the listener detaches itself so repeated taps start no
                    // extra refresh, and resetClickListener reattaches the same instance through
                    // this once refresh reports back.
                    if (errorView.getVisibility() == View.VISIBLE) {
                        errorView.getPositiveView().setOnClickListener(null);
                        refresh(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isSuccess) {
                                resetClickListener();
                            }
                        });
                    }
                }

                private void resetClickListener() {
                    errorView.getPositiveView().setOnClickListener(this);
                }
            });

            // The initial load uses a no-op callback, and the content view is then shown whether
            // or not the asset parsed.
            refresh( new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) {}
            });
            stateLayout.showView(ResourceUtils.getString(R.string.state_tag_content));
        }

        /**
         * Parses the whole asset as a JSON array and copies it element by element into a new list,
         * then hands it to the adapter, replacing any previous items. optJSONObject yields null
         * for an element that is not an object. A parse failure leaves the adapter's items as they
         * were and reports false.
         */
        private void refresh(final Consumer<Boolean> onComplete) {
            page = 1;

            try {
                final JSONArray dataArray = new JSONArray(ResourceUtils.readAssets2String("bingxue.json"));
                List<JSONObject> dataList = new ArrayList<>();
                for(int i =0; i < dataArray.length(); ++i) {
                    dataList.add(dataArray.optJSONObject(i));
                }
                CommonAdapter<JSONObject> adapter = (CommonAdapter<JSONObject> )recyclerView.getAdapter();
                adapter.setItemList(dataList);
                onComplete.accept(true);
            } catch (JSONException e) {
                e.printStackTrace();
                onComplete.accept(false);
            }

        }

        /**
         * Accepts the callback, reports false and adds no items.
         */
        private void loadMore(final Consumer<Boolean> onComplete) {
            onComplete.accept(false);
        }
    }

    /**
     * User page linking profile, feedback, contact, agreement and revoke actions.
     */
    public static class UserCenterFragment extends BaseFragment {
        private ImageView heardView;
        private TextView nameView;
        private View contactView;
        private View feedbackView;
        private View privateAgreementView;
        private View userAgreementView;
        private View undoAgreementView;
        private View settingView;

        @Override
        public int getLayoutId() {
            return R.layout.layout_user_center;
        }

        @Override
        public void onSupportCreate(Bundle savedInstanceState) {
            super.onSupportCreate(savedInstanceState);

            heardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings screen opens only when LoginBusiness reports a logged-in user
                    // through the callback; a false result does nothing here.
                    LoginBusiness.checkToLogin(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isLogin) {
                            if(isLogin) {
                                ActivityUtils.startActivity(SettingActivity.class);
                            }
                        }
                    });
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The name label, and the settings entry below, reuse the avatar's handler
                   // through performClick, so all three share the same login gate.
                   heardView.performClick();
                }
            });

            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startActivity(FeedbackActivity.class);
                }
            });

            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both dialog buttons only dismiss it, so the dialog just shows the contact
                    // details.
                    new NormalDialog(getContext())
                            .setXQLayoutStyle()
                            .setTitle("联系方式")
                            .setContent("客服邮箱：support@mail.example")
                            .setPositiveText("确认")
                            .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeText("取消")
                            .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            privateAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.startByUrl("https://docs.example/doc/privacy-agreement");
                }
            });

            userAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user agreement is bundled HTML read from assets, while the privacy
                    // agreement opens as a URL.
                    WebViewActivity.startByHtmlText(ResourceUtils.readAssets2String("Agreement.html"));
                }
            });

            undoAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NormalDialog(getContext())
                            .setXQLayoutStyle()
                            .setTitle("撤销提示")
                            .setContent("撤销隐私协议将无法使用本应用，是否撤销？")
                            .setPositiveText("确认")
                            .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    // Dismissed before finishing, then the PositiveAgreement flag
                                    // is stored as false and every activity is closed.
                                    dialog.dismiss();
                                    SPUtils.getInstance().put("PositiveAgreement", false);
                                    ActivityUtils.finishAllActivities();
                                }
                            })
                            .setNegativeText("取消")
                            .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    heardView.performClick();
                }
            });
        }

        @Override
        public void onSupportVisible() {
            super.onSupportVisible();

            if(!SPUtils.getInstance().getBoolean("IsLogin", false)) {
                nameView.setText("请登录");
            } else if(TextUtils.isEmpty(SPUtils.getInstance().getString("UserName"))) {
                nameView.setText("请设置昵称");
            } else {
                nameView.setText(SPUtils.getInstance().getString("UserName"));
            }
        }
    }
}
