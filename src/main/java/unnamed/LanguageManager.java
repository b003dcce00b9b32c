package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app language: a choice made with setLocale is kept until save() stores it in the "language"
 * preferences; with nothing stored the system locale is used.
 */
public class LanguageManager {
    private static LanguageManager instance;
    private Locale pending;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public Locale getLocale() {
        if (pending != null) {
            return pending;
        }
        String tag = prefs().getString("locale", null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    public void setLocale(Locale locale) {
        pending = locale;
    }

    public void save() {
        if (pending != null) {
            prefs().edit().putString("locale", pending.toLanguageTag()).apply();
            pending = null;
        }
    }
}
