package androidx.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.taltara.app.ChatActivity;

/**
 * ChatActivity's supportFlow initializer: true when the screen was started with the "guest"
 * extra (login-help chat).
 */
public final class I_2 extends Lambda implements Function0 {
    public final int kind;
    public final ChatActivity activity;

    public I_2(ChatActivity chatActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = chatActivity;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.activity.getIntent().getBooleanExtra("guest", false));
    }
}
