/*
 * Drives the touch-service screen from a TouchServiceViewModel. It sets the touch-mode radio
 * choice, whether the mode radios are enabled, a connection status line with colour, text and left
 * icon, the enabled state of the calibrate and reset buttons, and an app version label. setState
 * and invalidateAll set wide bits, and each observed field's callback sets its own bit through
 * onFieldChange. executeBindings copies and clears those bits under the lock, then recomputes only
 * the matching parts. Each field it reads is re-registered on that pass, so a new view model takes
 * over the listeners from the old one's fields.
 */
package com.renvivex.touchservice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.databinding.adapters.RadioGroupBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.touchservice.TouchServiceViewModel;
import com.renvivex.touchservice.view.UnderLineTextView;

/**
 * Binds the touch-service screen's views to a TouchServiceViewModel. The bits in dirtyFlags are: 1
 * singleTouch, 2 hxMode, 4 touchConnected, 8 appVersion, 16 a view model from setState, and 32 a full
 * refresh from invalidateAll. executeBindings() tests masks built from these bits. For example,
 * 49 = 32|16|1 gates the radio group.
 */
public class TouchServiceBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Holds views found by id rather than by binding tag. The only one is exit_button in slot 8,
     * which executeBindings never writes.
     */
    private static final SparseIntArray viewsWithIds;
    public final Button resetButton;
    public final ImageButton exitButton;
    public final RadioButton multiTouchRadio;
    public final RadioButton singleTouchRadio;
    // One bit per observed field and one for the view model; set bits mark bindings to refresh.
    private long dirtyFlags;
    /**
     * May be null. Multi-touch is then checked, both radios are disabled, the status line shows
     * offline and both buttons are disabled.
     */
    private TouchServiceViewModel viewModel;
    private final LinearLayout mboundView0;
    /**
     * The status line. Its text, colour and left drawable all follow touchConnected.
     */
    private final TextView mboundView1;
    public final RadioGroup touchModeGroup;
    public final Button calibrateButton;
    public final UnderLineTextView versionTextview;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.exit_button, 8);
    }

    public TouchServiceBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 matches local field ids 0 to 3 handled in onFieldChange. The 9 below is the
        // slot count, indices 0 to 8.
        super(bindingComponent, root, 4);
        // -1 sets every bit, so hasPendingBindings() reports pending work until invalidateAll
        // replaces it with 32 at the end of the constructor.
        this.dirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 9, includes, viewsWithIds);
        this.resetButton = (Button) bindings[6];
        this.resetButton.setTag(null);
        // This view is located by its id through viewsWithIds, so it has no binding tag to clear.
        this.exitButton = (ImageButton) bindings[8];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.multiTouchRadio = (RadioButton) bindings[4];
        this.multiTouchRadio.setTag(null);
        this.singleTouchRadio = (RadioButton) bindings[5];
        this.singleTouchRadio.setTag(null);
        this.touchModeGroup = (RadioGroup) bindings[3];
        this.touchModeGroup.setTag(null);
        this.calibrateButton = (Button) bindings[2];
        this.calibrateButton.setTag(null);
        this.versionTextview = (UnderLineTextView) bindings[7];
        this.versionTextview.setTag(null);
        setRootTag(root);
        // Schedules the first pass so the screen is filled before any view model is set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * This assigns rather than ORs. Bit 32 is in every mask executeBindings() tests (49, 50, 52,
     * 56), so dropping pending bits loses no refresh.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    /**
     * Bit 16 is in all four masks (49, 50, 52, 56), so the next pass re-reads every field from the
     * new view model.
     */
    public void setState(TouchServiceViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        // Observers of the binding hear that variable 1 changed before the rebind request.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Variable id 1 is the one setState notifies. Other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 1) {
            return false;
        }
        // A value that is not a TouchServiceViewModel throws ClassCastException. Null is accepted.
        setState((TouchServiceViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 singleTouch (bit 1), 1 hxMode (bit 2), 2
        // touchConnected (bit 4), 3 appVersion (bit 8). Returning true leads to a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeTouchMode((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeRadioEnabled((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeOnline((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeVersion((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTouchMode(ObservableBoolean State, int fieldId) {
        // Only property id 0, the whole-value change reported by set(), marks the bit.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 matches mask 49 only, so just the radio group's checked button is refreshed.
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeRadioEnabled(ObservableBoolean State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 matches mask 50 only: the enabled state of both radios.
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeOnline(ObservableBoolean State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 4 matches mask 52 only: the status line and the two buttons.
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeVersion(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 8 matches mask 56 only: the version label.
            this.dirtyFlags |= 8;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that lands during the
            // pass marks bits for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableBoolean singleTouch = null;
        int checkedButtonId = 0;
        TouchServiceViewModel viewModel = this.viewModel;
        boolean radioEnabled = false;
        Drawable onlineDrawable;
        String onlineText;
        String versionString;
        int onlineColor;
        boolean online;
        // 63 covers bits 1 through 32. With none set, the else branch only satisfies definite
        // assignment, and no setter below runs.
        if ((63 & dirtyFlags) != 0) {
            if ((49 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    singleTouch = viewModel.singleTouch;
                }
                // Re-registering slot 0 on every matching pass points the listener at the current
                // view model's field. With null it stops listening.
                updateRegistration(0, singleTouch);
                boolean singleTouchGet;
                if (singleTouch != null) {
                    singleTouchGet = singleTouch.get();
                } else {
                    singleTouchGet = false;
                }
                if ((49 & dirtyFlags) != 0) {
                    if (singleTouchGet) {
                        dirtyFlags |= 128;
                    } else {
                        dirtyFlags |= 64;
                    }
                }
                // Example: singleTouch true checks touch_single_button. False, a null field or a
                // null view model checks touch_multi_button.
                if (singleTouchGet) {
                    checkedButtonId = R.id.touch_single_button;
                } else {
                    checkedButtonId = R.id.touch_multi_button;
                }
            }
            if ((50 & dirtyFlags) != 0) {
                ObservableBoolean hxMode;
                if (viewModel != null) {
                    hxMode = viewModel.hxMode;
                } else {
                    hxMode = null;
                }
                updateRegistration(1, hxMode);
                // A null hxMode leaves radioEnabled at its false default, which disables both
                // radios.
                if (hxMode != null) {
                    radioEnabled = hxMode.get();
                }
            }
            if ((52 & dirtyFlags) != 0) {
                ObservableBoolean touchConnected;
                if (viewModel != null) {
                    touchConnected = viewModel.touchConnected;
                } else {
                    touchConnected = null;
                }
                updateRegistration(2, touchConnected);
                if (touchConnected != null) {
                    online = touchConnected.get();
                } else {
                    online = false;
                }
                if ((52 & dirtyFlags) != 0) {
                    if (online) {
                        dirtyFlags |= 512;
                    } else {
                        dirtyFlags |= 256;
                    }
                    if (online) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                    if (online) {
                        dirtyFlags |= 8192;
                    } else {
                        dirtyFlags |= 4096;
                    }
                }
                // touchConnected alone decides the status line's colour, text and icon. It also
                // decides whether calibrateButton and resetButton are enabled.
                if (online) {
                    onlineColor = getColorFromResource(this.mboundView1, R.color.color_panel_online);
                } else {
                    onlineColor = getColorFromResource(this.mboundView1, R.color.color_panel_offline);
                }
                if (online) {
                    onlineText = this.mboundView1.getResources().getString(R.string.service_touchpanel_online);
                } else {
                    onlineText = this.mboundView1.getResources().getString(R.string.service_touchpanel_offline);
                }
                if (online) {
                    onlineDrawable = getDrawableFromResource(this.mboundView1, R.drawable.icon_online);
                } else {
                    onlineDrawable = getDrawableFromResource(this.mboundView1, R.drawable.icon_offline);
                }
            } else {
                onlineDrawable = null;
                onlineText = null;
                onlineColor = 0;
                online = false;
            }
            if ((56 & dirtyFlags) != 0) {
                ObservableField<String> appVersion;
                if (viewModel != null) {
                    appVersion = viewModel.appVersion;
                } else {
                    appVersion = null;
                }
                updateRegistration(3, appVersion);
                String version = appVersion != null ? appVersion.get() : null;
                // A null version is still passed to the format resource.
                versionString = this.versionTextview.getResources().getString(R.string.version_app, version);
            } else {
                versionString = null;
            }
        } else {
            versionString = null;
            onlineDrawable = null;
            radioEnabled = false;
            onlineText = null;
            onlineColor = 0;
            online = false;
            checkedButtonId = 0;
        }
        // Example: touchConnected turns true, so dirtyFlags is 4. 52 & 4 passes, so the online
        // colour, text and icon are applied and both buttons are enabled. Masks 49, 50 and 56 AND
        // to 0 and leave their views alone.
        if ((52 & dirtyFlags) != 0) {
            this.calibrateButton.setEnabled(online);
            TextViewBindingAdapter.setDrawableLeft(this.mboundView1, onlineDrawable);
            TextViewBindingAdapter.setText(this.mboundView1, onlineText);
            this.mboundView1.setTextColor(onlineColor);
            this.resetButton.setEnabled(online);
        }
        if ((49 & dirtyFlags) != 0) {
            // checkedButtonId is read only under the same mask that set it, so its 0 default is
            // never applied.
            RadioGroupBindingAdapter.setCheckedButton(this.touchModeGroup, checkedButtonId);
        }
        if ((50 & dirtyFlags) != 0) {
            this.singleTouchRadio.setEnabled(radioEnabled);
            this.multiTouchRadio.setEnabled(radioEnabled);
        }
        if ((56 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.versionTextview, versionString);
        }
    }

    public static TouchServiceBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag this layout was inflated with. Otherwise a RuntimeException
        // names the tag it found.
        if ("layout/activity_touchservice_0".equals(view.getTag())) {
            return new TouchServiceBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
