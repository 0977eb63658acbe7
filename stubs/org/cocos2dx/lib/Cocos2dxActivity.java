// Stand-in for the Cocos2d-x engine (a host, not rebuilt here).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the activity, whereas the engine also builds its GL view here.
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.setActivityVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.setActivityVisible(false);
    }
}
