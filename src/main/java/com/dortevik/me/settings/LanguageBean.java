package com.dortevik.me.settings;

/**
 * One row of the language lists (splash dialog, settings): the shown name, the id the session and
 * server use ("1" English, "2" Spanish) and whether the row is selected.
 */
public class LanguageBean {

    private String language;
    private int id;
    private boolean selected;

    public LanguageBean(String language, int id, boolean selected) {
        this.language = language;
        this.id = id;
        this.selected = selected;
    }

    public String getLanguage() {
        return language;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
