// Stand-in for the pay/login SDK's login listener (not part of this project); the method keeps
// the SDK's spelling that HYPlugin overrides.
package com.clock.intel;

public interface OnLoginListener {
    void onReslut(LgResult result);
}
