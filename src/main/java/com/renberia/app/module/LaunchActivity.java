/*
 * Launch screen that first makes sure the user has accepted the agreement, then asks APIService
 * where to go next. If acceptance is already stored in SPUtils, it proceeds at once. Otherwise a
 * non-cancelable dialog appears after three seconds, and refusing closes the screen. After
 * acceptance, the isWap value in the queryUrl reply chooses MainActivity, WebViewActivity or an
 * external viewer, and an error falls back to MainActivity. Each of these routes sets willFinish,
 * so the next time the launch screen goes invisible it calls finishAffinity.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.apiservice.APIService;
import com.renberia.app.base.BaseActivity;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {
    /**
     * Preference key that holds whether the user accepted the agreement; it reads as false when
     * never set.
     */
    public static final String POSITIVE_AGREEMENT = "PositiveAgreement";
    /**
     * Although the field is private, autoFindView still binds it from an id of the same name.
     */
    private ImageView backgroundView;
    /**
     * Set just before the next screen starts, so that the pause which follows closes this screen.
     */
    private boolean willFinish = false;
    /**
     * Kept so that onSupportDestroy can cancel the delayed dialog.
     */
    private Runnable consentTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When the app's task already exists and the launcher starts this activity again, it
        // closes instead of running the startup flow a second time.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        checkAgreement(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isPositiveAgreement) {
                if (isPositiveAgreement) {
                    APIService.getInstance().queryUrl(new APIService.APICallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // optInt gives 0 for a missing or non-numeric field, so a
                                    // reply without isWap opens MainActivity. Any value other than
                                    // 0, 1 or 2 starts nothing and leaves the launch screen open.
                                    int isWap = jsonObject.optInt("isWap");
                                    String wapUrl = jsonObject.optString("wapUrl");
                                    if (isWap == 0) {
                                        willFinish = true;
                                        ActivityUtils.startActivity(MainActivity.class, 0, 0);
                                    } else if (isWap == 1) {
                                        willFinish = true;
                                        WebViewActivity.startByUrl(wapUrl);
                                    } else if (isWap == 2) {
                                        // Value 2 hands the address to whichever app handles
                                        // ACTION_VIEW for it, such as a browser.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(wapUrl));
                                        willFinish = true;
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMessage, String type, String detailCode) {
                            // Any failure of the query still leads to MainActivity.
                            willFinish = true;
                            ActivityUtils.startActivity(MainActivity.class, 0, 0);
                        }
                    });
                } else {
                    // Refusing the agreement ends the launch screen without opening anything else.
                    finish();
                }
            }
        });
    }

    private void checkAgreement(final Consumer<Boolean> consumer) {
        // A missing value counts as not accepted.
        boolean positiveAgreement = SPUtils.getInstance().getBoolean(POSITIVE_AGREEMENT, false);
        if (!positiveAgreement) {
            // The dialog appears after a 3000 ms delay, and the background is swapped to
            // colorBackground when it does. The runnable is kept in consentTask so that it can be
            // removed.
            ThreadUtils.runOnUiThreadDelayed(consentTask = new Runnable() {
                @Override
                public void run() {
                    backgroundView.setImageResource(R.color.colorBackground);
                    String appName = ResourceUtils.getString(R.string.app_name);
                    new NormalDialog(getContext()).setCancelable(false)
                            .setNegativeText("不同意")
                            .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    dialog.dismiss();
                                    // Refusal is stored as false, so the dialog appears again on
                                    // the next launch.
                                    SPUtils.getInstance().put(POSITIVE_AGREEMENT, false);
                                    consumer.accept(false);
                                }
                            })
                            .setPositiveText("同意并继续")
                            .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(BaseDialog dialog) {
                                    dialog.dismiss();
                                    // Acceptance is stored, so later launches skip the dialog and
                                    // call the consumer directly.
                                    SPUtils.getInstance().put(POSITIVE_AGREEMENT, true);
                                    consumer.accept(true);
                                }
                            })
                            .setTitle("温馨提示")
                            .setContent(new SpanUtils().append(String.format("感谢您信任并使用%s！我们依据最新法律法规及监管政策要求，特向您推送本提示。\n请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用%s相关产品或服务，点击同意即代表您已阅读并同意", appName, appName))
                                    .append(String.format("《%s用户协议》", appName))
                                    .setClickSpan(Color.parseColor("#1B92FF"), false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            WebViewActivity.startByHtmlText(ResourceUtils.readAssets2String("Agreement.html"));
                                        }
                                    })
                                    .append("与")
                                    .append(String.format("《%s隐私协议》", appName))
                                    .setClickSpan(Color.parseColor("#1B92FF"), false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            WebViewActivity.startByUrl("https://docs.qq.com/doc/DQm5aRVBYaFdDZFJv");
                                        }
                                    })
                                    .append("　")
                                    .create())
                            .show();
                }
            }, 3000);
        } else {
            // Runs synchronously, so the query starts while onSupportCreate is still running.
            consumer.accept(true);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity, so going back from the next screen does not return here.
        if (willFinish)
            finishAffinity();
    }

    @Override
    public void onSupportDestroy() {
        super.onSupportDestroy();
        // A consent dialog still waiting must not show over a screen that is gone.
        ThreadUtils.removeUiThreadCallbacks(consentTask);
    }
}
