/*
 * Screen where the user types a nickname. The title bar gets a back icon and a title, and the
 * submit view saves the text of nameView to SPUtils under "UserName", shows a toast and closes the
 * screen.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

public class EditNameActivity extends BaseActivity {
    /**
     * Bound by autoFindView from layout ids named submitView and nameView. They stay null if the
     * layout lacks those ids.
     */
    View submitView;
    EditText nameView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_name;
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
        titleBar.setTitle("设置昵称");
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Called only for its side effect of finding the TitleBar and running onInitTitleBar.
        getTitleBar();

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored exactly as typed, including an empty string.
                SPUtils.getInstance().put("UserName", nameView.getText().toString());
                ToastUtils.show("修改成功");
                finish();
            }
        });
    }
}
