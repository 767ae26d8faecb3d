package app.tasks;

import java.util.List;
import java.util.Locale;

// Маппинг типичных ошибок бэка на человеческий текст (подстрока -> сообщение для
// юзера). Сравниваем по подстроке в нижнем регистре. Пользователю показываем
// понятную подсказку, а исходный текст ошибки дописываем в скобках.
// Порядок важен: первая подошедшая подстрока побеждает.
public abstract class ErrorMessages {

    // Подстрока -> юзер-френдли текст. Совпадение по вхождению в нижнем регистре.
    public static final List errorMappings =
        W0.e.J(new V0.c_2[] {
            new V0.c_2("услуга заблокирована",
                "услуга приостановлена из-за нуля на счету — пополните баланс, связь вернётся сама"),
            new V0.c_2("нет действующей услуги",
                "к этому устройству не привязана действующая услуга — выберите её в списке или возьмите новый код в боте"),
            new V0.c_2("услуга не найдена",
                "услуга закрыта или переоформлена — возьмите новый код в боте"),
            new V0.c_2("эта услуга не для приложения",
                "эта услуга работает по файлу настроек, а не через приложение — напишите в поддержку, переоформим"),
            new V0.c_2("на услуге уже стоит",
                "на этой услуге уже стоит другое устройство — отвяжите его или возьмите отдельную услугу"),
            new V0.c_2("key_generation_conflict",
                "ключ этой услуги сменили с другого устройства — подключитесь заново, чтобы забрать свежий"),
            new V0.c_2("свободных точек входа нет",
                "все входы сейчас заняты — попробуйте через несколько минут"),
            new V0.c_2("новая точка входа не ответила",
                "новый вход не отозвался — прежний остался рабочим, попробуйте позже"),
            new V0.c_2("перенос уже выполнялся недавно",
                "вход меняли только что — подождите полчаса, иначе переносы пойдут по кругу"),
            new V0.c_2("устройство с таким кодом не ждёт подключения",
                "код устарел — откройте вход по коду на устройстве заново и возьмите свежий"),
            new V0.c_2("нет связи с сервером",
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
        // needle in a and the friendly text in b.
        for (V0.c_2 pair : (List<V0.c_2>) errorMappings) {
            String needle = (String) pair.a;
            String friendly = (String) pair.b;
            if (m1.d_2.N(lower, needle, false)) {
                // Юзер-френдли текст впереди, а исходный текст ошибки — в скобках.
                return friendly + " (" + raw + ")";
            }
        }
        // With no match the raw text comes back unchanged, without the brackets used for mapped
        // messages.
        return raw;
    }
}
