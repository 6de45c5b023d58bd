/*
 * Keeps eight text rows of a touch-panel info layout in step with the observable string fields of
 * a VersionInfo. setTouchPanelInfo and invalidateAll set a wide bit in dirtyFlags, while each
 * field's change callback sets its own narrow bit through onFieldChange. Either path ends in a
 * rebind request. executeBindings then copies and clears dirtyFlags under the object lock. It
 * recomputes only the rows whose mask matches, re-registers each field it reads, and writes text,
 * plus visibility for the bootloader and calibrate rows.
 */
package com.renvivex.touchservice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.touchservice.info.VersionInfo;

/**
 * Binds a VersionInfo to eight text rows. Bits 1 to 128 are field ids 0 to 7, 256 is
 * setTouchPanelInfo, and 512 is invalidateAll. Each mask is 768 plus one field bit. For example,
 * 784 = 512|256|16 gates calibrateText.
 */
public class TouchPanelInfoBinding extends ViewDataBinding {
    /**
     * No included layouts and no id-only views, so mapBindings finds every bound view through its
     * binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private final TextView batchNumberText;
    private final TextView bootloaderText;
    private final TextView calibrateText;
    // One bit per observed field and one for the view model; set bits mark bindings to refresh.
    private long dirtyFlags;
    private final TextView driveText;
    private final TextView firmwareText;
    private final TextView hardwareText;
    private final TextView productTypeText;
    private final FrameLayout rootLayout;
    private final TextView serialNumberText;
    /**
     * Current view model. It may be null, in which case every row is formatted with a null value
     * and the bootloader and calibrate rows are hidden.
     */
    private VersionInfo touchPanelInfo;

