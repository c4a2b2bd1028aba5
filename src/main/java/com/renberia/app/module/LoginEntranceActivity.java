/*
 * Offers a choice between the phone login screen and the registration screen, and relays success
 * back to whoever launched it. Both are started with request code 0. onActivityResult finishes
 * this screen with RESULT_OK only when the child returned RESULT_OK, the signal
 * LoginBusiness.checkToLogin waits for. The agreement line carries the same two links as the login
 * screen.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

public class LoginEntranceActivity extends BaseActivity {

    private TextView firstTypeLoginView;
    private TextView secondTypeLoginView;
    private CheckBox agreementView;
    private TextView agreementTextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_entrance;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        firstTypeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the one onActivityResult checks.
                ActivityUtils.startActivityForResult(LoginEntranceActivity.this, LoginActivity.class, 0);
            }
        });
        secondTypeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration shares request code 0, so if it returns RESULT_OK this screen ends
                // exactly as after a login.
                ActivityUtils.startActivityForResult(LoginEntranceActivity.this, RegisterActivity.class, 0);
            }
        });
        // Needed for the click spans in the agreement text to receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(new SpanUtils().append("我已阅读并同意").append("《用户协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary)).setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startByHtmlText(ResourceUtils.readAssets2String("Agreement.html"));
            }
        }).append("与").append("《隐私协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary)).setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startByUrl("https://docs.example/doc/privacy");
            }
        }).create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled child leaves this screen open to choose again. Backing out from
        // here returns the default cancelled result, which checkToLogin reports as false.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean checkAgreement() {
        // Returns false after showing the reminder toast when the box is unchecked.
        if(!agreementView.isChecked()) {
            ToastUtils.show("请勾选页面下方的“我已阅读并同意《用户隐私协议》与《用户协议》”");
            return false;
        }
        return true;
    }
}
