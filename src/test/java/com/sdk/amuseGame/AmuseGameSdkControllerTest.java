/*
 * Sends four funcs that the bridge accepts and one unknown func, danceParty, through
 * connectUnityToSDK on a launched activity. The test then checks that none of them sends anything
 * to Unity. It also checks that exactly one log line under the SDK tag looks like an error, namely
 * the line naming the unknown func. Messages and logs are cleared after launch so that startup
 * output is not counted.
 */
package com.sdk.amuseGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;
import com.sdk.CysSDKLog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Unity funcs that are accepted without action, and an unknown func. */
@RunWith(RobolectricTestRunner.class)
public class AmuseGameSdkControllerTest {

    @Test
    public void acceptedFuncsDoNothingAndUnknownFuncIsLogged() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        UnityPlayer.sentMessages.clear();
        ShadowLog.clear();
        app.connectUnityToSDK("{\"func\":\"realnameCheck\"}");
        app.connectUnityToSDK("{\"func\":\"submitRoleData\",\"roleId\":\"r1\"}");
        app.connectUnityToSDK("{\"func\":\"setLang\",\"lang\":\"en\"}");
        app.connectUnityToSDK("{\"func\":\"setGameIdAndGkid\",\"gameId\":\"1001\",\"gkid\":\"k1\"}");
        app.connectUnityToSDK("{\"func\":\"danceParty\"}");
        Host.step();
        assertEquals(0, UnityPlayer.sentMessages.size());
        // A log line beginning "exception" also counts here, so an accepted func that threw would
        // push the total past 1.
        assertEquals(1, ShadowLog.getLogsForTag(CysSDKLog.TAG).stream().filter(l -> l.msg.startsWith("exception") || l.msg.startsWith("Cannot")).count());
        assertTrue(ShadowLog.getLogsForTag(CysSDKLog.TAG).stream().anyMatch(l -> l.msg.equals("Cannot found bridger func impl danceParty")));
    }
}
