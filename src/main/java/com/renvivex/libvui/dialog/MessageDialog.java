/*
 * Builds a message dialog: MessageBuilder inflates a message layout, records its message TextView
 * on both builder and dialog, then runs the inherited apply sequence, which binds title, content,
 * buttons, listeners and window position.
 */
package com.renvivex.libvui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvivex.libvui.Resources;

/**
 * @see CustomDialog
 */
public class MessageDialog extends CustomDialog {

    /**
     * Assigned by MessageBuilder.build before apply runs.
     */
    protected TextView messageView;

    protected MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class MessageBuilder extends CustomDialog.Builder {
        private TextView messageView;
        private View contentView;

        /**
         * Routes the generic create call to build, so either call yields the message layout.
         */
        @Override
        public CustomDialog create() {
            return build();
        }

        public MessageBuilder(Context cxt) {
            super(cxt);
        }

        public MessageDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MessageDialog dialog = new MessageDialog(context, Resources.Style.RenvivexDialog);
            contentView = inflater.inflate(Resources.Layout.message_dialog_layout, null);
            // Looked up before apply, so the dialog holds the view even when bindContent hides it
            // because neither a message nor a custom view is set.
            messageView = contentView.findViewById(Resources.Id.message);
            dialog.messageView = messageView;

            apply(contentView,dialog);
            return dialog;

        }

    }
}
