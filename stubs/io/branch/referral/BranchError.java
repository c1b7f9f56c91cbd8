// Stand-in for the Branch Android SDK 2.x (io.branch.referral.BranchError). The stand-in has no
// failures to report, so callbacks get null.
package io.branch.referral;

public class BranchError {
}
