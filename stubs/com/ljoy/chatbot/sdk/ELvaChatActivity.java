// Stand-in for the AIHelp customer-service SDK: its chat/FAQ screen, reduced to a text saying who
// the conversation is for.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ELvaChatActivity extends Activity {

    static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        setContentView(text);
    }
}
