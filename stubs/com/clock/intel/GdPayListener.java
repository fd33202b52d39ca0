// Stand-in for the pay/login SDK's pay listener (not part of this project).
package com.clock.intel;

import android.content.Intent;

public interface GdPayListener {
    void onPayResult(int requestCode, int resultCode, Intent data);
}
