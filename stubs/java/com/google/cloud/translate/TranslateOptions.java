// Stand-in for Google Cloud Translation (not in the build: Google's server cannot be had here).
// The service it builds hands each text back untranslated.
package com.google.cloud.translate;

public final class TranslateOptions {
    private final String apiKey;

    private TranslateOptions(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        return (text, options) -> new Translation(text);
    }

    public static final class Builder {
        private String apiKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions(apiKey);
        }
    }
}
