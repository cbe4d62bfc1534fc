/*
 * Launches the activity with an empty Intent and checks that the first message sent to Unity is an
 * initResult callback to SDKMgr's Callback method. The callback must carry succ "true", channel
 * "0" and the package name and version, each read back as a string.
 */
package com.ixdetra.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxdeTraActivityTest {

    @Test
    public void startSendsInitResultToUnity() throws Exception {
        Host.launchApp(new Intent());

        // Index 0 is read, so the initResult has to be the very first message Unity gets after
        // launch, not merely one of them.
        UnityPlayer.SentMessage sent = UnityPlayer.sentMessages.get(0);
        assertEquals("SDKMgr", sent.gameObject);
        assertEquals("Callback", sent.method);
        JSONObject json = new JSONObject(sent.message);
        assertEquals("initResult", json.getString("type"));
        assertEquals("true", json.getString("succ"));
        assertEquals("0", json.getString("channel"));
        assertEquals("com.sytera.gp", json.getString("packageName"));
        assertEquals("1.0.0", json.getString("packageVersion"));
    }
}
