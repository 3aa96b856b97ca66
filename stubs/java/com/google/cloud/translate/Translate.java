// Stand-in for Google Cloud Translation (not in the build: Google's server cannot be had here).
// A plain stand-in: the text comes back untranslated.
package com.google.cloud.translate;

public interface Translate {
    Translation translate(String text, TranslateOption... options);

    final class TranslateOption {
        final String targetLanguage;

        private TranslateOption(String targetLanguage) {
            this.targetLanguage = targetLanguage;
        }

        public static TranslateOption targetLanguage(String language) {
            return new TranslateOption(language);
        }
    }
}
