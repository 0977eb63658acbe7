/*
 * Handles Facebook login and app-event logging, and reports the outcome to the JavaScript
 * UserManager. onCreate must run first: it creates the logger and callback manager and registers
 * the login callback. onActivityResult must then pass activity results on, or that callback never
 * fires. A successful login triggers a Graph "me" request, and onGraphResponse adds the token and
 * sends the JSON to onFacebookSuccess. Cancel, error and failed responses go to onFacebookError.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * Set only in onCreate; logEvent does not check it for null.
     */
    private static AppEventsLogger mAppEventLogger;
    /**
     * Login results reach the registered callback only through this manager.
     */
    private static CallbackManager callbackManager;

    static void onCreate(Context context) {
        mAppEventLogger = AppEventsLogger.newLogger(context);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                onGraphResponse(object, response);
                            }
                        });

                Bundle parameters = new Bundle();
                // Asks only for id, first name and email; onGraphResponse adds the token
                // afterwards.
                parameters.putString("fields", "id,first_name,email");
                request.setParameters(parameters);
                
                GraphRequestBatch batch = new GraphRequestBatch(request);
                // Timeout of 15000 ms, that is 15 seconds, for the profile request.
                batch.setTimeout(15000);
                batch.executeAsync();
            }

            @Override
            public void onCancel() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookError();");
                    }
                });
            }

            @Override
            public void onError(FacebookException exception) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookError();");
                    }
                });
            }
        });
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before onCreate are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void logEvent(String eventName) {
        mAppEventLogger.logEvent(eventName);
    }

    /**
     * When minimal is true and a non-empty token already exists, it sends the token, user id and
     * first name (if a profile is cached) without showing any UI. In every other case it starts
     * the interactive login. On the short path the bridge is called on the current thread.
     */
    public static void login(boolean minimal) {
        if (minimal) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken != null) {
                final String token = accessToken.getToken();
                if (token != null && !token.isEmpty()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("token", token);
                        object.put("id", accessToken.getUserId());

                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            object.put("first_name",profile.getFirstName());
                        }
                    } catch (JSONException e) {
                    }

                    final String objectJson = object.toString();

                    Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookSuccess('" +
                            escapeJs(objectJson) + "');");
                    return;
                }
            }
        }
        triggerLogin();
    }

    /**
     * Runs on the UI thread and reads the activity again inside the runnable, since it may have
     * changed after posting. Any exception from starting the login is reported as onFacebookError.
     */
    private static void triggerLogin() {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = Cocos2dxHelper.getActivity();
                        if (activity != null) {
                            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                        }
                    } catch (Exception e) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookError();");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends onFacebookSuccess only when both the response object and a current token exist. A null
     * object, a missing token or a failed put all send onFacebookError instead.
     */
    private static void onGraphResponse(final JSONObject object, GraphResponse response) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (object != null && accessToken != null) {
            try {
                object.put("token", accessToken.getToken());

                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookSuccess('" +
                                escapeJs(object.toString()) + "');");
                    }
                });
            } catch (JSONException e) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookError();");
                    }
                });
            }
        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager');userManager.getInstance().onFacebookError();");
                }
            });
        }
    }

    // Escapes backslashes and single quotes so the value stays inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Clears the Facebook session locally; JavaScript is not notified.
     */
    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Opens the fixed Facebook page in a viewer app; any failure is only logged.
     */
    public static void openPage() {
        Activity activity = Cocos2dxHelper.getActivity();
        
        String url = "https://www.facebook.com/examplegame/";
        if (activity != null) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            } catch (Exception e) {
                Log.e("FacebookPageOpenError", e.getMessage());
            }
        }
    }
}
