/*
 * Collects a dialog's texts, GIF resource, cancel flag and two click listeners through a chained
 * builder, then builds an AppCompat alert dialog, shows it and returns it in a single call. Glide
 * loads the GIF into an ImageView, which becomes the dialog's custom view below the title and
 * message. The setters may be called in any order. The texts, GIF and cancel flag are read once,
 * in build. The click listeners are read only when a button is tapped.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.fancyDialogLib;

import android.app.Activity;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

/**
 * A dialog with a title, a message, a GIF and two buttons; either button closes it and then calls
 * its listener.
 */
public class FancyDialog {

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText;
        /**
         * Defaults to true, so a builder that never calls isCancellable gives a dialog that back
         * and an outside tap can close.
         */
        private boolean cancellable = true;
        /**
         * Stays 0 unless setGifResource is called. The id is handed to Glide unchanged.
         */
        private int gifResource;
        private FancyDialogListener positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        /**
         * Whether back and a tap outside close the dialog; the last call counts.
         */
        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder OnPositiveClicked(FancyDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyDialogListener listener) {
            negativeListener = listener;
            return this;
        }

        /**
         * Shows the dialog.
         */
        public AlertDialog build() {
            ImageView gif = new ImageView(activity);
            gif.setAdjustViewBounds(true);
            // Glide loads asynchronously, bound to the activity's lifecycle, so the picture can
            // appear after the dialog is already showing. adjustViewBounds lets the view's height
            // follow the image's aspect ratio.
            Glide.with(activity).load(gifResource).into(gif);
            // The lambdas ignore the dialog and button arguments. They read positiveListener and
            // negativeListener at tap time, so a listener set on this builder after build is still
            // the one called.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(gif)
                    .setPositiveButton(positiveBtnText, (d, which) -> positiveListener.OnClick())
                    .setNegativeButton(negativeBtnText, (d, which) -> negativeListener.OnClick())
                    .setCancelable(cancellable)
                    .create();
            // setCancelable governs the back key only; tapping outside is a separate dialog
            // setting, so both get the same flag.
            dialog.setCanceledOnTouchOutside(cancellable);
            // Callers need not call show themselves. The returned dialog is already visible and is
            // handed back for later dismissal or inspection.
            dialog.show();
            return dialog;
        }
    }
}
