/*
 * Shows short toasts and builds the standard prompt dialogs. Most methods chain setters on an
 * XBMaterialDialog, fill the title, message and button labels from string resources, and show the
 * dialog at once. One showAddQuestionDialog overload uses the MaterialDialog input builder
 * instead, and showSelectDialog uses the support AlertDialog. In most dialogs the caller's
 * ButtonCallback is attached to both buttons, so the callback itself must tell confirm from
 * cancel. showTipDialog and showDownLoadDialog give cancel its own callback. showResourceDialog is
 * the one method that returns its dialog.
 */
package com.fenrevel.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrevel.core.R;
import com.fenrevel.core.dialog.XBMaterialDialog;

public class XBToastUtil {
    /**
     * 短时间显示Toast
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text) {
        // Each call creates a new Toast, so rapid calls queue one after another instead of
        // replacing the message on screen.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param id
     */
    public static void showToast(Context context, int id) {
        // id is a string resource id, and Toast.makeText throws Resources.NotFoundException when
        // the id does not resolve.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 对话框回调接口
     */
    public interface DialogOnClickListern {
        /**
         * 点击对话框的确定按钮时被调用
         */
        void onPositive();
    }


    /**
     * 提示框
     */
    public static void showTipDialog(Context context, String message, final XBMaterialDialog.ButtonCallback listener) {
        // The caller's listener is attached only to the confirm button. Cancel gets an anonymous
        // callback that only runs the base onNegative.
        XBMaterialDialog dialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.tip)).setMessage(message).setEditMode(false)
                .setNegativeButton(context.getString(R.string.cancel), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(XBMaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .setPositiveButton(context.getString(R.string.sure), listener);

        dialog.show();
    }

    /**
     * 下载文件
     */
    public static void showDownLoadDialog(Context context, String title, XBMaterialDialog.ButtonCallback onClickListener) {
        // The title argument is shown as the message, and the dialog title is always the tip
        // string, as in showTipDialog.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.tip))
                .setMessage(title)
                .setEditMode(false)
                .setNegativeButton(context.getString(R.string.cancel), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(XBMaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .setPositiveButton(context.getString(R.string.sure), onClickListener);
        mMaterialDialog.show();
    }

    /**
     * 显示添加问题dialog
     *
     * @param context
     */
    public static void showAddQuestionDialog(Context context, XBMaterialDialog.ButtonCallback listener) {
        // The dialog is in edit mode and both buttons share one listener, which must read the
        // typed text and work out which button was pressed.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.inquiry))
                .setMessage(context.getString(R.string.question_detail))
                .setEditMode(true).setNegativeButton(context.getString(R.string.cancel), listener)
                .setPositiveButton(context.getString(R.string.sure), listener);

        mMaterialDialog.show();
    }

    /**
     * The typed text reaches inputCallback through the MaterialDialog input field, which starts
     * empty and shows the question hint. Only a post button is added.
     */
    public static void showAddQuestionDialog(Context context, String keyPointId, MaterialDialog.InputCallback inputCallback) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.inquiry))
                .input(context.getString(R.string.question_detail), "", inputCallback)
                .positiveText(context.getString(R.string.post))
                .show();
    }

    /**
     * 显示提醒发答疑dialog
     *
     * @param context
     */
    public static void showAnswerDialog(Context context, XBMaterialDialog.ButtonCallback listener) {
        // The same edit-mode pattern as the question prompt, with the answer title and message,
        // and one listener for both buttons.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.answer))
                .setMessage(context.getString(R.string.answer_detail))
                .setEditMode(true)
                .setNegativeButton(context.getString(R.string.cancel), listener)
                .setPositiveButton(context.getString(R.string.sure), listener);

        mMaterialDialog.show();
    }

    /**
     * 显示习题练习dialog
     *
     * @param context
     */
    public static void showPraticeDialog(Context context, XBMaterialDialog.ButtonCallback listener) {
        // This dialog is not editable. It reuses the answer title with the failed-test message,
        // and one listener serves both buttons.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.answer))
                .setMessage(context.getString(R.string.test_failed))
                .setEditMode(false)
                .setNegativeButton(context.getString(R.string.cancel), listener)
                .setPositiveButton(context.getString(R.string.sure), listener);
        mMaterialDialog.show();
    }

    /**
     * 显示通知dialog
     *
     * @param context
     */
    public static void showNoticeDialog(Context context, String title, CharSequence content, boolean isFile, XBMaterialDialog.ButtonCallback buttonCallback) {
        // The negative button is labelled delete and its text is set to red, and it shares
        // buttonCallback with confirm. content is a CharSequence, so styled text can be passed.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.message))
                .setAttachmentMode(isFile)
                .setMessage(content)
                .setEditMode(false)
                .setNegativeTextColor(Color.RED)
                .setPositiveButton(context.getString(R.string.sure), buttonCallback)
                .setNegativeButton(context.getString(R.string.delete), buttonCallback);

        mMaterialDialog.show();
    }

