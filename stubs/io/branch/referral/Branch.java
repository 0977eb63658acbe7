// Stand-in for the Branch SDK (a link service, not rebuilt here).
package io.branch.referral;

public class Branch {
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
