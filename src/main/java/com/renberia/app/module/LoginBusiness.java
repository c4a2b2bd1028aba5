package com.renberia.app.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.UtilsTransActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginBusiness {

    private static final Map<String, Consumer<Boolean>> consumerMap = new HashMap<>();

    /**
     * 检查用户登录情况 如果未登录则拉起登录页面登录 否则回调true
     * @param consumer 回调
     */
    public static void checkToLogin(Consumer<Boolean> consumer) {
        // 1、检查用户是否已经登录
        if(SPUtils.getInstance().getBoolean("IsLogin", false)) {
            consumer.accept(true);
        } else {
            // 2、进入登录页面开始登录
            String key = UUID.randomUUID().toString();
            consumerMap.put(key, consumer);
            UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
                @Override
                public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                    super.onCreated(activity, savedInstanceState);
                    activity.startActivityForResult(new Intent(activity, LoginEntranceActivity.class), 0);
                }

                @Override
                public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                    if (consumerMap.containsKey(key) && requestCode == 0) {
                        if (resultCode == Activity.RESULT_OK) {
                            consumerMap.get(key).accept(true);
                        } else {
                            consumerMap.get(key).accept(false);
                        }
                    }
                    activity.finish();
                }

                @Override
                public void onDestroy(UtilsTransActivity activity) {
                    super.onDestroy(activity);
                    consumerMap.remove(key);
                }
            });
        }
    }
}
