package ru.taltara.app;

import actions.MainViews;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.I_2;

import binding.ChatBinding;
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
import app.tasks.ChatActivityCoroutineKt;
import app.tasks.ChatClickListener;
import app.tasks.ChatPollLoopKt;
import app.tasks.DialogClickListener2;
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

    public static final int DEFAULT_STATE = 0;

    public final ApiClient api;
    public SettingsStore store;
    public ChatBinding ui;
    public final Lazy supportFlow;
    public List pendingMessages;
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
        this.supportFlow = LazyKt.lazy(new I_2(this, 1));
        this.pendingMessages = EmptyList.INSTANCE;
        this.canLoadMore = true;
        this.currentMessages = EmptyList.INSTANCE;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so it ends only through
     * Save or Back. Input type 3 is the phone class, which brings up the dial-pad keyboard.
     */
    public static final void showPhoneDialog(ChatActivity activity, String token) {
        EditText editText = new EditText(activity);
        editText.setHint("+7 900 000-00-00");
        editText.setInputType(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("Ваш номер телефона");
        builder.setMessage("Нужен, чтобы поддержка сразу видела, кто пишет, и нашла вас в базе.");
        builder.setView(editText);
        builder.setPositiveButton("Сохранить", new InputDialogListener(activity, token, editText));
        builder.setNegativeButton("Назад", new DialogClickListener2(activity, 0));
        builder.show();
    }

    // True when the chat is opened for login help, without a signed-in account.
    public final boolean isSupport() {
        return (Boolean) this.supportFlow.getValue();
    }

    /**
     * Signed-in mode without a saved token closes the screen instead of polling. Login-help mode
     * polls without a token.
     * Only one poll loop runs: once it is started, later calls (onPause) start no other.
     */
    public final void loadChat() {
        if (!isSupport()) {
            SettingsStore settingsStore = this.store;
            if (settingsStore.getToken() == null) {
                finish();
                return;
            }
        }
        if (this.pollJob == null) this.pollJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ChatPollLoopKt.ChatPollLoop(this, s, (Continuation) c));
    }

    /**
     * Rebuilds the whole message view from the server list plus pendingMessages. When z is true
     * the redraw always happens and the view does not scroll to the bottom.
     */
    public final void renderMessages(List list, boolean z) {
        // An empty reply while messages are already shown is ignored, so a transient empty
        // response does not blank the chat.
        if (list.isEmpty() && this.messageCount > 0 && !z) {
            return;
        }
        // Skips the redraw when the server list is unchanged. Pending messages are not part of
        // this check.
        if (list.equals(this.currentMessages) && !z) {
            return;
        }
        this.currentMessages = list;
        // Older pages (pendingMessages) come first, oldest first, then the server's latest list, so
        // the chat and its date headers read in time order. Deduplication keeps the first copy.
        List older = CollectionsKt.sortedWith((List<ChatMessage>) this.pendingMessages, Comparator.comparingLong(ChatMessage::getId));
        List listPlus = CollectionsKt.plus(older, list);
        HashSet hashSet = new HashSet();
        ArrayList<ChatMessage> arrayList = new ArrayList<>();
        for (Object obj : listPlus) {
            ChatMessage chatMessage = (ChatMessage) obj;
            // Messages without a server id are deduplicated by time and text.
            long jHashCode = chatMessage.getId() > 0 ? chatMessage.getId() : chatMessage.getTs() * 31 + chatMessage.getText().hashCode();
            if (hashSet.add(Long.valueOf(jHashCode))) {
                arrayList.add(chatMessage);
            }
        }
        // Counts only the server list, matching the checks above.
        this.messageCount = list.size();
        ChatBinding chatBinding = this.ui;
        ((LinearLayout) chatBinding.messages).removeAllViews();
        // Shown only in signed-in mode, only while older pages may exist, and only when something
        // is on screen. The label reflects loadingOlder.
        if (this.canLoadMore && !isSupport() && !arrayList.isEmpty()) {
            ChatBinding chatBinding2 = this.ui;
            LinearLayout linearLayout2 = (LinearLayout) chatBinding2.messages;
            TextView textView = new TextView(this);
            textView.setText(this.loadingOlder ? "Загружаю…" : "Показать более ранние");
            textView.setTextColor(-12724596);
            textView.setTextSize(13.5f);
            textView.setGravity(17);
            textView.setPadding(0, 6, 0, 12);
            textView.setClickable(true);
            textView.setFocusable(true);
            textView.setOnClickListener(new ChatClickListener(this, 1));
            linearLayout2.addView(textView);
        }
        String str2 = "";
        // The label variable holds the last date header drawn, so a header appears only when the
        // day changes between consecutive messages.
        for (ChatMessage chatMessage2 : arrayList) {
            String strFormat = "";
            // ts is in seconds. A ts of 0 gives no date header and no time line.
            if (chatMessage2.getTs() > 0) {
                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(chatMessage2.getTs() * 1000);
                // Calendar fields 1 and 6 are year and day of year. "Yesterday" is only detected
                // within the same calendar year. Older dates in the current year omit the year.
                boolean z2 = calendar.get(1) == calendar2.get(1);
                int i = calendar.get(6) - calendar2.get(6);
                if (z2 && i == 0) {
                    strFormat = "Сегодня";
                } else if (z2 && i == 1) {
                    strFormat = "Вчера";
                } else if (z2) {
                    strFormat = new SimpleDateFormat("d MMMM", new Locale("ru")).format(calendar2.getTime());
                } else {
                    strFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("ru")).format(calendar2.getTime());
                }
            }
            if (strFormat.length() > 0 && !strFormat.equals(str2)) {
                ChatBinding chatBinding3 = this.ui;
                LinearLayout linearLayout3 = (LinearLayout) chatBinding3.messages;
                TextView textView2 = new TextView(this);
                textView2.setText(strFormat);
                textView2.setTextColor(-7562586);
                textView2.setTextSize(12.5f);
                textView2.setGravity(17);
                textView2.setPadding(0, 10, 0, 8);
                linearLayout3.addView(textView2);
                str2 = strFormat;
            }
            // Messages whose sender is "client" are right-aligned (gravity END), with the client
            // bubble and colour. All other senders are left-aligned.
            boolean zAreEqual = "client".equals(chatMessage2.getWho());
            TextView textView3 = new TextView(this);
            String str;
            if (chatMessage2.getTs() > 0) {
                long ts = chatMessage2.getTs();
                String strFormat2 = new SimpleDateFormat("HH:mm", new Locale("ru")).format(new Date(ts * 1000));
                str = chatMessage2.getText() + "\n" + strFormat2;
            } else {
                str = chatMessage2.getText();
            }
            textView3.setText(str);
            textView3.setTextColor(zAreEqual ? -16375014 : -854537);
            textView3.setBackgroundResource(zAreEqual ? 2131165316 : 2131165317);
            textView3.setPadding(14, 10, 14, 10);
            textView3.setTextSize(14.5f);
            LinearLayout linearLayout4 = new LinearLayout(this);
            linearLayout4.setOrientation(0);
            linearLayout4.setGravity(zAreEqual ? 8388613 : 8388611);
            linearLayout4.setPadding(0, 0, 0, 8);
            linearLayout4.addView(textView3);
            ChatBinding chatBinding4 = this.ui;
            ((LinearLayout) chatBinding4.messages).addView(linearLayout4);
        }
        // The scroll is posted so it runs after the new views have been laid out.
        if (!z) {
            ChatBinding chatBinding6 = this.ui;
            ((ScrollView) chatBinding6.scroll).post(new MainViews(this, 11));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 8192 is FLAG_SECURE. It blocks screenshots and hides the chat in the recent-apps
        // preview.
        getWindow().setFlags(8192, 8192);
        View viewInflate = getLayoutInflater().inflate(2131427356, null, false);
        // i tracks the view id being looked up, so the exception below names the first view that
        // is missing.
        int i = R.id.input;
        EditText editText = (EditText) VpnHelpers.findChildById(viewInflate, R.id.input);
        if (editText != null) {
            i = R.id.messages;
            LinearLayout linearLayout = (LinearLayout) VpnHelpers.findChildById(viewInflate, R.id.messages);
            if (linearLayout != null) {
                i = R.id.scroll;
                ScrollView scrollView = (ScrollView) VpnHelpers.findChildById(viewInflate, R.id.scroll);
                if (scrollView != null) {
                    i = R.id.send_button;
                    Button button = (Button) VpnHelpers.findChildById(viewInflate, R.id.send_button);
                    if (button != null) {
                        LinearLayout rootLayout = (LinearLayout) viewInflate;
                        this.ui = new ChatBinding(rootLayout, editText, linearLayout, scrollView, button);
                        setContentView(rootLayout);
                        if (VpnHelpers.isTelevision(this)) {
                            ChatBinding chatBinding = this.ui;
                            LinearLayout root = (LinearLayout) chatBinding.root;
                            VpnHelpers.addViewPadding(root);
                            ChatBinding chatBinding2 = this.ui;
                            LinearLayout root2 = (LinearLayout) chatBinding2.root;
                            VpnHelpers.scaleTextSizes(root2, 18.0f);
                        }
                        this.store = new SettingsStore(this);
                        ChatBinding chatBinding3 = this.ui;
                        ((Button) chatBinding3.sendButton).setOnClickListener(new ChatClickListener(this, 0));
                        if (isSupport()) {
                            // The local greeting has ts 0, so it is drawn without a date or time.
                            // It also sets messageCount to 1 before polling starts.
                            renderMessages(CollectionsKt.listOf(new ChatMessage("support", "Опишите, что не получается со входом — поможем. Код из бота действует 15 минут и вводится один раз.", 0L, 0L)), false);
                            loadChat();
                        } else {
                            SettingsStore settingsStore = this.store;
                            String token = settingsStore.getToken();
                            // Signed-in mode with no token closes the screen.
                            if (token == null) {
                                finish();
                            } else {
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> OpenChatJobKt.openChat(this, token, (Continuation) c));
                            }
                        }
                        return;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Same token rule as loadChat. The job runs in the activity's lifecycle scope.
        if (!isSupport()) {
            SettingsStore settingsStore = this.store;
            if (settingsStore.getToken() == null) {
                return;
            }
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ChatActivityCoroutineKt.chatActivityCoroutine(this, (Continuation) c));
    }
}
