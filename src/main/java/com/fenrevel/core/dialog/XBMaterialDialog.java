/*
 * Wraps MaterialDialog.Builder: the setters only store values, and show() builds and shows a new
 * MaterialDialog from them on each call, keeping it in the field that dismiss() closes.
 * Auto-dismiss is turned off, so every button click goes through the stored ButtonCallback, and
 * the dialog closes only when that callback or its default calls dismiss(). The body is chosen in
 * order: a custom view, then an input field in edit mode, then plain message text.
 */
package com.fenrevel.core.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrevel.core.R;

/**
 * Chained settings for a Material dialog that is built when show() is called. A button whose text
 * is null is left out; a button whose callback is null just closes the dialog. In edit mode the
 * dialog has an editor whose hint is the message (modify mode: prefilled with it), and the
 * positive button hands the typed text to onPositive(dialog, content).
 */
public class XBMaterialDialog {

    /**
     * Button callbacks. Each default closes the dialog, so overrides call super to close it.
     */
    public static abstract class ButtonCallback {
        public void onPositive(XBMaterialDialog dialog) {
            dialog.dismiss();
        }

        /**
         * Called instead of the one-argument overload when the dialog is in edit mode.
         */
        public void onPositive(XBMaterialDialog dialog, String content) {
            dialog.dismiss();
        }

        public void onNegative(XBMaterialDialog dialog) {
            dialog.dismiss();
        }

        /**
         * The attachment button leaves the dialog open.
         */
        public void onAttachementClick(XBMaterialDialog dialog) {
        }
    }

    private Context context;
    private String title;
    private CharSequence message;
    private boolean editMode;
    private boolean modifyMode;
    private boolean attachmentMode;
    /**
     * Null keeps the library's default color for the negative button.
     */
    private Integer negativeTextColor;
    private View contentView;
    /**
     * Both default to true, so a touch outside or the back key closes the dialog unless turned
     * off.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    private String positiveText;
    private ButtonCallback positiveCallback;
    private String negativeText;
    private ButtonCallback negativeCallback;

    /**
     * The dialog last built by show(); it stays null before the first show, which makes dismiss()
     * do nothing.
     */
    private MaterialDialog dialog;

    public XBMaterialDialog(Context context) {
        this.context = context;
    }

    public XBMaterialDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public XBMaterialDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public XBMaterialDialog setEditMode(boolean editMode) {
        this.editMode = editMode;
        return this;
    }

    public XBMaterialDialog setModifyMode(boolean modifyMode) {
        this.modifyMode = modifyMode;
        return this;
    }

    public XBMaterialDialog setAttachmentMode(boolean attachmentMode) {
        this.attachmentMode = attachmentMode;
        return this;
    }

    public XBMaterialDialog setNegativeTextColor(int color) {
        this.negativeTextColor = color;
        return this;
    }

    /**
     * Shown in place of the message.
     */
    public XBMaterialDialog setContentView(View view) {
        this.contentView = view;
        return this;
    }

    public XBMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public XBMaterialDialog setCancele(boolean cancel) {
        this.cancelable = cancel;
        return this;
    }

    public XBMaterialDialog setPositiveButton(String text, ButtonCallback callback) {
        this.positiveText = text;
        this.positiveCallback = callback;
        return this;
    }

    public XBMaterialDialog setNegativeButton(String text, ButtonCallback callback) {
        this.negativeText = text;
        this.negativeCallback = callback;
        return this;
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title)
                .autoDismiss(false).cancelable(cancelable).canceledOnTouchOutside(canceledOnTouchOutside);
        if (contentView != null) {
            builder.customView(contentView, true);
        } else if (editMode) {
            // In modify mode the message is passed as the prefill and the hint is null; otherwise
            // the message is the hint and the field starts empty. The third argument allows empty
            // input, and the input callback does nothing because the text is read when the
            // positive button is clicked.
            builder.input(modifyMode ? null : message, modifyMode ? message : null, true, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog d, CharSequence input) {
                }
            });
        } else {
            builder.content(message);
        }
        if (positiveText != null) {
            builder.positiveText(positiveText).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                    if (positiveCallback == null) {
                        dismiss();
                    } else if (editMode) {
                        // The text is read from the input field at click time and handed to the
                        // two-argument onPositive; outside edit mode the one-argument overload is
                        // called instead.
                        positiveCallback.onPositive(XBMaterialDialog.this, d.getInputEditText().getText().toString());
                    } else {
                        positiveCallback.onPositive(XBMaterialDialog.this);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.negativeText(negativeText).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                    if (negativeCallback == null) {
                        dismiss();
                    } else {
                        negativeCallback.onNegative(XBMaterialDialog.this);
                    }
                }
            });
            // The color is applied only when a negative button exists.
            if (negativeTextColor != null) {
                builder.negativeColor(negativeTextColor);
            }
        }
        if (attachmentMode) {
            // The neutral button prefers the positive callback and falls back to the negative one;
            // with neither set a click does nothing, and either way the dialog stays open unless
            // the callback closes it.
            builder.neutralText(context.getString(R.string.attachment)).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                    ButtonCallback callback = positiveCallback != null ? positiveCallback : negativeCallback;
                    if (callback != null) {
                        callback.onAttachementClick(XBMaterialDialog.this);
                    }
                }
            });
        }
        // Each call builds and shows a new dialog and replaces the stored reference, so dismiss()
        // reaches only the latest one.
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing when the dialog was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
