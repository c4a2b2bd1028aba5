/*
 * Feedback screen. After the title bar is set up, a watcher on contentView keeps countTextView
 * showing the current length out of 200. The submit view shows a toast and closes the screen.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    /**
     * Filled by autoFindView from layout ids that match these field names.
     */
    EditText contentView;
    TextView countTextView;
    View submitView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        titleBar.setTitle("问题反馈");
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Triggers the one-time title bar setup in onInitTitleBar.
        getTitleBar();
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 37 typed characters show "37/200". This code only displays the
                // count and sets no limit on the input length.
                countTextView.setText(String.format("%s/200", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed content is not read here; the click only shows a toast and finishes.
                ToastUtils.show("提交成功");
                finish();
            }
        });
    }
}
