package actions;

import android.view.View;

import ru.taltara.app.ChatActivity;

/** Runnable posted by ChatActivity.renderMessages: scrolls the chat to the bottom. */
public final class ChatScrollToBottom implements Runnable {
    public final ChatActivity activity;

    public ChatScrollToBottom(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public final void run() {
        this.activity.ui.scroll.fullScroll(View.FOCUS_DOWN);
    }
}
