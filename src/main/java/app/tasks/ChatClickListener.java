/*
 * Handles two chat-screen clicks, chosen by the mode fixed at construction: mode 0 sends the typed
 * message, and any other mode requests an older page of history. Both paths read the activity's
 * lateinit store and ui fields, which throw UninitializedPropertyAccessException if they are not
 * set yet. Sending launches SendMessageJob in the activity's lifecycle scope. History loading
 * launches loadOlderMessages there and uses the activity's loadingOlder and canLoadMore flags to
 * decide whether a request may start.
 */
package app.tasks;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import ru.taltara.app.ChatActivity;
import ru.taltara.app.ChatMessage;
import app.settings.SettingsStore;
import ru.taltara.app.databinding.ActivityChatBinding;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChatClickListener implements View.OnClickListener {

    public final int mode;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity chatActivity, int mode) {
        this.mode = mode;
        activity = chatActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ChatActivity chatActivity = activity;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                // When isSupport() is true the token check is skipped; otherwise a missing token
                // closes the activity without sending anything.
                if (!chatActivity.isSupport()) {
                    SettingsStore settingsStore = chatActivity.store;
                    if (settingsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    if (settingsStore.getToken() == null) {
                        chatActivity.finish();
                        return;
                    }
                }
                ActivityChatBinding ui = chatActivity.ui;
                if (ui == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                // Trimming comes first, so input of only spaces counts as empty and nothing is
                // sent.
                String text = StringsKt.trim((CharSequence) ui.input.getText().toString()).toString();
                if (text.length() != 0) {
                    ActivityChatBinding binding = chatActivity.ui;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    // The field is cleared before the job starts, so the trimmed text passed to
                    // SendMessageJob is the only copy of the message.
                    binding.input.setText("");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(chatActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendMessageJob(chatActivity, text, null));
                }
                return;
            }
            default: {
                ChatActivity chatActivity = activity;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                SettingsStore settingsStore = chatActivity.store;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                final String token = settingsStore.getToken();
                // A missing token makes this click do nothing, unlike mode 0, which closes the
                // activity.
                if (token != null) {
                    List older = chatActivity.olderMessages;
                    // Older pages already loaded are included, so the oldest id may come from one of
                    // them.
                    Iterator iterator = CollectionsKt.plus(chatActivity.currentMessages, older).iterator();
                    // pick the message with the smallest id
                    Object oldest;
                    // Linear scan where the strict comparison keeps the first message seen on
                    // equal ids. Example: ids 42, 17, 30 give 17. If both lists are empty, oldest
                    // stays null and nothing is loaded.
                    if (!iterator.hasNext()) {
                        oldest = null;
                    } else {
                        oldest = iterator.next();
                        if (iterator.hasNext()) {
                            long minId = ((ChatMessage) oldest).getId();
                            do {
                                final Object next = iterator.next();
                                final long nextId = ((ChatMessage) next).getId();
                                if (minId > nextId) {
                                    oldest = next;
                                    minId = nextId;
                                }
                            } while (iterator.hasNext());
                        }
                    }
                    final ChatMessage oldestMessage = (ChatMessage) oldest;
                    if (oldestMessage != null) {
                        final long id = oldestMessage.getId();
                        // A request starts only when none is in flight, more pages remain and the
                        // oldest id is positive; an id of 0 or below sends nothing.
                        if (!chatActivity.loadingOlder && chatActivity.canLoadMore && id > 0L) {
                            // Set before the launch, so a second click during the request fails
                            // the check above.
                            chatActivity.loadingOlder = true;
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(chatActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> ChatHistoryLoaderKt.loadOlderMessages(chatActivity, token, id, (Continuation) completion));
                        }
                    }
                }
                return;
            }
        }
    }
}
