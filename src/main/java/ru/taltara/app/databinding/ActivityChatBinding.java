/*
 * Holds the five views of the chat screen in final fields set once by the constructor. It inflates
 * and looks up nothing, so the views must already come from the inflated layout.
 */
package ru.taltara.app.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Views of the chat layout (activity_chat), bound by hand in ChatActivity.onCreate. */
public final class ActivityChatBinding {
    public final LinearLayout root;
    public final EditText input;
    public final LinearLayout messages;
    public final ScrollView scroll;
    public final Button sendButton;

    /**
     * Takes each view as given, with no null or type check.
     */
    public ActivityChatBinding(LinearLayout root, EditText input, LinearLayout messages, ScrollView scroll, Button sendButton) {
        this.root = root;
        this.input = input;
        this.messages = messages;
        this.scroll = scroll;
        this.sendButton = sendButton;
    }
}
