/*
 * Builds a confirmation dialog with an unchecked checkbox, a title, a message and two buttons, and
 * passes button clicks to the ConfirmCallback given to setListener. The caller shows the dialog
 * and then calls initViews, which disables the positive-slot button and enables it only while the
 * checkbox is checked.
 */
package app.base

import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import com.miui.global.packageinstaller.ScanApp
import miuix.appcompat.app.AlertDialog

class ConfirmDialog(context: Context) {
    private val dialog: AlertDialog
    private var positiveButton: Button? = null
    private var checkBox: CheckBox? = null
    /**
     * Stays null until setListener is called, and until then button clicks do nothing.
     */
    private var listener: ConfirmCallback? = null

    interface ConfirmCallback {
        fun onNegative()

        fun onPositive()
    }

    init {
        val builder = AlertDialog.Builder(context)
        
        builder.setCheckBox(false, getText(StringIds.confirmCheckboxText))
        
        val primaryText = getText(StringIds.confirmPrimaryText)
        val secondaryText = getText(StringIds.confirmSecondaryText)
        
        builder.setTitle(primaryText)
        builder.setMessage(secondaryText)
        
        // The negative-slot button carries the accept text and reports onPositive.
        builder.setNegativeButton(getText(StringIds.confirmAcceptText)) { _, _ ->
            listener?.onPositive()
        }
        
        // The positive-slot button carries the decline text and reports onNegative, and it is the
        // button that the checkbox gates.
        builder.setPositiveButton(getText(StringIds.confirmDeclineText)) { _, _ ->
            listener?.onNegative()
        }
        
        dialog = builder.create()
    }

    private fun getText(i: Int): String {
        return ScanApp.getInstance().getString(i)
    }

    // The button is only enabled while the checkbox is checked
    private fun updateButtonState() {
        val cb = checkBox
        val pb = positiveButton
        if (cb != null && pb != null) {
            pb.isEnabled = cb.isChecked
        }
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Both lookups are forced with !!, so this throws if the button or checkbox is not found, as
     * happens before the dialog's views exist.
     */
    fun initViews() {
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        checkBox = dialog.findViewById(android.R.id.checkbox)
        positiveButton!!.isEnabled = false
        checkBox!!.setOnCheckedChangeListener { _, _ ->
            updateButtonState()
        }
    }

    fun setListener(onDialogListener: ConfirmCallback) {
        listener = onDialogListener
    }

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
}
