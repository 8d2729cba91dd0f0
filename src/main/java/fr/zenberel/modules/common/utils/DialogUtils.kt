/*
 * Builds AlertDialogs with the platform's OK and Cancel labels. simpleDialog and showErrorDialog
 * show their dialog at once and return quietly on a null context. The confirmDialog overloads only
 * create the dialog and return it for the caller to show. The text overload passes no resources
 * and then sets the title text.
 */
package fr.zenberel.modules.common.utils

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * The app's plain dialogs: information, error and confirmation.
 */
object DialogUtils {

    /**
     * Shows a dialog with the title, the message and an OK button; nothing without a context.
     */
    @JvmStatic
    fun simpleDialog(context: Context?, title: String?, message: String?) {
        if (context == null) return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Shows the error message with an OK button; nothing without a context.
     */
    @JvmStatic
    fun showErrorDialog(context: Context?, message: String?) {
        if (context == null) return
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * A dialog, to show, asking to confirm: OK calls the listener, Cancel the cancel listener (or
     * just closes). The message is the text given, else the string resource; a title resource of
     * 0 gives no title.
     */
    @JvmStatic
    @JvmOverloads
    fun confirmDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        @StringRes messageResId: Int = 0,
        listener: DialogInterface.OnClickListener? = null,
        message: String? = null,
        listenerCancel: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        // A value of 0 stands for no resource, so no title is set.
        if (titleResId != 0) builder.setTitle(titleResId)
        // A message text wins over the resource; with neither, the dialog has no message.
        when {
            message != null -> builder.setMessage(message)
            messageResId != 0 -> builder.setMessage(messageResId)
        }
        // A null listener makes OK only close the dialog; both buttons appear whatever the
        // listeners.
        builder.setPositiveButton(android.R.string.ok, listener)
        builder.setNegativeButton(android.R.string.cancel, listenerCancel)
        // Created but not shown, so the caller can adjust it first, as the text overload does with
        // the title.
        return builder.create()
    }

    /**
     * The same dialog, with the title and the message given as texts.
     */
    @JvmStatic
    fun confirmDialog(
        context: Context,
        title: String?,
        message: String?,
        listener: DialogInterface.OnClickListener?,
        listenerCancel: DialogInterface.OnClickListener?
    ): AlertDialog = confirmDialog(context, 0, 0, listener, message, listenerCancel).also { it.setTitle(title) }
}
