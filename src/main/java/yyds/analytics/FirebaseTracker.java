package yyds.analytics;

import ai.infinity.game.api.TGameSDK;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.util.InfinitySdkUtil;

/**
 * Provides functionality for tracking events using Firebase Analytics and AppsFlyer.
 */
public class FirebaseTracker {

    /**
     * Tracks a login event using Firebase Analytics and optionally AppsFlyer.
     *
     * @param userUId   The unique identifier of the user.
     * @param loginType The type of login (e.g., Google, Facebook, etc.).
     */
    public void trackLoginEvent(String userUId, String loginType) {
        // The AppsFlyer call sits inside the try, so it is skipped when that library is absent,
        // and the Firebase tracking below still runs.
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            // Track the login event using AppsFlyer
            EventTracker.getInstance().trackLogin(userUId, loginType);
        } catch (ClassNotFoundException e) {
        }

        try {
            // Without Firebase on the classpath, nothing further is logged.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (ClassNotFoundException e) {
            return;
        }

        // Track the login event using Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TGameSDK.application);
        // The user ID is set before logEvent so that the login event below is attributed to this
        // user.
        firebaseAnalytics.setUserId(userUId);
        Bundle params = new Bundle();
        String gameName = InfinitySdkUtil.getAppName(TGameSDK.application);
        // An empty app name leaves "game" unset.
        if (!TextUtils.isEmpty(gameName)) {
            params.putString("game", gameName);
        }

        String type = null;
        // loginType codes "1" to "7" map to display names. Any other value, including null, leaves
        // type null.
        if ("1".equals(loginType)) {
            type = "Guest";
        } else if ("2".equals(loginType)) {
            type = "Client";
        } else if ("3".equals(loginType)) {
            type = "Google";
        } else if ("4".equals(loginType)) {
            type = "Facebook";
        } else if ("5".equals(loginType)) {
            type = "Twitter";
        } else if ("6".equals(loginType)) {
            type = "Huawei";
        } else if ("7".equals(loginType)) {
            type = "Botim";
        }

        if (!TextUtils.isEmpty(type)) {
            params.putString("login_type", type);
        }

        // Concatenation writes "null" for a missing part, so app "G" with loginType "9" gives
        // "G-null".
        params.putString("game_login_type", gameName + "-" + type);
        firebaseAnalytics.logEvent("login", params);
    }

    /**
     * Sets user properties using Firebase Analytics.
     *
     * @param userUId   The unique identifier of the user.
     * @param userAge   The age of the user.
     * @param userSex   The gender of the user (0 for female, 1 for male).
     * @param userType  The type of third-party login (e.g., Google, Facebook, etc.).
     */
    public void setUserProperties(String userUId, String userAge, String userSex, String userType) {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (ClassNotFoundException e) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TGameSDK.application);
        firebaseAnalytics.setUserId(userUId);
        if (!TextUtils.isEmpty(userAge)) {
            firebaseAnalytics.setUserProperty("Age", userAge);
        }

        // Only "0" and "1" set Gender, and any other value leaves it unchanged.
        if ("0".equals(userSex)) {
            firebaseAnalytics.setUserProperty("Gender", "female");
        } else if ("1".equals(userSex)) {
            firebaseAnalytics.setUserProperty("Gender", "male");
        }

        // This uses the same code table as trackLoginEvent, and unknown codes leave third_type
        // unchanged.
        if ("1".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Guest");
        } else if ("2".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Client");
        } else if ("3".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Google");
        } else if ("4".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Facebook");
        } else if ("5".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Twitter");
        } else if ("6".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Huawei");
        } else if ("7".equals(userType)) {
            firebaseAnalytics.setUserProperty("third_type", "Botim");
        }
    }

    /**
     * Tracks a share event using Firebase Analytics.
     *
     * @param userUId      The unique identifier of the user.
     * @param contentType  The type of content being shared.
     * @param method       The method used for sharing.
     */
    public void trackShareEvent(String userUId, String contentType, String method) {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (ClassNotFoundException e) {
            return;
        }
        String eventCategory = InfinitySdkUtil.getAppName(TGameSDK.application);
        Bundle bundle = new Bundle();
        bundle.putString("event_category", eventCategory);
        bundle.putString("event_label", contentType);

        if (!TextUtils.isEmpty(method)) {
            bundle.putString("type", method);
        }
        if (!TextUtils.isEmpty(userUId)) {
            bundle.putString("userId", userUId);
        }
        // These keys join app name, method, content type and user ID with "-". A null method or
        // userUId appears as the text "null", e.g. "G-null".
        bundle.putString("game_type", eventCategory + "-" + method);
        bundle.putString("game_target", eventCategory + "-" + contentType);
        bundle.putString("game_type_target", eventCategory + "-" + method + "-" + contentType);
        bundle.putString("user_id_type", userUId + "-" + method);
        bundle.putString("game_user_id", eventCategory + "-" + userUId);
        bundle.putString("game_user_id_type", eventCategory + "-" + userUId + "-" + method);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TGameSDK.application);

        firebaseAnalytics.logEvent("share", bundle);
    }
}
