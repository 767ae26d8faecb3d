package app.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import binding.MainBinding;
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
 * One listener class serves many views, and action selects the behaviour. Any action without its
 * own case falls to default, which checks for updates just like 1 and 3.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Branches read the activity's late-set views and store. If either is still unset, the
        // click throws instead of returning, so clicks must only arrive after the activity has
        // assigned them.
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                int i = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainBinding mainBinding = activity.ui;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ui");
                    throw null;
                }
                // The code is upper-cased with Locale.ROOT so the device language cannot change
                // letters. For example, "abc123" becomes "ABC123" whatever the locale.
                String upperCase = StringsKt.trim(mainBinding.input.getText().toString()).toString().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                // Exactly six characters must remain after normalizing. Anything else only shows
                // the hint, with no loading state and no request.
                if (upperCase.length() != 6) {
                    activity.showSnackbar("Код состоит из шести знаков");
                    return;
                } else {
                    // Loading is switched on before the task starts, and LinkDeviceTask receives
                    // the normalized code, not the raw field text.
                    activity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> LinkDeviceTaskKt.linkDeviceTask(activity, upperCase, (Continuation) c));
                    return;
                }
            case 1:
                int i2 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
            case 2:
                int i3 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.toggleConnection();
                return;
            case 3:
                int i4 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
            case 4:
                int i5 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://downloads.example/skachat")));
                    return;
                } catch (ActivityNotFoundException unused) {
                    activity.showSnackbar("Браузер не найден. Откройте на другом устройстве: https://downloads.example/skachat");
                    return;
                }
            case 5:
                int i6 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The message comes first because the check may take up to a minute. Unlike
                // linking, no loading state is set here.
                activity.showSnackbar("Проверяю связь — до минуты…");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ReportSenderKt.ReportSender(activity, (Continuation) c));
                return;
            case 6:
                int i7 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore settingsStore = activity.store;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // The token is read at click time and captured by the confirm listener. Without
                // one, the empty state replaces the dialog.
                String token = settingsStore.getToken();
                if (token == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                AlertDialog.Builder params = (AlertDialog.Builder) dialogBuilder;
                params.setTitle("Оформить услугу");
                params.setMessage("Спишем стоимость с баланса и сразу выдадим конфигурацию. Услуга работает только в этом приложении.");
                dialogBuilder.setPositiveButton("Оформить", new TokenActionClickListener(activity, token, 1));
                dialogBuilder.setNegativeButton("Отмена", null);
                dialogBuilder.show();
                return;
            case 7:
                int i8 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Update update = activity.update;
                // With no known update the click is ignored.
                if (update != null) {
                    activity.getInstallState().startUpdate(update);
                    return;
                }
                return;
            case 8:
                int i9 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, DevicesActivity.class));
                return;
            case 9:
                int i10 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The service is checked before the token, so with nothing selected the user sees
                // the selection hint even when signed out.
                Service pickActiveService = activity.pickActiveService();
                if (pickActiveService == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore settingsStore2 = activity.store;
                if (settingsStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token2 = settingsStore2.getToken();
                if (token2 == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params2 = (AlertDialog.Builder) dialogBuilder2;
                params2.setTitle("Точка входа");
                params2.setMessage("«Подобрать» измерит связь до и после переноса и вернёт прежний вход, если станет хуже. «Сменить» просто выдаст другой сервер.\n\nВ обоих случаях текущее подключение ненадолго прервётся.");
                // The neutral and positive buttons share the same service and token captured now
                // and differ only in mode, 1 versus 2.
                ServiceActionClickListener serviceActionClickListener = new ServiceActionClickListener(activity, pickActiveService, token2, 1);
                // neutral button text and listener
                params2.setNeutralButton("Подобрать", serviceActionClickListener);
                dialogBuilder2.setPositiveButton("Сменить", new ServiceActionClickListener(activity, pickActiveService, token2, 2));
                dialogBuilder2.setNegativeButton("Отмена", null);
                dialogBuilder2.show();
                return;
            case 10:
                int i12 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service pickActiveService2 = activity.pickActiveService();
                if (pickActiveService2 == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore settingsStore3 = activity.store;
                if (settingsStore3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token3 = settingsStore3.getToken();
                if (token3 == null) {
                    activity.showEmptyState();
                    return;
                }
                // Any status other than exactly "ACTIVE", including null, counts as paused, so the
                // dialog offers to enable. z tells the listener which direction was confirmed.
                boolean z = !Intrinsics.areEqual(pickActiveService2.getStatus(), "ACTIVE");
                String str = z ? "Включить услугу?" : "Приостановить услугу?";
                String str2 = z ? "Услуга снова заработает, списания возобновятся." : "Оплаченный срок сохранится — вернёте, когда понадобится. Туннель отключится.";
                AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params3 = (AlertDialog.Builder) dialogBuilder3;
                params3.setTitle(str);
                params3.setMessage(str2);
                dialogBuilder3.setPositiveButton(z ? "Включить" : "Приостановить", new ServiceEnableClickListener(activity, z, token3, pickActiveService2));
                dialogBuilder3.setNegativeButton("Отмена", null);
                dialogBuilder3.show();
                return;
            case 11:
                int i13 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.reloadState();
                return;
            case 12:
                int i14 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, AppsActivity.class));
                return;
            case 13:
                int i15 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshAccount();
                return;
            case 14:
                int i16 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore settingsStore4 = activity.store;
                if (settingsStore4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token4 = settingsStore4.getToken();
                if (token4 == null) {
                    activity.showEmptyState();
                    return;
                }
                AlertDialog.Builder dialogBuilder4 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params4 = (AlertDialog.Builder) dialogBuilder4;
                params4.setTitle("Отвязать это устройство?");
                params4.setMessage("Приложение забудет вас, туннель отключится. Чтобы вернуться, попросите новый код в боте.");
                dialogBuilder4.setPositiveButton("Отвязать", new TokenActionClickListener(activity, token4, 0));
                dialogBuilder4.setNegativeButton("Отмена", null);
                dialogBuilder4.show();
                return;
            case 15:
                int i17 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder dialogBuilder5 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params5 = (AlertDialog.Builder) dialogBuilder5;
                params5.setTitle("Постоянный VPN");
                params5.setMessage("В настройках Android выберите KVPN как постоянный VPN и включите «Блокировать соединения без VPN» — тогда трафик не пойдёт мимо туннеля, даже если он оборвётся.");
                dialogBuilder5.setPositiveButton("Открыть настройки", new VpnSettingsClickListener(activity, 0));
                dialogBuilder5.setNegativeButton("Позже", null);
                dialogBuilder5.show();
                return;
            case 16:
                int i18 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore settingsStore5 = activity.store;
                if (settingsStore5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token5 = settingsStore5.getToken();
                if (token5 == null) {
                    activity.showEmptyState();
                    return;
                }
                // A new field is built per click and handed both to the dialog as its view and to
                // the listener, which reads its text on confirm.
                EditText editText = new EditText(activity);
                editText.setHint("ПРОМОКОД");
                // 4097 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_CAP_CHARACTERS.
                editText.setInputType(4097);
                AlertDialog.Builder dialogBuilder6 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params6 = (AlertDialog.Builder) dialogBuilder6;
                params6.setTitle("Промокод");
                params6.setView(editText);
                dialogBuilder6.setPositiveButton("Активировать", new InputDialogListener(editText, activity, token5));
                dialogBuilder6.setNegativeButton("Отмена", null);
                dialogBuilder6.show();
                return;
            case 17:
                int i19 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service pickActiveService3 = activity.pickActiveService();
                if (pickActiveService3 == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                // Connectability is checked before the token, so a service without a configuration
                // is rejected even when signed out.
                if (!pickActiveService3.getConnectable()) {
                    activity.showSnackbar("У этой услуги нет конфигурации");
                    return;
                }
                SettingsStore settingsStore6 = activity.store;
                if (settingsStore6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token6 = settingsStore6.getToken();
                if (token6 == null) {
                    activity.showEmptyState();
                    return;
                }
                EditText editText2 = new EditText(activity);
                editText2.setHint("КОД ОТ ПОДДЕРЖКИ");
                // Numeric input class, since the support code is typed as digits.
                editText2.setInputType(2);
                AlertDialog.Builder dialogBuilder7 = new AlertDialog.Builder(activity);
                AlertDialog.Builder params7 = (AlertDialog.Builder) dialogBuilder7;
                params7.setTitle("Выгрузка конфигурации");
                params7.setMessage("Файл выдаётся по коду. Нажмите «Запросить» — код придёт администратору, он назовёт его вам.");
                params7.setView(editText2);
                // The neutral button asks for a code to be issued; the positive button reads
                // editText2 and submits it with the same token and service.
                ServiceActionClickListener serviceActionClickListener2 = new ServiceActionClickListener(token6, activity, pickActiveService3);
                params7.setNeutralButton("Запросить", serviceActionClickListener2);
                dialogBuilder7.setPositiveButton("Получить файл", new CodeConfirmClickListener(activity, token6, pickActiveService3, editText2));
                dialogBuilder7.setNegativeButton("Отмена", null);
                dialogBuilder7.show();
                return;
            case 18:
                int i20 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, HistoryActivity.class));
                return;
            case 19:
                int i21 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore settingsStore7 = activity.store;
                if (settingsStore7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token7 = settingsStore7.getToken();
                // A missing token is ignored silently here, unlike the other branches, which show
                // the empty state.
                if (token7 != null) {
                    activity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DailyTrafficChartKt.DailyTrafficChart(activity, token7, (Continuation) c));
                    return;
                }
                return;
            case 20:
                int i22 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Service pickActiveService4 = activity.pickActiveService();
                if (pickActiveService4 == null) {
                    activity.showSnackbar("Выберите услугу");
                    return;
                }
                SettingsStore settingsStore8 = activity.store;
                if (settingsStore8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token8 = settingsStore8.getToken();
                if (token8 == null) {
                    activity.showEmptyState();
                    return;
                } else {
                    // Loading is switched on before diagnosis starts for the selected service.
                    activity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ConnectionDiagnosisKt.connectionDiagnosis(activity, token8, pickActiveService4, (Continuation) c));
                    return;
                }
            case 21:
                int i23 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SettingsStore settingsStore9 = activity.store;
                if (settingsStore9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // Only the presence of a token is checked; the token itself is not passed to the
                // picker launch.
                if (settingsStore9.getToken() == null) {
                    activity.showEmptyState();
                    return;
                }
                // launch outcome: Unit on success, a failure value if no picker could be started
                Object launchResult;
                try {
                    activity.activityLauncher.launch("*/*");
                    launchResult = Unit.INSTANCE;
                } catch (Throwable th) {
                    launchResult = ResultKt.createFailure(th);
                }
                // Only a failed launch shows the message; a successful launch returns with nothing
                // more to do here.
                if (launchResult instanceof kotlin.Result.Failure) {
                    activity.showSnackbar("Не нашёл, чем выбрать файл — пришлите чек в поддержку");
                    return;
                }
                return;
            case 22:
                int i24 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, ChatActivity.class));
                return;
            case 23:
                int i25 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Same chat screen as action 22, but opened with the guest flag set to true.
                activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("guest", true));
                return;
            default:
                int i26 = MainActivity.$r8$clinit;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkUpdate();
                return;
        }
    }
}
