package app.model;

/** A row of the language list: the name shown and the locale code saved for it. */
public class Language {
    public String label;
    public String code;

    public Language(String label, String code) {
        this.label = label;
        this.code = code;
    }
}
