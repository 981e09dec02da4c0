/*
 * Shows one ChatFragment filling the window's content view.
 */
package com.selrovia.hospital.huanxin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts ChatFragment; the intent's extras are its arguments.
 */
public class ChatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the fragment manager brings back the old
        // fragment, and adding another would stack two chats.
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
        }
    }
}
