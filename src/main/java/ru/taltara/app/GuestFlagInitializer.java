package ru.taltara.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * ChatActivity's supportMode initializer: true when the screen was started with the "guest"
 * extra (login-help chat).
 */
public final class GuestFlagInitializer extends Lambda implements Function0 {
    public final ChatActivity activity;

    public GuestFlagInitializer(ChatActivity chatActivity) {
        super(0);
        this.activity = chatActivity;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.activity.getIntent().getBooleanExtra("guest", false));
    }
}
