/*
 * Routes every tap on the main screen through one class, picking the behaviour by the integer
 * action fixed at construction. Many actions first read the account token from the activity's
 * store and show the activity's empty state when there is none, and those tied to a service also
 * require pickActiveService to return one. Once those checks pass, an action opens another screen,
 * shows a dialog whose buttons hand the token and service to a dedicated listener, or turns
 * loading on and launches a coroutine in the activity's lifecycle scope. Each listener holds the
 * activity it acts on and keeps no other state.
 */
package app.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import ru.taltara.app.databinding.ActivityMainBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import ru.taltara.app.AppsActivity;
import ru.taltara.app.ChatActivity;
import ru.taltara.app.DevicesActivity;
import ru.taltara.app.HistoryActivity;
import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import ru.taltara.app.Update;
import app.settings.SettingsStore;

/**
 * Stateless apart from its two final fields, so one instance per button can be created once and
 * reused for every click.
 */
public final class MainClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch. Values 0 to 23 are handled explicitly, and any other value falls
     * to the default branch, which checks for updates just as 1 and 3 do.
     */
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Copied into a local so every branch and every lambda below captures the same activity
        // reference.
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Fails fast if the listener was built with a null activity, before any field of
                // it is touched.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // ui is a late-initialized property of the activity, so reading it before the
                // layout is bound throws UninitializedPropertyAccessException instead of returning
                // null.
                ActivityMainBinding mainBinding = activity.ui;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                // Normalizes the typed code: surrounding whitespace is dropped and letters are
                // uppercased with Locale.ROOT, so the result does not depend on the device
                // language. For example, " ab12cd " becomes "AB12CD".
                String code = StringsKt.trim(mainBinding.input.getText().toString()).toString().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(code, "toUpperCase(...)");
                // Only exactly six characters after trimming pass. "AB12C" (5) or "AB12CD7" (7)
                // show the snackbar and nothing is sent.
                if (code.length() != 6) {
                    activity.showSnackbar("Код состоит из шести знаков");
                    return;
                } else {
                    // Loading is switched on before the coroutine starts, so the busy state is
                    // visible while the link request runs.
                    activity.setLoading(true);
                    // The coroutine runs in the activity's lifecycle scope, so it is cancelled if
                    // the activity is destroyed. The normalized code, not the raw field text, is
                    // passed on.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> LinkDeviceTaskKt.linkDeviceTask(activity, code, (Continuation) c));
                    return;
                }
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.toggleConnection();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // ACTION_VIEW for this address.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/skachat")));
                    return;
                } catch (ActivityNotFoundException unused) {
                    // The snackbar repeats the address so the user can open it on another device.
                    activity.showSnackbar("Браузер не найден. Откройте на другом устройстве: https://downloads.example/skachat");
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The message is shown before the report starts because the check may take up to a
                // minute. Unlike the other background actions, this one does not turn loading on.
                activity.showSnackbar("Проверяю связь — до минуты…");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ReportSenderKt.sendProblemReport(activity, (Continuation) c));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // store is late-initialized like ui, so a read before it is set throws.
                SettingsStore settingsStore = activity.store;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token = settingsStore.getToken();
                // Without a token no purchase dialog is built, and the empty state is shown
                // instead.
                if (token == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder buyDialog = new AlertDialog.Builder(activity);
                buyDialog.setTitle("Оформить услугу");
                buyDialog.setMessage("Спишем стоимость с баланса и сразу выдадим конфигурацию. Услуга работает только в этом приложении.");
                // The confirming button gives the token to TokenActionClickListener with mode 1.
                // The unlink dialog below uses mode 0 of the same listener. A null negative
                // listener just closes the dialog.
                buyDialog.setPositiveButton("Оформить", new TokenActionClickListener(activity, token, 1));
                buyDialog.setNegativeButton("Отмена", null);
                buyDialog.show();
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // With no update recorded, the tap does nothing.
                Update update = activity.update;
                if (update != null) {
                    activity.getInstallState().startUpdate(update);
                    return;
                }
                return;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, DevicesActivity.class));
                return;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The service is checked before the token, so with no selected service the "choose
                // a service" snackbar appears even when the token is also missing.
                Service entryService = activity.pickActiveService();
                if (entryService == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore entryStore = activity.store;
                if (entryStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String entryToken = entryStore.getToken();
                if (entryToken == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder entryDialog = new AlertDialog.Builder(activity);
                entryDialog.setTitle("Точка входа");
                entryDialog.setMessage("«Подобрать» измерит связь до и после переноса и вернёт прежний вход, если станет хуже. «Сменить» просто выдаст другой сервер.\n\nВ обоих случаях текущее подключение ненадолго прервётся.");
                // Both buttons share the same service and token and differ only in mode: 1 for the
                // neutral button and 2 for the positive one, matching the two options the dialog
                // text describes.
                ServiceActionClickListener tuneListener = new ServiceActionClickListener(activity, entryService, entryToken, 1);
                entryDialog.setNeutralButton("Подобрать", tuneListener);
                entryDialog.setPositiveButton("Сменить", new ServiceActionClickListener(activity, entryService, entryToken, 2));
                entryDialog.setNegativeButton("Отмена", null);
                entryDialog.show();
                return;
            case 10:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service toggledService = activity.pickActiveService();
                if (toggledService == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore toggleStore = activity.store;
                if (toggleStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String toggleToken = toggleStore.getToken();
                if (toggleToken == null) {
                    activity.showEmptyState();
                    return;
                }
                // Any status other than exactly "ACTIVE", including null, counts as paused, so the
                // dialog offers to enable. enable tells the listener which direction was confirmed.
                boolean enable = !Intrinsics.areEqual(toggledService.getStatus(), "ACTIVE");
                // Title, message and button label are all chosen from enable. An ACTIVE service
                // gets the pause texts and any other status gets the enable texts.
                String title = enable ? "Включить услугу?" : "Приостановить услугу?";
                String message = enable ? "Услуга снова заработает, списания возобновятся." : "Оплаченный срок сохранится — вернёте, когда понадобится. Туннель отключится.";
                AlertDialog.Builder toggleDialog = new AlertDialog.Builder(activity);
                toggleDialog.setTitle(title);
                toggleDialog.setMessage(message);
                // The listener receives the direction computed here, so it acts on the status seen
                // when the dialog opened, even if the status changes before the tap.
                toggleDialog.setPositiveButton(enable ? "Включить" : "Приостановить", new ServiceEnableClickListener(activity, enable, toggleToken, toggledService));
                toggleDialog.setNegativeButton("Отмена", null);
                toggleDialog.show();
                return;
            case 11:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.reloadState();
                return;
            case 12:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, AppsActivity.class));
                return;
            case 13:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshAccount();
                return;
            case 14:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore unlinkStore = activity.store;
                if (unlinkStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String unlinkToken = unlinkStore.getToken();
                if (unlinkToken == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder unlinkDialog = new AlertDialog.Builder(activity);
                unlinkDialog.setTitle("Отвязать это устройство?");
                unlinkDialog.setMessage("Приложение забудет вас, туннель отключится. Чтобы вернуться, попросите новый код в боте.");
                // Mode 0 of TokenActionClickListener, as opposed to mode 1 used for purchase in
                // action 6.
                unlinkDialog.setPositiveButton("Отвязать", new TokenActionClickListener(activity, unlinkToken, 0));
                unlinkDialog.setNegativeButton("Отмена", null);
                unlinkDialog.show();
                return;
            case 15:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // No token or service is needed here, because the dialog only explains a system
                // setting and opens it.
                AlertDialog.Builder alwaysOnDialog = new AlertDialog.Builder(activity);
                alwaysOnDialog.setTitle("Постоянный VPN");
                alwaysOnDialog.setMessage("В настройках Android выберите KVPN как постоянный VPN и включите «Блокировать соединения без VPN» — тогда трафик не пойдёт мимо туннеля, даже если он оборвётся.");
                // Mode 0 of VpnSettingsClickListener handles opening the settings.
                alwaysOnDialog.setPositiveButton("Открыть настройки", new VpnSettingsClickListener(activity, 0));
                alwaysOnDialog.setNegativeButton("Позже", null);
                alwaysOnDialog.show();
                return;
            case 16:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore promoStore = activity.store;
                if (promoStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String promoToken = promoStore.getToken();
                if (promoToken == null) {
                    activity.showEmptyState();
                    return;
                }
                EditText promoField = new EditText(activity);
                promoField.setHint("ПРОМОКОД");
                // The caps flag only asks the keyboard for capital letters and does not stop
                // lowercase input, so the text the listener reads may still contain lowercase.
                promoField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                AlertDialog.Builder promoDialog = new AlertDialog.Builder(activity);
                promoDialog.setTitle("Промокод");
                promoDialog.setView(promoField);
                // InputDialogListener keeps a reference to promoField and reads its text only when
                // the positive button is tapped.
                promoDialog.setPositiveButton("Активировать", new InputDialogListener(promoField, activity, promoToken));
                promoDialog.setNegativeButton("Отмена", null);
                promoDialog.show();
                return;
            case 17:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service exportService = activity.pickActiveService();
                if (exportService == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                // Services without a configuration are rejected before the token is read, with
                // their own snackbar.
                if (!exportService.getConnectable()) {
                    activity.showSnackbar("У этой услуги нет конфигурации");
                    return;
                }
                SettingsStore exportStore = activity.store;
                if (exportStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String exportToken = exportStore.getToken();
                if (exportToken == null) {
                    activity.showEmptyState();
                    return;
                }
                EditText codeField = new EditText(activity);
                codeField.setHint("КОД ОТ ПОДДЕРЖКИ");
                // Number input class, so the keyboard offers digits for the support code.
                codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder exportDialog = new AlertDialog.Builder(activity);
                exportDialog.setTitle("Выгрузка конфигурации");
                exportDialog.setMessage("Файл выдаётся по коду. Нажмите «Запросить» — код придёт администратору, он назовёт его вам.");
                exportDialog.setView(codeField);
                // The neutral button asks for a code to be issued; the positive button reads
                // codeField and submits it with the same token and service.
                ServiceActionClickListener requestCodeListener = new ServiceActionClickListener(exportToken, activity, exportService);
                exportDialog.setNeutralButton("Запросить", requestCodeListener);
                // Like the promo dialog, this listener keeps the field itself and reads the
                // entered code at tap time.
                exportDialog.setPositiveButton("Получить файл", new CodeConfirmClickListener(activity, exportToken, exportService, codeField));
                exportDialog.setNegativeButton("Отмена", null);
                exportDialog.show();
                return;
            case 18:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, HistoryActivity.class));
                return;
            case 19:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore chartStore = activity.store;
                if (chartStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String chartToken = chartStore.getToken();
                // Unlike most branches, a missing token here returns without showing the empty
                // state or any message.
                if (chartToken != null) {
                    activity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DailyTrafficChartKt.showDailyTrafficChart(activity, chartToken, (Continuation) c));
                    return;
                }
                return;
            case 20:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service diagnosedService = activity.pickActiveService();
                if (diagnosedService == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore diagnosisStore = activity.store;
                if (diagnosisStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String diagnosisToken = diagnosisStore.getToken();
                if (diagnosisToken == null) {
                    activity.showEmptyState();
                    return;
                } else {
                    // Loading is turned on before diagnosis starts. The coroutine receives both
                    // the token and the service chosen above.
                    activity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ConnectionDiagnosisKt.connectionDiagnosis(activity, diagnosisToken, diagnosedService, (Continuation) c));
                    return;
                }
            case 21:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore receiptStore = activity.store;
                if (receiptStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // The token is only checked for presence here and is not passed to the picker.
                if (receiptStore.getToken() == null) {
                    activity.showEmptyState();
                    return;
                }
                // launch outcome: Unit on success, a failure value if no picker could be started
                Object launchResult;
                try {
                    activity.receiptPicker.launch("*/*");
                    launchResult = Unit.INSTANCE;
                } catch (Throwable error) {
                    launchResult = ResultKt.createFailure(error);
                }
                // Only the failure case shows a message. A successful launch returns, and the
                // chosen file arrives later through the launcher's callback.
                if (launchResult instanceof kotlin.Result.Failure) {
                    activity.showSnackbar("Не нашёл, чем выбрать файл — пришлите чек в поддержку");
                    return;
                }
                return;
            case 22:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, ChatActivity.class));
                return;
            case 23:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The same chat screen as action 22, opened with the boolean extra "guest" set to
                // true.
                activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("guest", true));
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
        }
    }
}
