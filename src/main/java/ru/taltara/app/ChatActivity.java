package ru.taltara.app;

import actions.ChatScrollToBottom;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import ru.taltara.app.databinding.ActivityChatBinding;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import app.settings.SettingsStore;

import app.tasks.ApiClient;
import app.tasks.ChatLoaderKt;
import app.tasks.ChatClickListener;
import app.tasks.ChatPollLoopKt;
import app.tasks.CloseChatOrOpenSourcesListener;
import app.tasks.InputDialogListener;
import app.tasks.OpenChatJobKt;

import kotlin.LazyKt;

import app.diagnostics.VpnHelpers;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Chat screen with two modes: signed-in chat and login-help chat. Login-help mode needs no saved
 * token.
 */
public final class ChatActivity extends AppCompatActivity {

    public final ApiClient api;
    public SettingsStore store;
    public ActivityChatBinding ui;
    public final Lazy supportMode;
    public List olderMessages;
    public boolean canLoadMore;
    public int messageCount;
    public boolean loadingOlder;
    public List currentMessages;
    // The running poll loop; loadChat starts one only while this is null.
    public Job pollJob;

    /**
     * Both message lists start empty. "Load earlier" stays available until something sets
     * canLoadMore to false.
     */
    public ChatActivity() {
        this.api = new ApiClient();
        this.supportMode = LazyKt.lazy(new GuestFlagInitializer(this));
        this.olderMessages = EmptyList.INSTANCE;
        this.canLoadMore = true;
        this.currentMessages = EmptyList.INSTANCE;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so it ends only through
     * Save or Back. The phone input class brings up the dial-pad keyboard.
     */
    public static final void showPhoneDialog(ChatActivity activity, String token) {
        EditText editText = new EditText(activity);
        editText.setHint("+7 900 000-00-00");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("Ваш номер телефона");
        builder.setMessage("Нужен, чтобы поддержка сразу видела, кто пишет, и нашла вас в базе.");
        builder.setView(editText);
        builder.setPositiveButton("Сохранить", new InputDialogListener(activity, token, editText));
        builder.setNegativeButton("Назад", new CloseChatOrOpenSourcesListener(activity, 0));
        builder.show();
    }

    // True when the chat is opened for login help, without a signed-in account.
    public final boolean isSupport() {
        return (Boolean) this.supportMode.getValue();
    }

    /**
     * Signed-in mode without a saved token closes the screen instead of polling. Login-help mode
     * polls without a token.
     * Only one poll loop runs: once it is started, later calls (onPause) start no other.
     */
    public final void loadChat() {
        if (!isSupport()) {
            if (this.store.getToken() == null) {
                finish();
                return;
            }
        }
        if (this.pollJob == null) this.pollJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> ChatPollLoopKt.pollChat(this, scope, (Continuation) completion));
    }

