/*
 * Gates features behind sign-in and hashes passwords. When the stored IsLogin flag is set,
 * checkToLogin calls back true at once. Otherwise it parks the callback under a random key and
 * opens a helper activity that launches the login entrance screen. It then reports whether that
 * screen came back with RESULT_OK. The password methods produce and verify stored values of the
 * form Base64 salt, colon, Base64 PBKDF2 hash.
 */
package com.renberia.app.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.util.Consumer;

import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.UtilsTransActivity;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginBusiness {

    /**
     * Holds pending callbacks until the helper activity is destroyed; each pending login gets its
     * own UUID key, so overlapping calls do not overwrite each other.
     */
    private static final Map<String, Consumer<Boolean>> consumerMap = new HashMap<>();

    /**
     * 检查用户登录情况 如果未登录则拉起登录页面登录 否则回调true
     * @param consumer 回调
     */
    public static void checkToLogin(Consumer<Boolean> consumer) {
        // 1、检查用户是否已经登录
        if(SPUtils.getInstance().getBoolean("IsLogin", false)) {
            // Already signed in: the callback runs synchronously on the caller's thread and no
            // screen opens.
            consumer.accept(true);
        } else {
            // 2、进入登录页面开始登录
            String key = UUID.randomUUID().toString();
            consumerMap.put(key, consumer);
            UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
                @Override
                public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                    super.onCreated(activity, savedInstanceState);
                    // Request code 0 is matched in onActivityResult below, and
                    // LoginEntranceActivity returns RESULT_OK only after a child screen succeeds.
                    activity.startActivityForResult(new Intent(activity, LoginEntranceActivity.class), 0);
                }

                @Override
                public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                    // The containsKey check skips a key already removed; any result other than
                    // RESULT_OK, including backing out, reports false.
                    if (consumerMap.containsKey(key) && requestCode == 0) {
                        if (resultCode == Activity.RESULT_OK) {
                            consumerMap.get(key).accept(true);
                        } else {
                            consumerMap.get(key).accept(false);
                        }
                    }
                    // The helper is finished after every result so it does not stay on the back
                    // stack.
                    activity.finish();
                }

                @Override
                public void onDestroy(UtilsTransActivity activity) {
                    super.onDestroy(activity);
                    // Dropping the key releases the callback; the consumer is invoked only from
                    // onActivityResult.
                    consumerMap.remove(key);
                }
            });
        }
    }

    /**
     * 密码只保存 "盐:散列" (PBKDF2 加随机盐), 不保存明文
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte salt per call means the same password hashes to different stored strings
        // each time; matchPassword recovers the salt from the stored value.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, Base64.encodeToString(salt, Base64.NO_WRAP));
    }

    /**
     * 用保存值里的盐散列输入的密码, 与保存值相同即匹配
     */
    public static boolean matchPassword(String password, String stored) {
        int split = stored.indexOf(':');
        // split > 0 rejects values without a colon (indexOf gives -1) or with an empty salt. The
        // full "salt:hash" string is rebuilt and compared with MessageDigest.isEqual.
        return split > 0 && MessageDigest.isEqual(hashPassword(password, stored.substring(0, split)).getBytes(), stored.getBytes());
    }

    private static String hashPassword(String password, String salt) {
        try {
            // 10000 iterations at 256 bits give a 32-byte hash, which is 44 Base64 characters. The
            // 16-byte salt from hashPassword(String) is 24 characters, so a stored value is 69
            // characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Missing algorithm support is treated as unrecoverable instead of returning a string
            // that might match.
            throw new IllegalStateException(e);
        }
    }
}
