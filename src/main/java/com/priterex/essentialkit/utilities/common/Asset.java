package com.priterex.essentialkit.utilities.common;

import android.content.Context;
import android.net.Uri;

/**
 * A file that Unity can load, such as a contact's photo, given by its uri.
 */
public final class Asset {
    private final Uri uri;

    public static class Builder {
        private Uri uri;

        /**
         * The context is ignored.
         */
        public Builder(Context context) {
        }

        public Builder withUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Asset build() {
            return new Asset(this.uri);
        }
    }

    private Asset(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // A missing uri prints as the text "null", not an empty string.
        return String.valueOf(this.uri);
    }
}
