/*
 * Persists SDK session and purchase state in one private SharedPreferences file: tokens, user and
 * inviter ids, login flags, a pending-order list, expiry time, version and device details. The
 * file is opened in the constructor from TGameSDK.application. When that is null, prefs stays
 * null, every setter does nothing and every getter returns its fallback. Writes use apply(), so
 * later reads see a value at once while the disk write happens in the background. Separate
 * instances share the same underlying file.
 */
package sdk.util;

import ai.infinity.game.api.TGameSDK;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefStore {

    /**
     * Null when TGameSDK.application was unset at construction, which is why every accessor checks
     * it first.
     */
    public SharedPreferences prefs;

    private static final String SP_NAME = "Infinity_SharedPreferences";
    private final static String SP_KEY_DEVICEID = "deviceID";
    private final static String SP_KEY_DEVICENAME = "deviceName";

    public PrefStore() {

        Application application = TGameSDK.application;
        if (application != null) {
            prefs = application.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Token
    ///////////////////////////////////////////////////////////////////////////
    static final String KEY_ACCESS_TOKEN = "accessToken";

    static final String KEY_REFRESH_TOKEN = "refreshToken";

    static final String KEY_GUEST_TOKEN = "guestAccessToken";

    public void setPushToken(String token){
        if (prefs!=null){
            prefs.edit().putString("pushToken",token).apply();
        }
    }
    public String getPushToken(){
        String token=null;
        if (prefs!=null){
            // Stays null when nothing was stored.
            token=prefs.getString("pushToken",null);
        }
        return token;
    }

    public void setAccessToken(String token) {

        if (prefs != null) {
            prefs.edit().putString(KEY_ACCESS_TOKEN,token).apply();
        }
    }

    public void setGuestAccessToken(String token) {

        if (prefs != null) {
            prefs.edit().putString(KEY_GUEST_TOKEN, token).apply();
        }
    }

    public String getGuestAccessToken() {

        // "" is returned only when prefs is null; a missing key yields null.
        String token = "";
        if (prefs != null) {
            token = prefs.getString(KEY_GUEST_TOKEN, null);
        }
        return token;
    }

    //非正常返回为空字符串，如果拿不到需要判断为null
    public String getAccessToken() {

        String token = "";
        if (prefs != null) {
            token = prefs.getString(KEY_ACCESS_TOKEN, null);
        }
        return token;
    }

    public void setRefreshToken(String token) {

        if (prefs != null) {
            prefs.edit().putString(KEY_REFRESH_TOKEN,token).apply();
        }
    }

    public String getRefreshToken() {

        // Unlike the access-token getter, this falls back to null in both cases.
        String token = null;
        if (prefs != null) {
            token = prefs.getString(KEY_REFRESH_TOKEN, null);
        }
        return token;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  用户信息
    ///////////////////////////////////////////////////////////////////////////
    static final String KEY_USER_ID = "tg_userId";

    public void setUserId(String userId) {

        if (prefs != null) {
            prefs.edit().putString(KEY_USER_ID,userId).apply();
        }
    }

    public String getUserId() {

        // Same fallbacks as getGuestAccessToken: "" with no prefs, null for a missing key.
        String userId = "";
        if (prefs != null) {
            userId = prefs.getString(KEY_USER_ID, null);
        }
        return userId;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  邀请人ID
    ///////////////////////////////////////////////////////////////////////////
    protected static final String KEY_INVITER_ID = "tg_inviterUserId";

    public void setInviterId(String inviterUserId) {
        if (prefs != null) {
            prefs.edit().putString(KEY_INVITER_ID,inviterUserId).apply();
        }
    }

    public String getInviterId() {
        // "" without prefs, and null when no inviter id was ever stored.
        String inviterUserId = "";
        if (prefs != null) {
            inviterUserId = prefs.getString(KEY_INVITER_ID, null);
        }
        return inviterUserId;
    }


    ///////////////////////////////////////////////////////////////////////////
    //  First Login 确认是否第一次登录
    ///////////////////////////////////////////////////////////////////////////
    protected static final String KEY_FIRST_LOGIN = "firstLogin";

    public void setFirstLogin(boolean firstLogin) {

        if (prefs != null) {
            prefs.edit().putBoolean(KEY_FIRST_LOGIN, firstLogin).apply();
        }
    }

    public boolean isFirstLogin() {

        // Defaults to true when unset, so a fresh install counts as a first login until
        // setFirstLogin(false) is stored.
        boolean firstLogin = true;
        if (prefs != null) {
            firstLogin = prefs.getBoolean(KEY_FIRST_LOGIN, true);
        }
        return firstLogin;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Login Type
    ///////////////////////////////////////////////////////////////////////////
    protected static final String KEY_LOGIN_TYPE = "loginType";

    public void setLoginType(int loginType) {
        if (prefs != null) {
            prefs.edit().putInt(KEY_LOGIN_TYPE,loginType).apply();
        }
    }

    public int getLoginType() {
        // 0 when unset or when prefs is null.
        int loginType = 0;
        if (prefs != null) {
            loginType = prefs.getInt(KEY_LOGIN_TYPE, 0);
        }
        return loginType;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Order List
    ///////////////////////////////////////////////////////////////////////////
    protected static final String KEY_ORDER = "order";

    protected static final String KEY_ORDER_HUAWEI = "huawei_order";

    /**
     * Entries are comma-separated and fields slash-separated, e.g. "o1/s1/r1/p1,o2/s2/r2/p2". None
     * of the four values may contain ',' or '/', or later splits misread them. Duplicate orderIds
     * are not checked.
     */
    public void appendOrder(String orderId, String status, String orderRef, String purchaseToken) {
        if (prefs != null) {
            String orderStr = getOrder();
            // A missing or empty list starts fresh, so the stored string never begins with a
            // comma.
            if (TextUtils.isEmpty(orderStr)) {
                prefs.edit().putString(KEY_ORDER, orderId + "/" + status + "/" + orderRef+"/"+purchaseToken).apply();
            } else {
                prefs.edit().putString(KEY_ORDER, orderStr + "," + orderId + "/" + status + "/" + orderRef+"/"+purchaseToken).apply();
            }
        }
    }

    public void removeOrder(String orderId) {
        // An empty id would otherwise match any entry whose first field is empty.
        if (TextUtils.isEmpty(orderId))
            return;

        if (prefs != null) {
            String orderStr = getOrder();
            if (!TextUtils.isEmpty(orderStr)) {
                // Keeps every entry whose first slash-separated field differs from orderId, so all
                // entries with that id are removed at once and empty entries are dropped. For
                // example, removing o1 from "o1/a/b/c,o2/d/e/f" stores "o2/d/e/f".
                String[] orders = orderStr.split(",");
                StringBuffer ordersBuffer = new StringBuffer();
                for (int i = 0; i<orders.length; i++) {
                    String order = orders[i];
                    if (!TextUtils.isEmpty(order)) {
                        String[] item = order.split("/");
                        if (item != null && item.length > 0 ) {
                            if (!orderId.equals( item[0])) {
                                // Adds a comma only between kept entries.
                                if (ordersBuffer.length() != 0 )
                                    ordersBuffer.append(",");
                                ordersBuffer.append(order);
                            }
                        }
                    }
                }

                // Written even when nothing matched. A fully emptied list is stored as "", which
                // getOrders reports as null.
                prefs.edit().putString(KEY_ORDER, ordersBuffer.toString()).apply();
            }
        }
    }

    public void clearOrders() {

        if (prefs != null) {

            // Uses two separate edits, one per key, and both lists end up as "".
            prefs.edit().putString(KEY_ORDER, "").apply();
            prefs.edit().putString(KEY_ORDER_HUAWEI, "").apply();
        }
    }

    public String getOrder() {

        String orderStr = null;
        if (prefs != null) {
            // Returns the raw comma-joined string, or null if it was never written.
            orderStr = prefs.getString(KEY_ORDER, null);
        }
        return orderStr;
    }

    public String[] getOrders() {

        if (prefs != null) {
            String orderStr = getOrder();
            if (!TextUtils.isEmpty(orderStr)) {
                // String.split drops trailing empty strings, so a list ending in a comma has no
                // empty last element. Each element is still a slash-separated entry.
                return orderStr.split(",");
            }
        }
        return null;
    }

    //Expire Time
    protected static final String KEY_EXPIRE_TIME = "expireTime";

    public void setExpireTime(long expireTime) {

        if (prefs != null) {
            prefs.edit().putLong(KEY_EXPIRE_TIME, expireTime).apply();
        }
    }

    public long getExpireTime() {

        // -1 means no expiry time is stored, or prefs is null.
        long expireTime = -1;
        if (prefs != null) {
            expireTime = prefs.getLong(KEY_EXPIRE_TIME, -1);
        }
        return expireTime;
    }

    //Version
    protected static final String KEY_VERSION_NAME = "versionName";

    protected static final String KEY_VERSION_CODE = "versionCode";

    public void setVersionName(String versionName) {

        if (prefs != null) {
            prefs.edit().putString(KEY_VERSION_NAME, versionName).apply();
        }
    }

    public void setVersionCode(int versionCode) {

        if (prefs != null) {
            prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
        }
    }

    public void setDeviceId(String deviceId) {

        if (prefs != null) {
            prefs.edit().putString(SP_KEY_DEVICEID, deviceId).apply();
        }
    }

    public String getDeviceId() {

        String deviceId = "";
        if (prefs != null) {
            // Defaults to "" rather than null, which getOrCreateDeviceId treats as absent and
            // replaces with a new UUID.
            deviceId = prefs.getString(SP_KEY_DEVICEID, "");
        }
        return deviceId;
    }

    public void setDeviceName(String deviceName) {

        if (prefs != null) {
            prefs.edit().putString(SP_KEY_DEVICENAME, deviceName).apply();
        }
    }

}
