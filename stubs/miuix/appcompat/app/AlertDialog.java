/*
 * The builder only records settings until create, which applies them to a new dialog: a custom
 * title wins over the plain title, an unset message, icon or button is skipped, and the checkbox
 * is shown alone or below a set view in a vertical column.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI library's alert dialog (not served): an AndroidX alert dialog whose
 * builder also takes a checkbox, shown under the message with the id android.R.id.checkbox.
 */
public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private int iconId;
        private View customTitle;
        private View view;
        private boolean cancelable = true;
        private boolean hasCheckBox;
        private boolean checked;
        private CharSequence checkBoxText;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCheckBox(boolean checked, CharSequence text) {
            this.hasCheckBox = true;
            this.checked = checked;
            this.checkBoxText = text;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            View content = view;
            if (hasCheckBox) {
                // The checkbox is built anew in each create call, from the state and text last
                // given to setCheckBox.
                CheckBox checkBox = new CheckBox(dialog.getContext());
                checkBox.setId(android.R.id.checkbox);
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checked);
                if (content == null) {
                    content = checkBox;
                } else {
                    LinearLayout column = new LinearLayout(dialog.getContext());
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.addView(content);
                    column.addView(checkBox);
                    content = column;
                }
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
