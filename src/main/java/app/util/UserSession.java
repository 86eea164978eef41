/*
 * Stores the signed-in user's profile in AppPreferences under fixed user_ keys and reads single
 * fields back. Login state depends only on whether the stored session id is non-empty; saveUser
 * writes every profile field except the session id, while clearUser blanks every key including it.
 * Each getter and setter reads or writes exactly one key.
 */
package app.util;

import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.bean.UserInfoBean;

/*
 *user utilities functionalities
 */

public abstract class UserSession {
    public static boolean isLoggedIn() {
        // A null or empty session id means logged out, whatever the other profile fields still
        // hold.
        return !TextUtils.isEmpty(getSessionId());
    }

    public static String getSessionId() {
        return AppPreferences.getInstance().getString("user_sessionid");
    }

    public static void clearUser() {
        // Keys are overwritten with empty strings, zero and false rather than removed.
        AppPreferences.getInstance().putString("user_id", "");
        AppPreferences.getInstance().putString("user_sessionid", "");
        AppPreferences.getInstance().putString("user_nickname", "");
        AppPreferences.getInstance().putString("user_phone", "");
        AppPreferences.getInstance().putString("user_email", "");
        AppPreferences.getInstance().putString("user_role", "");
        AppPreferences.getInstance().putString("user_header", "");
        AppPreferences.getInstance().putString("user_store", "");
        AppPreferences.getInstance().putInt("user_point", 0);
        AppPreferences.getInstance().putInt("user_coin", 0);
        AppPreferences.getInstance().putBoolean("user_weixin", false);
        AppPreferences.getInstance().putBoolean("user_password", false);
        AppPreferences.getInstance().putBoolean("user_show_price", false);
    }

    public static void saveUser(UserInfoBean user) {
        // A null user is ignored, leaving the previously stored profile as it was.
        if (user == null) return;

        String name = user.getNickname();
        // When the nickname equals the fixed placeholder literal and meta is present, the meta
        // name is stored instead, even if that name is null.
        if(name != null && name.equals("微信用户") && user.getMeta() != null){
            name = user.getMeta().getName();
        }
        AppPreferences.getInstance().putString("user_id", user.getId());
        AppPreferences.getInstance().putString("user_nickname", name);
        AppPreferences.getInstance().putString("user_phone", user.getPhone());
        AppPreferences.getInstance().putString("user_email", user.getEmail());
        AppPreferences.getInstance().putString("user_role", user.getRole());
        AppPreferences.getInstance().putString("user_header", user.getHeader());
        AppPreferences.getInstance().putString("user_store", user.getStore());
        AppPreferences.getInstance().putInt("user_point", user.getPoint());
        AppPreferences.getInstance().putInt("user_coin", user.getCoin());
        AppPreferences.getInstance().putBoolean("user_weixin", user.isWeixin());
        AppPreferences.getInstance().putBoolean("user_password", user.isPassword());
        // The show-price flag is filled from isDealer, so isShowPrice reports the dealer status
        // saved here.
        AppPreferences.getInstance().putBoolean("user_show_price", user.isDealer());
    }

    public static String getId() {
        return AppPreferences.getInstance().getString("user_id");
    }

    public static String getNickname() {
        return AppPreferences.getInstance().getString("user_nickname");
    }

    public static String getPhone() {
        return AppPreferences.getInstance().getString("user_phone");
    }

    public static String getEmail() {
        return AppPreferences.getInstance().getString("user_email");
    }

    public static String getHeader() {
        return AppPreferences.getInstance().getString("user_header");
    }

    public static String getStore() {
        return AppPreferences.getInstance().getString("user_store");
    }

    public static boolean isWeixinBound() {
        return AppPreferences.getInstance().getBoolean("user_weixin");
    }

    public static void setNickname(String nickname) {
        AppPreferences.getInstance().putString("user_nickname", nickname);
    }

    public static void setPhone(String phone) {
        AppPreferences.getInstance().putString("user_phone", phone);
    }

    public static void setEmail(String email) {
        AppPreferences.getInstance().putString("user_email", email);
    }

    public static void setWeixinBound(boolean binded) {
        AppPreferences.getInstance().putBoolean("user_weixin", binded);
    }

    public static void setHeader(String header) {
        AppPreferences.getInstance().putString("user_header", header);
    }

    public static void setDesignerRole() {
        // Overwrites the role with the literal Designer; apart from saveUser, this is the only way
        // this class writes the role.
        AppPreferences.getInstance().putString("user_role", "Designer");
    }

    public static void setPasswordSet(boolean isSet) {
        AppPreferences.getInstance().putBoolean("user_password", isSet);
    }

    public static boolean isPasswordSet() {
        return AppPreferences.getInstance().getBoolean("user_password");
    }

    public static boolean isShowPrice() {
        return AppPreferences.getInstance().getBoolean("user_show_price");
    }
}
