package com.renvivex.libvui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.libvui.Resources;

/**
 * A dialog component consisting of a title bar, content area, and up to three buttons.
 * It can contain a View or main Message String.
 * <br/>
 * It provides builtin Builder for Dialog, or {@link MessageDialog.MessageBuilder} for a message dialog.
 */
public class CustomDialog extends Dialog {


    /**
     * When true, every key-down event is reported as handled; it is set only from
     * Builder.blockKeys in create().
     */
    private boolean keyBlocked;

    protected CustomDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With keys blocked, super.onKeyDown is never called, so the base Dialog's key-down
        // handling is skipped for every key.
        return keyBlocked || super.onKeyDown(keyCode, event);
    }

    /**
     * Builder class for {@link CustomDialog}
     */
    public static class Builder {
        Context context;
        String title;
        String message;
        String positiveText;
        String negativeText;
        String neutralText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnDismissListener dismissListener;
        public View customView;
        LinearLayout contentLayout;
        /**
         * -1 means unset. bindContent replaces it with the content layout's own padding, so -1
         * itself cannot be requested as a padding.
         */
        int leftPadding = -1;
        int rightPadding = -1;
        int topPadding = -1;
        int bottomPadding = -1;
        boolean blockKeys;


        /**
         * Constructor using a context for this builder.
         *
         * @param context an android context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the message to display for this dialog.
         */
        public Builder setMessage(int resId) {
            // getString drops any styling of the resource, here and in every int-resource setter.
            message = context.getString(resId);
            return this;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param resId    the resource id of the text of the button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
            setPositiveButton(context.getString(resId), listener);
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text     The text of the button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param resId    The resource id of the text to display in the neutral button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(int resId, final DialogInterface.OnClickListener listener) {
            setNeutralButton(context.getString(resId), listener);
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param text     The text to display in the neutral button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(String text, final DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param resId    The resource id of the text to display in the negative button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
            setNegativeButton(context.getString(resId), listener);
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text     The text to display in the negative button
         * @param listener the {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this builder. It does not
         * {@link Dialog#show()} the dialog. This allows the user to do any extra processing
         * before displaying the dialog.
         */
        public CustomDialog create() {
            // The layout is inflated without a parent, so its root's XML layout params are
            // dropped. setContentView in apply supplies MATCH_PARENT width and WRAP_CONTENT height
            // instead.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomDialog dialog = new CustomDialog(context, Resources.Style.RenvivexDialog);
            apply(inflater.inflate(Resources.Layout.custom_dialog_layout, null), dialog);
            // Copied after apply, so changing blockKeys on the builder later does not affect this
            // dialog.
            dialog.keyBlocked = blockKeys;
            return dialog;
        }

        /**
         * Apply the dialog attributes with the given layout.
         *
         * @param contentView the prepared content view for the dialog.
         * @param dialog      the dialog to show the content view.
         */
        protected void apply(View contentView, Dialog dialog) {
            // Content and buttons are bound before setContentView, and positionDialog runs last on
            // the window that now holds the view. Each step is a protected hook a subclass can
            // override.
            bindTitle(contentView);
            bindContent(contentView);
            bindPositiveButton(dialog, contentView);
            bindNeutralButton(dialog, contentView);
            bindNegativeButton(dialog, contentView);
            styleButtons(contentView);
            bindCancelListener(dialog);
            bindDismissListener(dialog);
            dialog.setContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            positionDialog(dialog);
        }

        /**
         * Bind the title of the dialog with the given content view. Override to customize.
         *
         * @param contentView the prepared content view for the dialog.
         */
        protected void bindTitle(View contentView) {
            // A null title still leaves the title view visible, with empty text.
            TextView titleView = contentView.findViewById(Resources.Id.title);
            titleView.setText(title);
        }

        /**
         * Bind the content of the dialog with the given content view. Override to customize.
         *
         * @param contentView the prepared content view for the dialog.
         */
        protected void bindContent(View contentView) {
            // The message wins over customView. If both are set, the custom view is not added and
            // the content layout keeps its inflated children.
            if (message != null) {
                TextView textView = contentView.findViewById(Resources.Id.message);
                // Lets a message taller than the view scroll inside it instead of being clipped.
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setText(message);
            } else if (customView != null) {
                contentLayout = contentView.findViewById(Resources.Id.content);
                // Clears any children from the inflated layout so only customView remains.
                contentLayout.removeAllViews();

                // unset paddings fall back to the layout's own paddings
                if (leftPadding == -1) {
                    leftPadding = contentLayout.getPaddingLeft();
                }
                if (rightPadding == -1) {
                    rightPadding = contentLayout.getPaddingRight();
                }
                if (topPadding == -1) {
                    topPadding = contentLayout.getPaddingTop();
                }
                if (bottomPadding == -1) {
                    bottomPadding = contentLayout.getPaddingBottom();
                }
                // The resolved values are stored back into the fields, so a second create() on
                // this builder reuses the first layout's paddings.
                contentLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                // customView must not already have a parent, or Android's addView throws
                // IllegalStateException. A builder with a custom view therefore yields one dialog.
                contentLayout.addView(customView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Runs after addView so the ListView already has the layout params that
                // fitListViewHeight edits.
                if (customView instanceof ListView) {
                    fitListViewHeight((ListView) customView);
                }
            } else {
                // With neither a message nor a customView, only the message view is hidden; the
                // content layout stays.
                contentView.findViewById(Resources.Id.message).setVisibility(View.GONE);
            }
        }

        /**
         * Bind the positive button of the dialog with the given content view.  Override to customize.
         *
         * @param dialog      the dialog to show the content view.
         * @param contentView the prepared content view for the dialog.
         */
        protected void bindPositiveButton(final Dialog dialog, View contentView) {
            // No text hides the button. Text without a listener shows a button that does nothing
            // on click. A positive listener must dismiss the dialog itself if that is wanted, and
            // the neutral button behaves the same.
            if (positiveText != null) {
                TextView selectTV = contentView.findViewById(Resources.Id.positiveButton);
                selectTV.setText(positiveText);
                if (positiveListener != null) {
                    contentView.findViewById(Resources.Id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                contentView.findViewById(Resources.Id.positiveButton).setVisibility(View.GONE);
            }
        }

        /**
         * Bind the neutral button of the dialog with the given content view.  Override to customize.
         *
         * @param dialog      the dialog to show the content view.
         * @param contentView the prepared content view for the dialog.
         */
        protected void bindNeutralButton(final Dialog dialog, View contentView) {
            if (neutralText != null) {
                TextView selectTV = contentView.findViewById(Resources.Id.neutralButton);
                selectTV.setText(neutralText);

                if (neutralListener != null) {
                    contentView.findViewById(Resources.Id.neutralButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                contentView.findViewById(Resources.Id.neutralButton).setVisibility(View.GONE);
            }
        }

        /**
         * Bind the negative button of the dialog with the given content view.  Override to customize.
         *
         * @param dialog      the dialog to show the content view.
         * @param contentView the prepared content view for the dialog.
         */
        protected void bindNegativeButton(final Dialog dialog, View contentView) {
            // Unlike the positive and neutral buttons, the negative button always dismisses the
            // dialog. The dismiss comes after its listener, and happens even when no listener was
            // given.
            if (negativeText != null) {
                TextView cancelTV = contentView.findViewById(Resources.Id.negativeButton);
                cancelTV.setText(negativeText);

                contentView.findViewById(Resources.Id.negativeButton).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                                dialog.dismiss();
                            }
                        }
                );
            } else {
                contentView.findViewById(Resources.Id.negativeButton).setVisibility(View.GONE);
            }

        }

        /**
         * Change the buttons background if they are single.
         *
         * @param contentView the prepared content view for the dialog.
         */
        protected void styleButtons(View contentView) {
            // A lone neutral button gets the single-button background. When a positive or negative
            // button is present, the buttons keep their layout-defined backgrounds.
            if (negativeText == null && positiveText == null) {
                if (neutralText != null) {
                    contentView.findViewById(Resources.Id.neutralButton).setBackgroundResource(Resources.Drawable.seewoos_single_btn_selector);
                }
            }

            // The bottom bar is hidden only when there are no buttons and no custom view, so a
            // custom view keeps the bar even without buttons.
            if (negativeText == null && positiveText == null && neutralText == null && customView == null) {
                contentView.findViewById(Resources.Id.bottom_layout).setVisibility(View.GONE);
            }
        }

        /**
         * Bind the dialog with an cancel listener.
         *
         * @param dialog the prepared dialog.
         */
        protected void bindCancelListener(Dialog dialog) {
            // Only non-null listeners are set, so an unset field leaves the dialog's current
            // listener in place. The same applies to the dismiss listener.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
        }

        /**
         * Bind the dialog with an dismiss listener.
         *
         * @param dialog the prepared dialog.
         */
        protected void bindDismissListener(Dialog dialog) {
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        /**
         * Default style position the dialog on screen.
         *
         * @param dialog the prepared dialog.
         */
        protected void positionDialog(Dialog dialog) {
            // Sets a negative y offset of 30 dp from the window's gravity position. Example:
            // density 1.5 gives y = round(1.5 * -30) = -45 px.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = Math.round(dm.density * -30.0F);
            window.setAttributes(params);
        }

        /**
         * Sets the ListView's height to the sum of its rows plus the dividers between them, so
         * every row shows at once. Example: 3 rows of 48 px with a 2 px divider give 3*48 + 2*2 =
         * 148 px. The list must already have layout params, and a list without an adapter keeps
         * its height.
         */
        public void fitListViewHeight(ListView listView) {
            //修改ListView的高度
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int count = listAdapter.getCount();
                int totalHeight = 0;
                for (int i = 0; i < count; i++) {
                    // Each row is newly created and measured with an unspecified (0, 0) spec. Its
                    // natural height is used, not one constrained to the list's width.
                    View view = listAdapter.getView(i, null, listView);
                    view.measure(0, 0);
                    totalHeight += view.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = (listView.getDividerHeight() * Math.max(count - 1, 0)) + totalHeight;
                listView.setLayoutParams(params);
            }
        }
    }

}
