/*
 * Starts AppActivity the way Android does, from onCreate through onResume, and expects
 * Cocos2dxHelper to report it as the current, visible activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: AppActivity from onCreate through onResume, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAndBecomesTheEnginesActivity() {
        // setup drives create, start, resume and visible before the assertions run.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(Cocos2dxHelper.isActivityVisible());
    }
}
