// Stand-in for the pay/login SDK's login result (not part of this project): the fields HYPlugin
// reads.
package com.clock.intel;

public class LgResult {
    public int code;
    public String openId;
    public String tokenId;

    public LgResult(int code, String openId, String tokenId) {
        this.code = code;
        this.openId = openId;
        this.tokenId = tokenId;
    }
}
