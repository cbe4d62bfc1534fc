// Stand-in for Unity's UnityPlayerActivity: a plain Activity holding the player view that the
// game activity creates and shows itself. The Unity engine is not part of this build.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {

    /**
     * The player view; the subclass creates it in onCreate and sets it as the content view.
     */
    protected UnityPlayer mUnityPlayer;
}
