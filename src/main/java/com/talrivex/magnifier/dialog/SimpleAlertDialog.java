/*
 * Wraps the platform AlertDialog.Builder behind a smaller builder. Each setter passes straight to
 * the wrapped builder and returns this wrapper for chaining. create() returns the built Dialog
 * without showing it.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain message or custom-view dialog with up to two buttons.
 */
public class SimpleAlertDialog {

    public static class Builder {

        /**
         * All the dialog's state lives in the platform builder; this wrapper keeps none of its
         * own.
         */
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /**
         * Takes a string resource id; the String overload below sets the text directly.
         */
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCustomView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /**
         * The caller must call show() on the result, as BaseActivity does.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
