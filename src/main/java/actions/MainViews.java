package actions;

import android.widget.ScrollView;

import ru.taltara.app.ChatActivity;

/** Runnable posted by ChatActivity.renderMessages (kind 11): scrolls the chat to the bottom. */
public final class MainViews implements Runnable {
    public final int kind;
    public final ChatActivity activity;

    public MainViews(ChatActivity chatActivity, int i) {
        this.kind = i;
        this.activity = chatActivity;
    }

    @Override
    public final void run() {
        // 130 is View.FOCUS_DOWN.
        ((ScrollView) this.activity.ui.scroll).fullScroll(130);
    }
}
