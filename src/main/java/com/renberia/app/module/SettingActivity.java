/*
 * Builds the settings screen, a list of rows that each open a screen, show a value or confirm an
 * account action. onInitTitleBar sets a back arrow and the title, and onSupportCreate wires the
 * click handlers for each row. onSupportVisible refreshes the nickname row each time the screen
 * becomes visible. Both account actions write to the shared preferences read through SPUtils and
 * then relaunch the app, so the restarted process sees the new login state.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.view.View;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppStoreUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.settingview.SettingView;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * None of these views are assigned in this class, so they must already be non-null when
     * onSupportCreate and onSupportVisible run.
     */
    SettingView nameSettingView;
    SettingView clearCacheSettingView;
    SettingView versionSettingView;
    SettingView destroyAccountView;
    View logoutView;

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
        titleBar.setTitle("设置");
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        getTitleBar();

        nameSettingView.setOnClickListener(v -> ActivityUtils.startActivity(EditNameActivity.class));
        clearCacheSettingView.setOnClickListener(v -> {
            ToastUtils.show("缓存清除成功");
        });
        // The version row shows the installed version name, and tapping it opens the app store
        // page.
        versionSettingView.setContent(AppUtils.getAppVersionName());
        versionSettingView.setOnClickListener(v -> {
            ActivityUtils.startActivity(AppStoreUtils.getAppStoreIntent());
        });
        // Deleting the account needs a confirmation in a dialog before anything is changed.
        destroyAccountView.setOnClickListener(v -> {
            new NormalDialog(getContext())
                    .setXQLayoutStyle()
                    .setTitle("注销提示")
                    .setContent("注销账号后需要重新注册后使用，确认是否注销？")
                    .setPositiveText("确认")
                    .setPositiveListener(dialog -> {
                        dialog.dismiss();

                        // Clearing every preference entry also removes the login flag, the stored
                        // name, account and password, so after the relaunch the user starts as if
                        // newly installed.
                        SPUtils.getInstance().clear();
                        AppUtils.relaunchApp();
                    })
                    .setNegativeText("取消")
                    .setNegativeListener(BaseDialog::dismiss)
                    .show();
        });
        logoutView.setOnClickListener(v -> {
            new NormalDialog(getContext())
                    .setXQLayoutStyle()
                    .setTitle("退出提示")
                    .setContent("是否确定退出登录账号？")
                    .setPositiveText("确认")
                    .setPositiveListener(dialog -> {
                        // The dialog is dismissed before the relaunch so it is not left attached
                        // to the closing window.
                        dialog.dismiss();

                        // Logging out only resets the login flag, so the stored name, account and
                        // password stay in the preferences.
                        SPUtils.getInstance().put(UserConstants.KEY_IS_LOGIN, false);
                        AppUtils.relaunchApp();
                    })
                    .setNegativeText("取消")
                    .setNegativeListener(BaseDialog::dismiss)
                    .show();
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // This runs on every return to the screen, so a name changed in EditNameActivity shows up
        // at once; when logged out, a placeholder prompt is shown instead of the stored name.
        if (!SPUtils.getInstance().getBoolean(UserConstants.KEY_IS_LOGIN, false)) {
            nameSettingView.setContent("请设置昵称");
        } else {
            nameSettingView.setContent(SPUtils.getInstance().getString(UserConstants.KEY_USER_NAME));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
