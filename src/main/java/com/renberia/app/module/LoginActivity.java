/*
 * Provides the phone-and-password sign-in screen. Tapping the login view runs three checks in
 * order: phone, then password, then the agreement checkbox. It stops at the first failure with a
 * toast. Only when all pass does it compare the trimmed inputs with the account and the salted
 * password hash held in SPUtils. On a match it sets the IsLogin flag and finishes with RESULT_OK,
 * which the launching screen reads as success. The agreement links open the user agreement from an
 * asset file, or the privacy page, in a web view.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.RegexUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    private EditText inputPhoneView;
    private EditText inputPasswordView;
    private CheckBox agreementView;
    private TextView agreementTextView;
    private View loginView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Pads the title bar by the status bar height so its content sits below the status bar,
        // and the whole title bar also acts as the back button.
        BarUtils.addPaddingTopEqualStatusBarHeight(findViewById(R.id.titleLayout));

        findViewById(R.id.titleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Stored credentials are read only after every local check passes, so malformed input
        // never reaches the comparison.
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.1、校验输入手机号
                // 1.2、校验输入密码
                // 1.3、检查用户是否同意用户协议与隐私协议
                // 1、验证登录信息的准备工作
                if(loginVerified()) {
                    // 2、发起登录请求
                    requestLogin();
                }
            }
        });

        // LinkMovementMethod is what makes the click spans below respond to taps; without it the
        // agreement links would render but do nothing.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(new SpanUtils().append("我已阅读并同意").append("《用户协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary)).setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.startByHtmlText(ResourceUtils.readAssets2String("Agreement.html"));
            }
        }).append("与").append("《隐私协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary)).setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startByUrl("https://docs.example/doc/privacy");
            }
        }).create());
    }

    private void requestLogin() {
        // The phone must equal UserAccount exactly after trimming. The password is checked by
        // rehashing it with the salt kept inside UserPassword, so no plaintext password is
        // compared.
        if(inputPhoneView.getText().toString().trim().equals(SPUtils.getInstance().getString("UserAccount"))&&LoginBusiness.matchPassword(inputPasswordView.getText().toString().trim(), SPUtils.getInstance().getString("UserPassword"))) {
            // Persisting IsLogin lets LoginBusiness.checkToLogin skip the login screens on later
            // calls.
            SPUtils.getInstance().put("IsLogin", true);
            ToastUtils.show("登录成功");
            // RESULT_OK is what LoginEntranceActivity forwards up to the pending login callback.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show("请检查用户名密码输入是否正确");
        }
    }

    private boolean loginVerified() {
        // Short-circuits, so only the first failing check shows a toast; an empty phone never
        // reaches the password or agreement checks.
        return phoneValidInputCheck() && passwordCheck() && checkAgreement();
    }

    private boolean phoneValidInputCheck() {
        String phone = inputPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空");
            return false;
        } else {
            // Checks format only, not whether the account exists, which is left to requestLogin.
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.show("请输入正确的手机号");
                return false;
            }
        }
        return true;
    }

    private boolean passwordCheck() {
        // Trimmed here just as in requestLogin, so leading or trailing spaces are never part of
        // the password.
        String password = inputPasswordView.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("密码不能为空");
            return false;
        }
        // Length is counted after trimming: "  abc12  " becomes "abc12", five characters, and is
        // rejected.
        if (password.length() < 6) {
            ToastUtils.show("密码不能小于6位");
            return false;
        }
        return true;
    }

    /**
     * 校验是否同意用户协议与隐私协议
     * @return 同意true 不同意 false
     */
    private boolean checkAgreement() {
        // Runs last, so this reminder appears only when phone and password are already valid.
        if(!agreementView.isChecked()) {
            ToastUtils.show("请勾选页面下方的“我已阅读并同意《用户隐私协议》与《用户协议》”");
            return false;
        }
        return true;
    }
}
