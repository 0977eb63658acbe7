/*
 * Checks the Facebook login flows and page link under Robolectric. A login starts a sign-in
 * activity for a result, the test answers it with a token, a user id and a first name, and the
 * game's UserManager is expected to receive a success or error call. Each test logs out first, so
 * login starts signed out. Game messages are read through BillingManagerTest.game.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.appevents.AppEventsLogger;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Script prefix that every expected callback to the game starts with.
     */
    private static final String USER_MANAGER = "var userManager = require('UserManager');userManager.getInstance().";

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Logs out, so a sign-in left from an earlier test does not change which path login takes.
        Facebook.logout();
    }

    /** Answers the sign-in screen that login started, as it finishes. */
    private void finishSignIn(int resultCode) {
        // Takes the sign-in activity that login started and expects its action to be
        // com.facebook.LOGIN.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", signIn.getAction());
        Intent result = new Intent().putExtra("token", "tok-1").putExtra("user_id", "42").putExtra("first_name", "Asha");
        // Answers it with the given result code and the token, user id and first name extras.
        shadowOf(activity).receiveResult(signIn, resultCode, result);
    }

    @Test
    public void loginSignsInThenAsksGraphForTheUser() {
        Facebook.login(false);
        finishSignIn(Activity.RESULT_OK);

        // A full login is expected to report the id, first name and token as one JSON string in
        // onFacebookSuccess.
        assertEquals(List.of(USER_MANAGER + "onFacebookSuccess('{\"id\":\"42\",\"first_name\":\"Asha\",\"token\":\"tok-1\"}');"),
                BillingManagerTest.game());
    }

    @Test
    public void aCancelledSignInIsAnError() {
        Facebook.login(false);
        finishSignIn(Activity.RESULT_CANCELED);

        // A cancelled sign-in reaches the game as onFacebookError.
        assertEquals(List.of(USER_MANAGER + "onFacebookError();"), BillingManagerTest.game());
    }

    @Test
    public void minimalLoginAnswersAtOnceWithTheCurrentToken() {
        Facebook.login(true);
        finishSignIn(Activity.RESULT_OK);
        // Drains the first login's message and clears the log, so only the second login's output
        // is checked.
        BillingManagerTest.game();
        ShadowLog.clear();

        Facebook.login(true);

        // A minimal login that already has a token starts no sign-in activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // It answers at once with the current token; the keys come in a different order than after
        // a full login.
        assertEquals(List.of(USER_MANAGER + "onFacebookSuccess('{\"token\":\"tok-1\",\"id\":\"42\",\"first_name\":\"Asha\"}');"),
                BillingManagerTest.game());
    }

    @Test
    public void afterLogoutMinimalLoginStartsTheSignInScreen() {
        Facebook.login(false);
        finishSignIn(Activity.RESULT_OK);

        Facebook.logout();
        Facebook.login(true);

        // After logout, a minimal login has no token and starts the sign-in screen again.
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void openPageViewsThePage() {
        Facebook.openPage();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Expects an ACTION_VIEW intent whose data is the game's page URL.
        assertEquals(Uri.parse("https://www.facebook.com/examplegame/"), intent.getData());
    }

    @Test
    public void logEventReachesTheAppEventsLogger() {
        Events.logEvent("level_up");

        // The event name is expected as the first message logged under AppEventsLogger's tag.
        assertEquals("level_up", ShadowLog.getLogsForTag(AppEventsLogger.TAG).get(0).msg);
    }
}