    /**
     * 分享好有下载二维码
     */
    public static void showShare(Context context, String url) {
        // The ImageView starts empty and is filled after show through XBImageLoader, which needs a
        // Context from its init. The confirm callback overrides nothing.
        ImageView iv_share = new ImageView(context);
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.recommend))
                .setContentView(iv_share)
                .setPositiveButton(context.getString(R.string.sure), new XBMaterialDialog.ButtonCallback() {

                }
                );
        mMaterialDialog.show();
        XBImageLoader.getInstance().request("http://203.0.113.10/img/app-download.png", iv_share);
    }

    /**
     * 显示退出dialog
     *
     * @param context
     */
    public static void showQuitDialog(Context context, XBMaterialDialog.ButtonCallback listener) {
        // No edit-mode setter is called here, so the dialog keeps XBMaterialDialog's default mode.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.tip))
                .setMessage(context.getString(R.string.logout))
                .setPositiveButton(context.getString(R.string.sure),
                        listener)
                .setNegativeButton(context.getString(R.string.cancel), listener);

        mMaterialDialog.show();
    }


    public static void showAddNoteDialog(Context context, String keyPointId, XBMaterialDialog.ButtonCallback listener) {
        // The positive button is set before the negative one, the reverse of the question prompts,
        // but both buttons go to the same listener.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.note))
                .setMessage(context.getString(R.string.input_note))
                .setEditMode(true).setPositiveButton(context.getString(R.string.sure), listener)
                .setNegativeButton(context.getString(R.string.cancel), listener);

        mMaterialDialog.show();
    }


    public static void modifyNoteDialog(Context context, String message, XBMaterialDialog.ButtonCallback listener) {
        // The existing note is passed as the message, and modify mode is turned on together with
        // edit mode. Here the negative button means delete, not cancel.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.modify))
                .setMessage(message)
                .setEditMode(true)
                .setModifyMode(true)
                .setPositiveButton(context.getString(R.string.sure), listener)
                .setNegativeButton(context.getString(R.string.delete), listener);

        mMaterialDialog.show();
    }


    public static void showNoteDetailDialog(Context context, String note) {
        // A read-only note view with a single confirm button whose callback overrides nothing.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.note))
                .setMessage(note)
                .setPositiveButton(context.getString(R.string.sure),
                        new XBMaterialDialog.ButtonCallback() {

                        }
                );

        mMaterialDialog.show();
    }


    /**
     * The same two-button pattern with yes and no labels, both going to listener.
     */
    public static void showYesOrNoDialog(Context context, String messgage, XBMaterialDialog.ButtonCallback listener) {
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.tip))
                .setMessage(messgage)
                .setPositiveButton(context.getString(R.string.yes), listener)
                .setNegativeButton(context.getString(R.string.no), listener);

        mMaterialDialog.show();
    }


    /**
     * The caller supplies both button labels, and the title is always the tip string.
     */
    public static void showCommonDialog(Context context, String messgage, String positiveButton, String negativeButton, XBMaterialDialog.ButtonCallback listener) {
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(context.getString(R.string.tip))
                .setMessage(messgage)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener);

        mMaterialDialog.show();
    }


    /**
     * The single cancle flag feeds both setCanceledOnTouchOutside and setCancele, so the two
     * dismissal settings always match.
     */
    public static void showCommonDialog(Context context, String title, String messgage, boolean cancle, String positiveButton, String negativeButton, XBMaterialDialog.ButtonCallback listener) {
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context)
                .setTitle(title)
                .setMessage(messgage)
                .setCanceledOnTouchOutside(cancle)
                .setCancele(cancle)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener);

        mMaterialDialog.show();
    }


    public static void showAttachmentList(Context context, View view, XBMaterialDialog.ButtonCallback listener) {
        // The caller's view fills the dialog body, and listener is attached only to confirm.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context).setTitle(context.getString(R.string.attachment)).setContentView(view)
                .setPositiveButton(context.getString(R.string.sure), listener);
        mMaterialDialog.show();
    }

    public static XBMaterialDialog showResourceDialog(Context context, View viewResource, final XBMaterialDialog.ButtonCallback listener) {
        // The dialog is configured step by step, and no button setter is called. It is returned
        // after show so the caller keeps a handle to it.
        XBMaterialDialog mMaterialDialog = new XBMaterialDialog(context);
        mMaterialDialog.setTitle(context.getString(R.string.share));
        mMaterialDialog.setContentView(viewResource);
        mMaterialDialog.show();
        return mMaterialDialog;
    }


    public static void showSelectDialog(Context context, String title, String[] item, DialogInterface.OnClickListener clickListener) {
        // The list dialog passes the tapped item's index as the which argument of clickListener
        // and closes when an item is tapped.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(item, clickListener).show();
    }
}
