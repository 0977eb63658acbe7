// Stand-in for the Branch SDK (a link service, not rebuilt here).
package io.branch.referral;

public interface BranchError {
    String getMessage();
}
