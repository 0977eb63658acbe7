/*
 * The game's main activity: onCreate starts Facebook, billing and the analytics agent, and the
 * activity's lifecycle turns the agent's heartbeat on and off and tears the agent down.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.analytics.CAAgent;
import com.vyapari.business.game.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Facebook.onCreate(this);
        BillingManager.onCreate();
        // The collector URL comes from a string resource; the application context is taken from
        // this activity.
        CAAgent.init(this, getString(R.string.analytics_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Heartbeats are enabled here and disabled in onPause, so they are queued only while the
        // activity is resumed.
        CAAgent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CAAgent.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        BillingManager.onDestroy();
        // The agent's destroy flushes buffered events to the store and stops its threads before
        // the superclass's teardown runs.
        CAAgent.onDestroy();
        super.onDestroy();
    }
}
