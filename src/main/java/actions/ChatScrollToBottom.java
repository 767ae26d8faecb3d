package actions;

import android.view.View;

import ru.taltara.app.ChatActivity;

/** Runnable posted by ChatActivity.renderMessages: scrolls the chat to the bottom. */
public final class MainViews implements Runnable {
    public final int kind;
    public final ChatActivity activity;

    public MainViews(ChatActivity chatActivity, int kind) {
        this.kind = kind;
        this.activity = chatActivity;
    }

    @Override
    public final void run() {
        this.activity.ui.scroll.fullScroll(View.FOCUS_DOWN);
    }
}
