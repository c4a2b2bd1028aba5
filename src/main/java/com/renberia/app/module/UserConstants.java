/*
 * Keys used to store and read the user's login state and details in the shared preferences.
 */
package com.renberia.app.module;

public class UserConstants {
    public static final String KEY_IS_LOGIN = "IsLogin";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_USER_ACCOUNT = "UserAccount";
    public static final String KEY_USER_PASSWORD = "UserPassword";
}
