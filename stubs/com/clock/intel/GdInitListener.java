// Stand-in for the pay/login SDK's setup listener (the real SDK is a billing and sign-in service,
// not part of this project): only the members that HYApplication calls.
package com.clock.intel;

public interface GdInitListener {
    void onInitFinish(int resultCode, String resultMsg);

    boolean onUpdateStart();

    boolean onUpdateEnd();
}
