// Stand-in for the Branch SDK (a link service, not rebuilt here): the link is made
// here from what was set, not by the link service.
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private static final String LINK_HOST = "https://invite.example.com/";

    private String mCanonicalIdentifier;
    private String mTitle;
    private String mDescription;
    private Date mExpiration;
    private final Map<String, String> mMetadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    public BranchUniversalObject setContentExpiration(Date expiration) {
        mExpiration = expiration;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        // Builds the link locally from the identifier, channel, feature and metadata, and calls
        // back at once, on the same thread, with no error. Branch instead asks its servers for a
        // short link. The title, description and expiration are not used.
        StringBuilder url = new StringBuilder(LINK_HOST)
                .append("?canonical_identifier=").append(encode(mCanonicalIdentifier))
                .append("&channel=").append(encode(linkProperties.getChannel()))
                .append("&feature=").append(encode(linkProperties.getFeature()));
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        callback.onLinkCreate(url.toString(), null);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
