// Stand-in for Unity's UnityPlayer: an empty View in place of the engine, with settings a run can
// preset and a record of every message sent to the game through UnitySendMessage.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends View {

    /**
     * Player settings returned by getSettings(), shared by all players. Empty by default, so
     * every lookup gives its default value.
     */
    public static Bundle settings = new Bundle();

    /**
     * Every message sent to the game, oldest first.
     */
    public static final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<SentMessage>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    /**
     * Prints the message and keeps it in sentMessages instead of delivering it to a game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        SentMessage sent = new SentMessage(gameObject, method, message);
        sentMessages.add(sent);
        System.out.println(sent);
    }

    /**
     * One UnitySendMessage call: target game object, method name and text.
     */
    public static final class SentMessage {
        public final String gameObject;
        public final String method;
        public final String message;

        public SentMessage(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return "UnitySendMessage " + gameObject + "." + method + ": " + message;
        }
    }
}
