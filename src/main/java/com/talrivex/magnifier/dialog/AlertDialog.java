/*
 * Builds a platform AlertDialog through a builder that collects the message, a custom view, two
 * optional buttons and the cancel behaviour, then applies them all in create(). The builder's
 * show() is a shortcut: it sets the message and a confirm button, creates the dialog, sets the
 * title and shows it.
 */
package com.talrivex.magnifier.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.talrivex.magnifier.R;

/**
 * The app's alert: a message or a custom view, a title, and up to two buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Protected, so instances come from the Builder.
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence message;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Both cancel flags default to true, so the dialog closes on back and on an outside touch
         * unless turned off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The text is resolved at once through the context, so a bad resource id fails here
            // rather than in create().
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current state.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            // The message is set even when null; a custom view is added beside it rather than
            // replacing it.
            dialog.setMessage(message);
            if (customView != null) {
                dialog.setView(customView);
            }
            // A button appears only if its text was set; a listener without text is dropped.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Takes the text directly instead of a resource id, and overwrites whatever
         * setNegativeButton stored.
         */
        public Builder setNegativeText(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Shows the message, under the title when there is one, with a confirm button.
         */
        public AlertDialog show(String message, String title, DialogInterface.OnClickListener positiveListener) {
            // Overwrites the builder's message and positive button, so a later create() on the
            // same builder reuses them.
            AlertDialog dialog = setMessage(message).setPositiveButton(R.string.positive, positiveListener).create();
            dialog.setTitle(title);
            dialog.show();
            return dialog;
        }
    }
}