    public TouchPanelInfoBinding(DataBindingComponent bindingComponent, View root) {
        // 8 is the number of local field ids, 0 to 7, that onFieldChange and updateRegistration
        // use.
        super(bindingComponent, root, 8);
        // -1 keeps hasPendingBindings() true until invalidateAll replaces it with 512.
        this.dirtyFlags = -1;
        // Nine slots: index 0 is the root FrameLayout, and 1 to 8 are the text rows, each found by
        // its tag.
        Object[] bindings = mapBindings(bindingComponent, root, 9, includes, viewsWithIds);
        this.batchNumberText = (TextView) bindings[4];
        // Each tag is cleared once its view is mapped. setRootTag then ties the root view to this
        // binding.
        this.batchNumberText.setTag(null);
        this.bootloaderText = (TextView) bindings[8];
        this.bootloaderText.setTag(null);
        this.calibrateText = (TextView) bindings[7];
        this.calibrateText.setTag(null);
        this.driveText = (TextView) bindings[6];
        this.driveText.setTag(null);
        this.firmwareText = (TextView) bindings[1];
        this.firmwareText.setTag(null);
        this.hardwareText = (TextView) bindings[2];
        this.hardwareText.setTag(null);
        this.productTypeText = (TextView) bindings[5];
        this.productTypeText.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.serialNumberText = (TextView) bindings[3];
        this.serialNumberText.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so every row is filled even before a VersionInfo is set.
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
            // Assigning is enough, because 512 is part of every mask executeBindings() tests (769
            // through 896).
            this.dirtyFlags = 512;
        }
        requestRebind();
    }

    /**
     * Bit 256 is in all eight masks, so the next pass re-reads every row from the new object.
     * There, updateRegistration moves each listener off the old object's fields.
     */
    public void setTouchPanelInfo(VersionInfo touchPanelInfo) {
        this.touchPanelInfo = touchPanelInfo;
        synchronized (this) {
            this.dirtyFlags |= 256;
        }
        // Observers of this binding hear that variable 4 changed before the rebind is requested.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Variable id 4 is the one setTouchPanelInfo notifies. Other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 4) {
            return false;
        }
        // A value that is not a VersionInfo throws ClassCastException here. Null is accepted and
        // formats every row with null.
        setTouchPanelInfo((VersionInfo) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, and slot n
        // marks bit 1<<n: 0 drive, 1 hardware, 2 bootloader, 3 product type, 4 calibrate, 5
        // firmware, 6 serial, 7 batch. Returning true makes the library request a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeDriveVersion((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeHardwareVersion((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeBootloaderVersion((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeProductType((ObservableField<String>) object, fieldId);
            case 4:
                return onChangeCalibrateData((ObservableField<String>) object, fieldId);
            case 5:
                return onChangeFirmwareVersion((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeSerialNumber((ObservableField<String>) object, fieldId);
            case 7:
                return onChangeBatchNumber((ObservableField<String>) object, fieldId);
        }
        // An unknown slot marks nothing and returns false, so no rebind follows.
        return false;
    }

    private boolean onChangeDriveVersion(ObservableField<String> State, int fieldId) {
        // Only property id 0, the whole-value change an ObservableField reports from set(), marks
        // the bit. Other ids are ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 matches mask 769 only, so just the drive row is recomputed.
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeHardwareVersion(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 matches mask 770 only: the hardware row.
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeBootloaderVersion(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 4 matches mask 772 only: the bootloader row's text and visibility.
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeProductType(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 8 matches mask 776 only: the product type row.
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeCalibrateData(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 16 matches mask 784 only: the calibrate row's text and visibility.
            this.dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeFirmwareVersion(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 32 matches mask 800 only: the firmware row.
            this.dirtyFlags |= 32;
        }
        return true;
    }

    private boolean onChangeSerialNumber(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 64 matches mask 832 only: the serial number row.
            this.dirtyFlags |= 64;
        }
        return true;
    }

    private boolean onChangeBatchNumber(ObservableField<String> State, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 128 matches mask 896 only: the batch number row.
            this.dirtyFlags |= 128;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock. A field change that arrives while
            // views are being written sets fresh bits for the next pass rather than being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VersionInfo touchPanelInfo = this.touchPanelInfo;
        String driveString = null;
        ObservableField<String> driveVersion = null;
        String hardwareString;
        String bootloaderString;
        String serialNumberString;
        String productTypeString;
        String calibrateString;
        int bootloaderVisibility;
        String batchNumberString;
        String firmwareString;
        int calibrateVisibility;
        // 1023 covers all ten bits. With none set, the else branch gives each local a default only
        // to satisfy Java's definite assignment, since no setter below runs.
        if ((1023 & dirtyFlags) != 0) {
            // 769 = 512|256|1. A pass after invalidateAll has 512 set, so this block and all seven
            // that follow run.
            if ((769 & dirtyFlags) != 0) {
                if (touchPanelInfo != null) {
                    driveVersion = touchPanelInfo.driveVersion;
                }
                // This is called even with null, so the slot stops listening to a field of a
                // previous VersionInfo and starts listening to the current one. Later changes
                // arrive in onChangeDriveVersion.
                updateRegistration(0, driveVersion);
                String value = driveVersion != null ? driveVersion.get() : null;
                // A null value is still passed to the format resource, so the row always gets a
                // formatted string.
                driveString = this.driveText.getResources().getString(R.string.version_drive, value);
            }
            if ((770 & dirtyFlags) != 0) {
                ObservableField<String> hardwareVersion;
                if (touchPanelInfo != null) {
                    hardwareVersion = touchPanelInfo.hardwareVersion;
                } else {
                    hardwareVersion = null;
                }
                updateRegistration(1, hardwareVersion);
                String value = hardwareVersion != null ? hardwareVersion.get() : null;
                hardwareString = this.hardwareText.getResources().getString(R.string.version_hardware, value);
            } else {
                hardwareString = null;
            }
            if ((772 & dirtyFlags) != 0) {
                ObservableField<String> bootLoaderVersion;
                if (touchPanelInfo != null) {
                    bootLoaderVersion = touchPanelInfo.bootLoaderVersion;
                } else {
                    bootLoaderVersion = null;
                }
                updateRegistration(2, bootLoaderVersion);
                String value;
                if (bootLoaderVersion != null) {
                    value = bootLoaderVersion.get();
                } else {
                    value = null;
                }
                // The value, not the field, decides visibility. A present field that holds null
                // still hides the row.
                boolean hasValue = value != null;
                bootloaderString = this.bootloaderText.getResources().getString(R.string.version_bootloader, value);
                if ((772 & dirtyFlags) != 0) {
                    if (hasValue) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so a missing bootloader version removes
                // the row from the layout.
                bootloaderVisibility = hasValue ? 0 : 8;
            } else {
                bootloaderString = null;
                bootloaderVisibility = 0;
            }
            if ((776 & dirtyFlags) != 0) {
                ObservableField<String> productType;
                if (touchPanelInfo != null) {
                    productType = touchPanelInfo.productType;
                } else {
                    productType = null;
                }
                updateRegistration(3, productType);
                String value = productType != null ? productType.get() : null;
                productTypeString = this.productTypeText.getResources().getString(R.string.version_product_type, value);
            } else {
                productTypeString = null;
            }
            // Example: only calibrateData changes, so dirtyFlags is 16. Every other mask ANDs to
            // 0, and only this block and the calibrate setters at the end run.
            if ((784 & dirtyFlags) != 0) {
                ObservableField<String> calibrateData;
                if (touchPanelInfo != null) {
                    calibrateData = touchPanelInfo.calibrateData;
                } else {
                    calibrateData = null;
                }
                updateRegistration(4, calibrateData);
                String value;
                if (calibrateData != null) {
                    value = calibrateData.get();
                } else {
                    value = null;
                }
                // The calibrate row is hidden when its value is null.
                calibrateString = this.calibrateText.getResources().getString(R.string.version_calibrate_data, value);
                boolean hasValue = value != null;
                if ((784 & dirtyFlags) != 0) {
                    if (hasValue) {
                        dirtyFlags |= 8192;
                    } else {
                        dirtyFlags |= 4096;
                    }
                }
                // Same 0-or-8 rule as the bootloader row.
                calibrateVisibility = hasValue ? 0 : 8;
            } else {
                calibrateVisibility = 0;
                calibrateString = null;
            }
            if ((800 & dirtyFlags) != 0) {
                ObservableField<String> firmwareVersion;
                if (touchPanelInfo != null) {
                    firmwareVersion = touchPanelInfo.firmwareVersion;
                } else {
                    firmwareVersion = null;
                }
                updateRegistration(5, firmwareVersion);
                String value = firmwareVersion != null ? firmwareVersion.get() : null;
                firmwareString = this.firmwareText.getResources().getString(R.string.version_firmware, value);
            } else {
                firmwareString = null;
            }
            if ((832 & dirtyFlags) != 0) {
                ObservableField<String> serialNumber;
                if (touchPanelInfo != null) {
                    serialNumber = touchPanelInfo.serialNumber;
                } else {
                    serialNumber = null;
                }
                updateRegistration(6, serialNumber);
                String value = serialNumber != null ? serialNumber.get() : null;
                serialNumberString = this.serialNumberText.getResources().getString(R.string.version_serial_number, value);
            } else {
                serialNumberString = null;
            }
            if ((896 & dirtyFlags) != 0) {
                ObservableField<String> batchNumber;
                if (touchPanelInfo != null) {
                    batchNumber = touchPanelInfo.batchNumber;
                } else {
                    batchNumber = null;
                }
                updateRegistration(7, batchNumber);
                String value = batchNumber != null ? batchNumber.get() : null;
                batchNumberString = this.batchNumberText.getResources().getString(R.string.version_batch_number, value);
            } else {
                batchNumberString = null;
            }
        } else {
            firmwareString = null;
            calibrateVisibility = 0;
            batchNumberString = null;
            hardwareString = null;
            bootloaderString = null;
            bootloaderVisibility = 0;
            calibrateString = null;
            serialNumberString = null;
            productTypeString = null;
            driveString = null;
        }
        // Each setter repeats its block's mask, so a row whose mask did not match keeps its text.
        // The null default is never written.
        if ((800 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.firmwareText, firmwareString);
        }
        if ((770 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.hardwareText, hardwareString);
        }
        if ((832 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.serialNumberText, serialNumberString);
        }
        if ((896 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.batchNumberText, batchNumberString);
        }
        if ((776 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.productTypeText, productTypeString);
        }
        if ((769 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.driveText, driveString);
        }
        if ((784 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.calibrateText, calibrateString);
            // Text and visibility share mask 784, so the row shows again as soon as a value
            // arrives.
            this.calibrateText.setVisibility(calibrateVisibility);
        }
        if ((772 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.bootloaderText, bootloaderString);
            this.bootloaderText.setVisibility(bootloaderVisibility);
        }
    }

    public static TouchPanelInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag this layout was inflated with. Any other view throws a
        // RuntimeException that names its tag.
        if ("layout/layout_touchpanelinfo_0".equals(view.getTag())) {
            return new TouchPanelInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
