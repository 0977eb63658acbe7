/*
 * Shares a game invite by building a Branch short link that carries the given JSON as content
 * metadata and expires 30 minutes after creation. Link creation is asynchronous. The share chooser
 * opens from the link callback, and is limited to WhatsApp when onWhatsApp is set. Invalid JSON, a
 * failed link or a missing target app end without any callback to the game: the method returns,
 * logs, or shows a toast.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {

    public static void shareRoomCode(String title, String subject, String user, String jsonData, final boolean onWhatsApp)
    {
        final Activity activity = Cocos2dxHelper.getActivity();

        String jsonString;

        try
        {
            // Parsing and then re-serializing rejects malformed input before a link is built, and
            // stores the JSON in normalized form.
            JSONObject jsonObject = new JSONObject(jsonData);
            jsonString = jsonObject.toString();
        }
        catch (JSONException ex)
        {
            return;
        }

        // The canonical id is "user/" plus the user string. The expiry is 30 * 60 * 1000 =
        // 1,800,000 ms after the current time, that is 30 minutes.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("user/" + user)
                .setTitle(title)
                .setContentDescription(subject)
                .addContentMetadata("jsonData", jsonString)
                .setContentExpiration(new Date(System.currentTimeMillis() + 30 * 60 * 1000));

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Facebook")
                .setChannel("WhatsApp")
                .setFeature("GameInvite");

        buo.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // A link error is only logged.
                if(error == null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);

                    PackageManager pm = activity.getPackageManager();
                    try
                    {
                        if (onWhatsApp)
                        {
                            // Throws NameNotFoundException when WhatsApp is not installed, which
                            // skips setPackage and startActivity and shows the toast instead.
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            shareIntent.setPackage("com.whatsapp");
                        }
                        // With the package set, the chooser offers only WhatsApp; otherwise it
                        // offers every app that accepts plain text.
                        activity.startActivity(Intent.createChooser(shareIntent, "Invite"));
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Toast.makeText(activity, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // A missing share target is only logged; the user sees nothing.
                        Log.e("ShareRoomCode", e.getMessage());
                    }
                } else {
                    Log.e("DeepLinkCreationError", error.getMessage());
                }
            }
        });
    }
}