    /**
     * Rebuilds the whole message view from the server list plus olderMessages. When keepScroll is true
     * the redraw always happens and the view does not scroll to the bottom.
     */
    public final void renderMessages(List list, boolean keepScroll) {
        // An empty reply while messages are already shown is ignored, so a transient empty
        // response does not blank the chat.
        if (list.isEmpty() && this.messageCount > 0 && !keepScroll) {
            return;
        }
        // Skips the redraw when the server list is unchanged. Pending messages are not part of
        // this check.
        if (list.equals(this.currentMessages) && !keepScroll) {
            return;
        }
        this.currentMessages = list;
        // Older pages (olderMessages) come first, oldest first, then the server's latest list, so
        // the chat and its date headers read in time order. Deduplication keeps the first copy.
        List older = CollectionsKt.sortedWith((List<ChatMessage>) this.olderMessages, Comparator.comparingLong(ChatMessage::getId));
        List all = CollectionsKt.plus(older, list);
        HashSet seen = new HashSet();
        ArrayList<ChatMessage> shown = new ArrayList<>();
        for (Object item : all) {
            ChatMessage message = (ChatMessage) item;
            // Messages without a server id are deduplicated by time and text.
            long key = message.getId() > 0 ? message.getId() : message.getTs() * 31 + message.getText().hashCode();
            if (seen.add(Long.valueOf(key))) {
                shown.add(message);
            }
        }
        // Counts only the server list, matching the checks above.
        this.messageCount = list.size();
        this.ui.messages.removeAllViews();
        // Shown only in signed-in mode, only while older pages may exist, and only when something
        // is on screen. The label reflects loadingOlder.
        if (this.canLoadMore && !isSupport() && !shown.isEmpty()) {
            TextView loadMore = new TextView(this);
            loadMore.setText(this.loadingOlder ? "Загружаю…" : "Показать более ранние");
            loadMore.setTextColor(-12724596);
            loadMore.setTextSize(13.5f);
            loadMore.setGravity(Gravity.CENTER);
            loadMore.setPadding(0, 6, 0, 12);
            loadMore.setClickable(true);
            loadMore.setFocusable(true);
            loadMore.setOnClickListener(new ChatClickListener(this, 1));
            this.ui.messages.addView(loadMore);
        }
        String lastHeader = "";
        // The lastHeader variable holds the last date header drawn, so a header appears only when the
        // day changes between consecutive messages.
        for (ChatMessage message : shown) {
            String header = "";
            // ts is in seconds. A ts of 0 gives no date header and no time line.
            if (message.getTs() > 0) {
                Calendar today = Calendar.getInstance();
                Calendar sent = Calendar.getInstance();
                sent.setTimeInMillis(message.getTs() * 1000);
                // Calendar fields 1 and 6 are year and day of year. "Yesterday" is only detected
                // within the same calendar year. Older dates in the current year omit the year.
                boolean sameYear = today.get(Calendar.YEAR) == sent.get(Calendar.YEAR);
                int daysAgo = today.get(Calendar.DAY_OF_YEAR) - sent.get(Calendar.DAY_OF_YEAR);
                if (sameYear && daysAgo == 0) {
                    header = "Сегодня";
                } else if (sameYear && daysAgo == 1) {
                    header = "Вчера";
                } else if (sameYear) {
                    header = new SimpleDateFormat("d MMMM", new Locale("ru")).format(sent.getTime());
                } else {
                    header = new SimpleDateFormat("d MMMM yyyy", new Locale("ru")).format(sent.getTime());
                }
            }
            if (header.length() > 0 && !header.equals(lastHeader)) {
                TextView headerView = new TextView(this);
                headerView.setText(header);
                headerView.setTextColor(-7562586);
                headerView.setTextSize(12.5f);
                headerView.setGravity(Gravity.CENTER);
                headerView.setPadding(0, 10, 0, 8);
                this.ui.messages.addView(headerView);
                lastHeader = header;
            }
            // Messages whose sender is "client" are right-aligned (gravity END), with the client
            // bubble and colour. All other senders are left-aligned.
            boolean fromClient = "client".equals(message.getWho());
            TextView bubble = new TextView(this);
            String text;
            if (message.getTs() > 0) {
                long ts = message.getTs();
                String time = new SimpleDateFormat("HH:mm", new Locale("ru")).format(new Date(ts * 1000));
                text = message.getText() + "\n" + time;
            } else {
                text = message.getText();
            }
            bubble.setText(text);
            bubble.setTextColor(fromClient ? -16375014 : -854537);
            bubble.setBackgroundResource(fromClient ? R.drawable.chat_bubble_client : R.drawable.chat_bubble_other);
            bubble.setPadding(14, 10, 14, 10);
            bubble.setTextSize(14.5f);
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(fromClient ? Gravity.END : Gravity.START);
            line.setPadding(0, 0, 0, 8);
            line.addView(bubble);
            this.ui.messages.addView(line);
        }
        // The scroll is posted so it runs after the new views have been laid out.
        if (!keepScroll) {
            this.ui.scroll.post(new ChatScrollToBottom(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the chat in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View view = getLayoutInflater().inflate(R.layout.activity_chat, null, false);
        // missingId tracks the view id being looked up, so the exception below names the first view that
        // is missing.
        int missingId = R.id.input;
        EditText input = (EditText) VpnHelpers.findChildById(view, R.id.input);
        if (input != null) {
            missingId = R.id.messages;
            LinearLayout messages = (LinearLayout) VpnHelpers.findChildById(view, R.id.messages);
            if (messages != null) {
                missingId = R.id.scroll;
                ScrollView scroll = (ScrollView) VpnHelpers.findChildById(view, R.id.scroll);
                if (scroll != null) {
                    missingId = R.id.send_button;
                    Button sendButton = (Button) VpnHelpers.findChildById(view, R.id.send_button);
                    if (sendButton != null) {
                        LinearLayout root = (LinearLayout) view;
                        this.ui = new ActivityChatBinding(root, input, messages, scroll, sendButton);
                        setContentView(root);
                        if (VpnHelpers.isTelevision(this)) {
                            VpnHelpers.addViewPadding(root);
                            VpnHelpers.scaleTextSizes(root, 18.0f);
                        }
                        this.store = new SettingsStore(this);
                        this.ui.sendButton.setOnClickListener(new ChatClickListener(this, 0));
                        if (isSupport()) {
                            // The local greeting has ts 0, so it is drawn without a date or time.
                            // It also sets messageCount to 1 before polling starts.
                            renderMessages(CollectionsKt.listOf(new ChatMessage("support", "Опишите, что не получается со входом — поможем. Код из бота действует 15 минут и вводится один раз.", 0L, 0L)), false);
                            loadChat();
                        } else {
                            String token = this.store.getToken();
                            // Signed-in mode with no token closes the screen.
                            if (token == null) {
                                finish();
                            } else {
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> OpenChatJobKt.openChat(this, token, (Continuation) completion));
                            }
                        }
                        return;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Same token rule as loadChat. The job runs in the activity's lifecycle scope.
        if (!isSupport()) {
            if (this.store.getToken() == null) {
                return;
            }
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> ChatLoaderKt.loadChatInBackground(this, (Continuation) completion));
    }
}
