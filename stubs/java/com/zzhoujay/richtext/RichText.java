// Stand-in for RichText (com.zzhoujay.richtext:richtext, not served by any registry here): only the
// members this app calls.
package com.zzhoujay.richtext;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Shows HTML in a TextView through the framework's {@link Html}:
 * {@code RichText.fromHtml(html)...into(textView)} sets the text to {@code Html.fromHtml(html)}.
 * Images are not fetched: an {@code <img>} shows as the framework's placeholder image, so the
 * image options ({@link Builder#size}, {@link Builder#resetSize}, {@link Builder#showBorder}) have
 * nothing to change. Rendering is synchronous, so nothing is cached or left pending.
 */
public final class RichText {

    private RichText() {
    }

    /** Starts rendering the given HTML; null shows as empty text. */
    public static Builder fromHtml(String source) {
        return new Builder(source);
    }

    /** Sets up the image cache directory. Nothing is cached here, so there is nothing to set up. */
    public static void initCacheDir(Context context) {
    }

    /** Drops the work bound to this tag. Rendering is synchronous, so nothing is left to drop. */
    public static void clear(Object tag) {
    }

    /** Options for one HTML text; {@link #into(TextView)} shows it. */
    public static final class Builder {

        private final String source;
        private boolean clickable = true;

        Builder(String source) {
            this.source = source == null ? "" : source;
        }

        /** Ties the rendering to a tag for {@link RichText#clear(Object)}; nothing is pending. */
        public Builder bind(Object tag) {
            return this;
        }

        /**
         * Whether links in the text respond to taps (default true). A text without links never
         * changes the TextView's tap handling.
         */
        public Builder clickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /** Border around images. No images are fetched, so nothing to draw. */
        public Builder showBorder(boolean showBorder) {
            return this;
        }

        /** Size of images. No images are fetched, so nothing to size. */
        public Builder size(int width, int height) {
            return this;
        }

        /** Whether images are resized to fit. No images are fetched, so nothing to resize. */
        public Builder resetSize(boolean resetSize) {
            return this;
        }

        /** Sets the rendered HTML as the TextView's text. */
        public void into(TextView textView) {
            Spanned text;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(source);
            }
            textView.setText(text);
            // Only a text with links gets the link movement method: setting it (or clearing it)
            // also changes whether the TextView itself takes taps.
            if (clickable && text.getSpans(0, text.length(), URLSpan.class).length > 0) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
