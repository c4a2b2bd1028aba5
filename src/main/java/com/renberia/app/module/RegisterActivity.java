/*
 * Registration screen that checks phone, password, confirmation and agreement input before storing
 * the account locally in SPUtils. On success it marks the user as logged in, stores the account
 * and the result of LoginBusiness.hashPassword, returns RESULT_OK to the caller and closes. The
 * IsLogin flag written here is the one UserCenterFragment reads to choose its name label.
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

public class RegisterActivity extends BaseActivity {
    private EditText inputPhoneView;
    private EditText inputPasswordView;
    private EditText inputPasswordAgainView;
    private View registerView;
    private CheckBox agreementView;
    private TextView agreementTextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // Pads the title bar by the status bar height, and a tap anywhere on the title layout goes
        // back.
        BarUtils.addPaddingTopEqualStatusBarHeight(findViewById(R.id.titleLayout));
        findViewById(R.id.titleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(registerVerified()) {
                    requestRegister();
                }
            }
        });

        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());//一定要有这句 否则文字中点击事件不会响应
        // The two bracketed agreement titles are coloured and clickable: one opens the bundled
        // HTML, the other opens the privacy page URL.
        agreementTextView.setText(new SpanUtils()
                .append("我已阅读并同意")
                .append("《用户协议》")
                .setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary))
                .setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.startByHtmlText(ResourceUtils.readAssets2String("Agreement.html"));
                    }
                })
                .append("与")
                .append("《隐私协议》")
                .setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary))
                .setClickSpan(ResourceUtils.getColor(R.color.colorPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.startByUrl("https://docs.example/doc/privacy-agreement");
                    }
                })
                .create());
    }

    private void requestRegister() {
        // Runs only after registerVerified passes. Inputs are trimmed as in the checks, so the
        // stored account matches what was validated.
        SPUtils.getInstance().put("IsLogin", true);
        SPUtils.getInstance().put("UserAccount", inputPhoneView.getText().toString().trim());
        SPUtils.getInstance().put("UserPassword", LoginBusiness.hashPassword(inputPasswordView.getText().toString().trim()));
        ToastUtils.show("注册成功");
        setResult(RESULT_OK);
        finish();
    }

    private boolean registerVerified() {
        // Short-circuits in order, so only the first failing check shows its toast; for example,
        // an empty phone stops at the empty-phone message and the passwords are not checked.
        return phoneValidInputCheck() && passwordCheck() && passwordAgainCheck() && checkAgreement();
    }

    private boolean phoneValidInputCheck() {
        String phone = inputPhoneView.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空");
            return false;
        }
        if(!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    private boolean passwordCheck() {
        String password = inputPasswordView.getText().toString().trim();
        if(TextUtils.isEmpty(password)) {
            ToastUtils.show("密码不能为空");
            return false;
        }

        // Length is counted after trimming: "12345" fails, while "123456" passes.
        if(password.length() < 6) {
            ToastUtils.show("密码不能小于6位");
            return false;
        }
        return true;
    }

    private boolean passwordAgainCheck() {
        // Compares both trimmed values, so trailing spaces in either field do not cause a
        // mismatch. An empty confirmation fails once the password itself has passed its checks.
        String password = inputPasswordView.getText().toString().trim();
        String againPassword = inputPasswordAgainView.getText().toString().trim();
        if(!password.equals(againPassword)) {
            ToastUtils.show("两次输入的密码不相等");
            return false;
        }
        return true;
    }

    private boolean checkAgreement() {
        if(!agreementView.isChecked()) {
            ToastUtils.show("请勾选页面下方的“我已阅读并同意《用户隐私协议》与《用户协议》”");
            return false;
        }
        return true;
    }
}
