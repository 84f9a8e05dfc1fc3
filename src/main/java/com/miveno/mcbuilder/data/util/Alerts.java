/*
 * Shows a storage warning dialog whose message is built from four string resources formatted as
 * HTML, with the second part in bold red. The user's choice is reported through OnDialogResult
 * callbacks.
 */
package com.miveno.mcbuilder.data.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.miveno.mcbuilder.R;
import com.miveno.mcbuilder.service.OtherUtils;

public class Alerts {

    public interface OnDialogResult {
        void onOkResult();
        void onCancelResult();
    }
    public interface OnDialogResult1 {
        void onResult();
    }

    public static void showStorageAlert(Context context, OnDialogResult onDialogResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(OtherUtils.htmlToString(
                "<p>" + context.getString(R.string.storage_alert_1_a) + "</p>" +
                        "<p>" +
                        "<font color='#DC143C'><b>" + context.getString(R.string.storage_alert_1_b) + "</font></b>" +
                        "</p>" +
                        "<p>" +
                        "<b>" + context.getString(R.string.storage_alert_1_c) + "</b>" +
                        "</p>" + context.getString(R.string.storage_alert_1_d)
        ));
        builder.setTitle(R.string.storage_alert_0);
        builder.setCancelable(true);
        // Yes calls onOkResult, and the dialog closes itself after the click. No calls
        // onCancelResult and then dismisses. Because the dialog is cancelable, closing it with
        // back calls neither callback.
        builder.setPositiveButton(context.getString(android.R.string.yes),
                (dialog, which) -> onDialogResult.onOkResult());
        builder.setNegativeButton(context.getString(android.R.string.no),
                (dialog, which) -> {
                    onDialogResult.onCancelResult();
                    dialog.dismiss();
                });
        builder.create().show();
    }
}
