/*
 * Keeps a single selection across RadioButtons placed directly in this vertical LinearLayout or
 * one level down inside nested LinearLayouts, storing the selected view id in checkedId. Direct
 * buttons get a CheckChangeHandler through the hierarchy forwarder, so checking one in code also
 * clears the previous one. Buttons seen by addView also get a touch listener that consumes touches
 * and selects the button on release, unchecking the rest. The checking flag brackets each
 * unchecking the group does itself so the handler ignores it, and selection changes reach the
 * OnCheckedIdChangeListener through setCheckedId.
 */
package com.renvivex.libvui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * An implementation of RadioGroup using regular RadioButtons.
 */
public class AutoFitRadioGroup extends LinearLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // when true, checkedChangeListener discards events
    private boolean checking = false;
    // the child change listener
    private HierarchyForwarder hierarchyForwarder;
    // the checked change listener
    private OnCheckedIdChangeListener checkedIdListener;


    /**
     * {@inheritDoc}
     */
    public AutoFitRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * {@inheritDoc}
     */
    public AutoFitRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        checkedId = View.NO_ID;

        setOrientation(VERTICAL);
        init();
    }

    private void init() {
        this.checkedChangeListener = new CheckChangeHandler();
        this.hierarchyForwarder = new HierarchyForwarder();
        // Registered through super because this class's setOnHierarchyChangeListener only stores a
        // listener inside the forwarder; the forwarder must be what LinearLayout calls so it can
        // wire each added button before passing the event on.
        super.setOnHierarchyChangeListener(this.hierarchyForwarder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyForwarder.wrappedListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // With checking set, the handler ignores this check; the id is then stored explicitly,
            // which also notifies the listener. checkedId is non-empty here only if addView met a
            // checked button during inflation.
            checking = true;
            setButtonChecked(checkedId, true);
            checking = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so the button is not yet in the tree: findViewById in
        // setButtonChecked reaches only the previously selected button, and an id-less button
        // still reports NO_ID because the forwarder assigns ids only once the view is attached.
        if (child instanceof RadioButton) {
            final RadioButton radioButton = (RadioButton) child;
            if (radioButton.isChecked()) {
                // A button added already checked takes over the selection: the old one is
                // unchecked quietly, then the new id is recorded and announced.
                checking = true;
                if (checkedId != View.NO_ID) {
                    setButtonChecked(checkedId, false);
                }
                checking = false;
                setCheckedId(radioButton.getId());
            }
            // Consumes every touch event, so the button's own click handling never runs. The group
            // checks the button itself when the touch is lifted.
            radioButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP selects, so a press that slides off the button and lifts
                    // still selects it, and ACTION_CANCEL changes nothing.
                    if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    // If the button was not already checked, this fires CheckChangeHandler, which
                    // unchecks the previous selection and calls setCheckedId, so the listener then
                    // hears this id again below.
                    radioButton.setChecked(true);
                    uncheckOthers(radioButton);
                    if (AutoFitRadioGroup.this.checkedIdListener != null) {
                        AutoFitRadioGroup.this.checkedIdListener.onCheckedIdChanged(AutoFitRadioGroup.this,
                                child.getId());
                    }
                    return true;
                }
            });
        } else if (child instanceof LinearLayout) {
            // Only buttons already inside the nested layout at this moment are set up; ones added
            // to it later get no touch listener or selection bookkeeping.
            setupRadioButtons((LinearLayout) child);
        }
        super.addView(child, index, params);
    }

    private void setupRadioButtons(LinearLayout child) {
        int count = child.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = child.getChildAt(i);
            if (item instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) item;
                setupRadioButton(radioButton);
            }

        }
    }

    /**
     * Nested buttons get no CheckChangeHandler, because the forwarder wires only direct children,
     * so this path updates checkedId itself both when the button arrives checked and on touch.
     */
    private void setupRadioButton(final RadioButton radioButton) {
        if (radioButton.isChecked()) {
            checking = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            checking = false;
            setCheckedId(radioButton.getId());
        }
        radioButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return true;
                }
                radioButton.setChecked(true);
                uncheckOthers(radioButton);
                setCheckedId(radioButton.getId());
                return true;
            }
        });
    }

    /**
     * Walks direct children and, through uncheckSiblingsIn, one level of nested LinearLayouts;
     * deeper buttons are not reached. Unchecking a direct child fires its handler, which returns
     * early because isChecked is false.
     */
    private void uncheckOthers(RadioButton radioButton) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            uncheckSibling(radioButton, view);
        }
    }

    private void uncheckSibling(RadioButton radioButton, View view) {
        if (view instanceof RadioButton) {
            if (view != radioButton) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof LinearLayout) {
            uncheckSiblingsIn(radioButton, (LinearLayout) view);
        }
    }

    private void uncheckSiblingsIn(RadioButton radioButton, LinearLayout view) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button != radioButton) {
                    button.setChecked(false);
                }
            }
        }
    }

    /**
     * Notifies on every call, including when the id equals the current one.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedIdListener != null) {
            checkedIdListener.onCheckedIdChanged(this, checkedId);
        }
    }

    private void setButtonChecked(int checkedId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found too; a missing id
        // or a view of another type is ignored.
        View button = findViewById(checkedId);
        if (button != null && button instanceof RadioButton) {
            ((RadioButton) button).setChecked(checked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is {@link View#NO_ID}.</p>
     *
     * @return the unique id of the selected radio button in this group
     */
    public int getCheckedRadioButtonId() {
        // Returns the stored id rather than scanning the buttons, so it reflects only changes that
        // went through setCheckedId.
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedIdChangeListener listener) {
        checkedIdListener = listener;
    }

    /**
     * Used when children are inflated from XML, so their params are RadioLayoutParams with the
     * WRAP_CONTENT defaults below.
     */
    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other class fail this check and are replaced by ViewGroup through
        // generateLayoutParams when the child is added.
        return p instanceof RadioLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams(RadioLayoutParams.WRAP_CONTENT, RadioLayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services in place of LinearLayout's.
        event.setClassName(AutoFitRadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(AutoFitRadioGroup.class.getName());
    }

    private class HierarchyForwarder implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener wrappedListener;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired; an id is generated when missing so
            // checkedId can identify the button.
            if (parent == AutoFitRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                if (id == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            }

            if (wrappedListener != null) {
                wrappedListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the handler stops a removed button from changing this group's selection;
            // checkedId is left as is even if the removed button held it.
            if (parent == AutoFitRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (wrappedListener != null) {
                wrappedListener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class uses the value read from the XML file.</p>
     *
     */
    public static class RadioLayoutParams extends LinearLayout.LayoutParams {
        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the
            // base class's exception; getLayoutDimension is reached only when the attribute
            // exists.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    private class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes the group makes itself while checking is set, and unchecks.
            if (checking || !isChecked) {
                return;
            }
            // Example: A (id 1) is selected and B (id 2) is checked in code. checking is set and A
            // is unchecked, and A's own callback sees checking and returns; checking is cleared,
            // then setCheckedId(2) stores 2 and notifies.
            checking = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }

            checking = false;

            int id = buttonView.getId();
            setCheckedId(id);

        }
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public interface OnCheckedIdChangeListener {
        /**
         * <p>Called when the checked radio button has changed.</p>
         *
         * @param checkedId the unique identifier of the newly checked radio button
         */
        void onCheckedIdChanged(AutoFitRadioGroup group, int checkedId);
    }

}
