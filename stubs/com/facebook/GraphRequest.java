// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): "me" is answered
// from the signed-in token and profile.
package com.facebook;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    void answer() {
        JSONObject object = null;
        if (mAccessToken != null) {
            // With no fields parameter this answers id and first_name, whereas the Graph API's me
            // request defaults to id and name; a null token gives a null object where the SDK
            // would report an error.
            String fields = mParameters.getString("fields", "id,first_name");
            List<String> requested = Arrays.asList(fields.split(","));
            Profile profile = Profile.getCurrentProfile();
            object = new JSONObject();
            try {
                if (requested.contains("id")) {
                    object.put("id", mAccessToken.getUserId());
                }
                if (requested.contains("first_name") && profile != null) {
                    object.put("first_name", profile.getFirstName());
                }
            } catch (JSONException e) {
                object = null;
            }
        }
        mCallback.onCompleted(object, new GraphResponse());
    }
}
