/*
 * Adds nothing to GankMainActivity. Its class name contains the text SplashActivity searches for.
 */
package com.renribex.haoyou;

import android.os.Bundle;

import com.renribex.main.GankMainActivity;

public class MainActivity extends GankMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
