// Stand-in for Google Cloud Translation (not in the build: Google's server cannot be had here).
package com.google.cloud.translate;

public final class Translation {
    private final String translatedText;

    Translation(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
