package app.tasks;

import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

// Маппинг типичных ошибок бэка на человеческий текст (подстрока -> сообщение для
// юзера). Сравниваем по подстроке в нижнем регистре. Пользователю показываем
// понятную подсказку, а исходный текст ошибки дописываем в скобках.
// Порядок важен: первая подошедшая подстрока побеждает.
public abstract class ErrorMessages {

    // Подстрока -> юзер-френдли текст. Совпадение по вхождению в нижнем регистре.
    public static final List errorMappings =
        CollectionsKt.listOf(new Pair[] {
            new Pair("услуга заблокирована",
                "услуга приостановлена из-за нуля на счету — пополните баланс, связь вернётся сама"),
            new Pair("нет действующей услуги",
                "к этому устройству не привязана действующая услуга — выберите её в списке или возьмите новый код в боте"),
            new Pair("услуга не найдена",
                "услуга закрыта или переоформлена — возьмите новый код в боте"),
            new Pair("эта услуга не для приложения",
                "эта услуга работает по файлу настроек, а не через приложение — напишите в поддержку, переоформим"),
            new Pair("на услуге уже стоит",
                "на этой услуге уже стоит другое устройство — отвяжите его или возьмите отдельную услугу"),
            new Pair("key_generation_conflict",
                "ключ этой услуги сменили с другого устройства — подключитесь заново, чтобы забрать свежий"),
            new Pair("свободных точек входа нет",
                "все входы сейчас заняты — попробуйте через несколько минут"),
            new Pair("новая точка входа не ответила",
                "новый вход не отозвался — прежний остался рабочим, попробуйте позже"),
            new Pair("перенос уже выполнялся недавно",
                "вход меняли только что — подождите полчаса, иначе переносы пойдут по кругу"),
            new Pair("устройство с таким кодом не ждёт подключения",
                "код устарел — откройте вход по коду на устройстве заново и возьмите свежий"),
            new Pair("нет связи с сервером",
                "нет связи с сервером — проверьте интернет; если VPN включён, попробуйте выключить его и повторить"),
        });

    // Переводит технический текст ошибки с сервера в понятный пользователю. Если
    // подстрочного совпадения нет, возвращает исходный текст как есть; для null —
    // пустую строку.
    public static String translateError(String raw) {
        // A null error yields an empty string rather than the text "null", so callers can show the
        // result directly.
        if (raw == null) {
            return "";
        }
        // Locale.ROOT keeps lowercasing independent of the device locale. Every needle in the
        // table must itself be lowercase, or it can never match.
        String lower = raw.toLowerCase(Locale.ROOT);
        // The cast is needed because the table is declared as a raw List. Each element carries the
        // needle in first and the friendly text in second.
        for (Pair pair : (List<Pair>) errorMappings) {
            String needle = (String) pair.getFirst();
            String friendly = (String) pair.getSecond();
            if (StringsKt.contains(lower, needle, false)) {
                // Юзер-френдли текст впереди, а исходный текст ошибки — в скобках.
                return friendly + " (" + raw + ")";
            }
        }
        // With no match the raw text comes back unchanged, without the brackets used for mapped
        // messages.
        return raw;
    }
}
