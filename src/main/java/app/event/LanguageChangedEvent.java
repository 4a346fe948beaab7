package app.event;

import com.lb.country.Language;

import java.util.List;

/**
 * Posted when the preferred subtitle languages were saved.
 */
public class LanguageChangedEvent {
    private final List<Language> languages;

    public LanguageChangedEvent(List<Language> languages) {
        this.languages = languages;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
