/*
 * Keeps the firmware upgrade screen in step with an UpgradeViewModel. It binds a device info line,
 * the chosen file name, the upgrade button's enabled state, a status line, a panel's visibility,
 * percent text and a progress bar. setUpgradeInfo and invalidateAll set wide bits, and each
 * observed field's callback sets its own bit through onFieldChange. executeBindings copies and
 * clears those bits under the lock, re-registers the fields it reads, and writes only the views
 * whose masks match. The title layout, close and choose-file buttons and the divider are exposed
 * to callers but never written here.
 */
package com.renvivex.touchservice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.upgrade.UpgradeViewModel;

/**
 * Binds the upgrade screen to an UpgradeViewModel. The bits in dirtyFlags are: 1 upgrading, 2
 * firmwarePathData, 4 enumerating, 8 hasFirmwarePath, 16 progress, 32 deviceNameData, 64
 * setUpgradeInfo, and 128 invalidateAll. Each mask is 192 plus one field bit. For example, 208 =
 * 128|64|16 gates the percent text and the progress bar.
 */
public class UpgradeBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views found by id instead of binding tags, in slots 8 to 11. These are the four public views
     * that executeBindings never touches.
     */
    private static final SparseIntArray viewsWithIds;
    public final Button chooseFileButton;
    public final ImageButton closeButton;
    public final View divider;
    public final TextView fileNameText;
    // One bit per observed field and one for the view model; set bits mark bindings to refresh.
    private long dirtyFlags;
    /**
     * May be null. The panel and status line are then hidden, the file name is cleared, the
     * upgrade button is disabled and progress reads 0%.
     */
    private UpgradeViewModel upgradeInfo;
    private final RelativeLayout mboundView0;
    /**
     * Panel whose visibility follows upgrading.
     */
    private final LinearLayout mboundView01;
    public final TextView percentText;
    public final ProgressBar progressBar;
    public final RelativeLayout titleLayout;
    public final TextView statusText;
    public final TextView touchPanelInfoText;
    public final Button upgradeButton;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_layout, 8);
        viewsWithIds.put(R.id.close_button, 9);
        viewsWithIds.put(R.id.border, 10);
        viewsWithIds.put(R.id.choose_file_button, 11);
    }

    public UpgradeBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the count of local field ids, 0 to 5, used by onFieldChange and updateRegistration.
        super(bindingComponent, root, 6);
        // -1 keeps hasPendingBindings() true until invalidateAll replaces it with 128.
        this.dirtyFlags = -1;
        // Twelve slots: 0 to 7 are found by binding tag, and 8 to 11 through viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 12, includes, viewsWithIds);
        this.chooseFileButton = (Button) bindings[11];
        // Views from viewsWithIds carry no binding tag, so unlike the tagged views they get no
        // setTag(null).
        this.closeButton = (ImageButton) bindings[9];
        this.divider = (View) bindings[10];
        this.fileNameText = (TextView) bindings[2];
        this.fileNameText.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (LinearLayout) bindings[5];
        this.mboundView01.setTag(null);
        this.percentText = (TextView) bindings[7];
        this.percentText.setTag(null);
        this.progressBar = (ProgressBar) bindings[6];
        this.progressBar.setTag(null);
        this.titleLayout = (RelativeLayout) bindings[8];
        this.statusText = (TextView) bindings[4];
        this.statusText.setTag(null);
        this.touchPanelInfoText = (TextView) bindings[1];
        this.touchPanelInfoText.setTag(null);
        this.upgradeButton = (Button) bindings[3];
        this.upgradeButton.setTag(null);
        setRootTag(root);
        // Schedules the first pass so the screen has its default state before a view model is set.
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning is enough, because 128 is part of every mask executeBindings() tests (193
            // through 224).
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    public void setUpgradeInfo(UpgradeViewModel upgradeInfo) {
        // Bit 64 is in all six masks (193 to 224), so the next pass re-reads every field from the
        // new view model and moves each listener onto it.
        this.upgradeInfo = upgradeInfo;
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        // Observers of the binding hear that variable 3 changed before the rebind request.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Variable id 3 is the one setUpgradeInfo notifies. Other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 3) {
            return false;
        }
        // A value that is not an UpgradeViewModel throws ClassCastException. Null is accepted.
        setUpgradeInfo((UpgradeViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 upgrading, 1 firmwarePathData, 2
        // enumerating, 3 hasFirmwarePath, 4 progress, 5 deviceNameData. Each slot marks bit
        // 1<<slot, and returning true leads to a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeFileLayout((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeFileName((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeStatusVisible((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeUpgradeEnabled((ObservableBoolean) object, fieldId);
            case 4:
                return onChangeProgress((ObservableInt) object, fieldId);
            case 5:
                return onChangeInfo((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeFileLayout(ObservableBoolean State, int fieldId) {
        // Only property id 0, the whole-value change reported by set(), marks the bit.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 matches mask 193 only: the panel's visibility.
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeFileName(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 matches mask 194 only: the file name text.
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeStatusVisible(ObservableBoolean State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 4 matches mask 196 only: the status line's visibility.
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeUpgradeEnabled(ObservableBoolean State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 8 matches mask 200 only: the upgrade button's enabled state.
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeProgress(ObservableInt State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 16 matches mask 208 only, so a progress change refreshes just the percent text
            // and the bar.
            this.dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeInfo(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 32 matches mask 224 only: the device info line.
            this.dirtyFlags |= 32;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change during the pass marks
            // bits for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableBoolean upgrading = null;
        UpgradeViewModel upgradeInfo = this.upgradeInfo;
        String fileName = null;
        int layoutVisibility = 0;
        int progress = 0;
        String percentString;
        int statusVisibility;
        String touchPanelInfoString;
        boolean upgradeEnabled;
        // 255 covers all eight bits. With none set, the else branch only assigns defaults that no
        // setter below reads.
        if ((255 & dirtyFlags) != 0) {
            if ((193 & dirtyFlags) != 0) {
                if (upgradeInfo != null) {
                    upgrading = upgradeInfo.upgrading;
                }
                // With null this slot stops listening. Otherwise it listens to the current view
                // model's field.
                updateRegistration(0, upgrading);
                boolean upgradeInfoUpgradingGet;
                if (upgrading != null) {
                    upgradeInfoUpgradingGet = upgrading.get();
                } else {
                    upgradeInfoUpgradingGet = false;
                }
                if ((193 & dirtyFlags) != 0) {
                    if (upgradeInfoUpgradingGet) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so the panel is in the layout only while
                // upgrading is true. A null field counts as false.
                layoutVisibility = upgradeInfoUpgradingGet ? 0 : 8;
            }
            if ((194 & dirtyFlags) != 0) {
                ObservableField<String> firmwarePathData;
                if (upgradeInfo != null) {
                    firmwarePathData = upgradeInfo.firmwarePathData;
                } else {
                    firmwarePathData = null;
                }
                updateRegistration(1, firmwarePathData);
                // A null field leaves fileName null, which clears the text. The path string is
                // shown as it is, with no format resource.
                if (firmwarePathData != null) {
                    fileName = firmwarePathData.get();
                }
            }
            if ((196 & dirtyFlags) != 0) {
                ObservableBoolean enumerating;
                if (upgradeInfo != null) {
                    enumerating = upgradeInfo.enumerating;
                } else {
                    enumerating = null;
                }
                updateRegistration(2, enumerating);
                boolean enumeratingGet;
                if (enumerating != null) {
                    enumeratingGet = enumerating.get();
                } else {
                    enumeratingGet = false;
                }
                if ((196 & dirtyFlags) != 0) {
                    if (enumeratingGet) {
                        dirtyFlags |= 512;
                    } else {
                        dirtyFlags |= 256;
                    }
                }
                // Same rule: the status line is shown only while enumerating is true.
                statusVisibility = enumeratingGet ? 0 : 8;
            } else {
                statusVisibility = 0;
            }
            if ((200 & dirtyFlags) != 0) {
                ObservableBoolean hasFirmwarePath;
                if (upgradeInfo != null) {
                    hasFirmwarePath = upgradeInfo.hasFirmwarePath;
                } else {
                    hasFirmwarePath = null;
                }
                updateRegistration(3, hasFirmwarePath);
                // Without this observable the upgrade button stays disabled.
                if (hasFirmwarePath != null) {
                    upgradeEnabled = hasFirmwarePath.get();
                } else {
                    upgradeEnabled = false;
                }
            } else {
                upgradeEnabled = false;
            }
            if ((208 & dirtyFlags) != 0) {
                ObservableInt progressField;
                if (upgradeInfo != null) {
                    progressField = upgradeInfo.progress;
                } else {
                    progressField = null;
                }
                updateRegistration(4, progressField);
                if (progressField != null) {
                    progress = progressField.get();
                } else {
                    progress = 0;
                }
                // Example: progress 42 gives "42%" and setProgress(42). A null field or view model
                // gives "0%" and 0.
                percentString = progress + "%";
            } else {
                percentString = null;
            }
            if ((224 & dirtyFlags) != 0) {
                ObservableField<String> deviceNameData;
                if (upgradeInfo != null) {
                    deviceNameData = upgradeInfo.deviceNameData;
                } else {
                    deviceNameData = null;
                }
                updateRegistration(5, deviceNameData);
                String deviceName = deviceNameData != null ? deviceNameData.get() : null;
                // The device name, null included, is passed to the upgrade_touchpanel_info format.
                touchPanelInfoString = this.touchPanelInfoText.getResources().getString(R.string.upgrade_touchpanel_info, deviceName);
            } else {
                touchPanelInfoString = null;
            }
        } else {
            upgradeEnabled = false;
            layoutVisibility = 0;
            touchPanelInfoString = null;
            statusVisibility = 0;
            fileName = null;
            percentString = null;
        }
        // Each setter repeats its block's mask, so views whose fields did not change keep their
        // state, even though the local defaults are null, 0 or false.
        if ((196 & dirtyFlags) != 0) {
            this.statusText.setVisibility(statusVisibility);
        }
        if ((194 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.fileNameText, fileName);
        }
        if ((193 & dirtyFlags) != 0) {
            this.mboundView01.setVisibility(layoutVisibility);
        }
        if ((200 & dirtyFlags) != 0) {
            this.upgradeButton.setEnabled(upgradeEnabled);
        }
        if ((224 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.touchPanelInfoText, touchPanelInfoString);
        }
        if ((208 & dirtyFlags) != 0) {
            // Text and bar share mask 208 and the same progress value, so they always agree after
            // a pass.
            TextViewBindingAdapter.setText(this.percentText, percentString);
            this.progressBar.setProgress(progress);
        }
    }

    public static UpgradeBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag this layout was inflated with. Otherwise a RuntimeException
        // names the tag it found.
        if ("layout/activity_upgrade_0".equals(view.getTag())) {
            return new UpgradeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
