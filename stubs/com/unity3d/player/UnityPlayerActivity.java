// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity, the game's activity that the
// target_package string names: it only sets a content view for the game to draw in.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
