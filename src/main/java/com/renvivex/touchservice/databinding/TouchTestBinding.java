/*
 * Binds a TouchTestViewModel to the touch-test layout. The constructor maps sixteen views, and
 * setTestItem stores the model and marks it dirty. The model's three observables (the itemStates
 * list, the loading flag and the messages text) report their changes through onFieldChange, which
 * sets their own dirty bits. executeBindings copies and clears the bits, then updates only the
 * affected views: seven TestProgressView items, the seventh item's visibility and the result text.
 * Bits 1, 2 and 4 stand for itemStates, loading and messages, bit 8 for the model and bit 16 for
 * invalidateAll, and mDirtyFlags is only touched under this object's monitor.
 */
package com.renvivex.touchservice.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.test.TouchTestViewModel;
import com.renvivex.touchservice.view.TestProgressView;

public class TouchTestBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view ID to its slot in the array mapBindings returns. Slots 9 to 15 hold
     * views reached only by ID, while slots 0 to 8 (root, seven progress items, result text) are
     * the views this class writes to.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_layout, 9);
        sViewsWithIds.put(R.id.close_button, 10);
        sViewsWithIds.put(R.id.border, 11);
        sViewsWithIds.put(R.id.start_test_button, 12);
        sViewsWithIds.put(R.id.test_items, 13);
        sViewsWithIds.put(R.id.show_result_button, 14);
        sViewsWithIds.put(R.id.result_scrollview, 15);
    }

    public final View borderView;
    public final ImageButton closeButton;
    public final ScrollView resultScrollView;
    public final Button showResultButton;
    public final Button startTestButton;
    public final LinearLayout testItemsLayout;
    public final RelativeLayout titleLayout;
    /**
     * Model last passed to setTestItem; when it is null, executeBindings writes null values to the
     * progress items and result text and hides the seventh item.
     */
    private TouchTestViewModel testItem;
    // views
    private final RelativeLayout rootLayout;
    private final TestProgressView progressItem1;
    private final TestProgressView progressItem2;
    private final TestProgressView progressItem3;
    private final TestProgressView progressItem4;
    private final TestProgressView progressItem5;
    private final TestProgressView progressItem6;
    private final TestProgressView progressItem7;
    private final TextView resultText;
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 16, which alone
     * still passes every mask in executeBindings, so the first pass rewrites all views.
     */
    private long mDirtyFlags = -1;

    public TouchTestBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable fields this binding watches, matching local IDs 0 to 2
        // in onFieldChange; the 16 below is the total number of view slots.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.borderView = (View) bindings[11];
        this.closeButton = (ImageButton) bindings[10];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only the views in slots 0 to 8 have their tags cleared once mapped; the ID-only views
        // keep theirs.
        this.rootLayout.setTag(null);
        this.progressItem1 = (TestProgressView) bindings[1];
        this.progressItem1.setTag(null);
        this.progressItem2 = (TestProgressView) bindings[2];
        this.progressItem2.setTag(null);
        this.progressItem3 = (TestProgressView) bindings[3];
        this.progressItem3.setTag(null);
        this.progressItem4 = (TestProgressView) bindings[4];
        this.progressItem4.setTag(null);
        this.progressItem5 = (TestProgressView) bindings[5];
        this.progressItem5.setTag(null);
        this.progressItem6 = (TestProgressView) bindings[6];
        this.progressItem6.setTag(null);
        this.progressItem7 = (TestProgressView) bindings[7];
        this.progressItem7.setTag(null);
        this.resultText = (TextView) bindings[8];
        this.resultText.setTag(null);
        this.resultScrollView = (ScrollView) bindings[15];
        this.showResultButton = (Button) bindings[14];
        this.startTestButton = (Button) bindings[12];
        this.testItemsLayout = (LinearLayout) bindings[13];
        this.titleLayout = (RelativeLayout) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Zero only after executeBindings has cleared the bits and no change has arrived
            // since.
            return mDirtyFlags != 0;
        }
    }

    public void setTestItem(TouchTestViewModel TestItem) {
        // The model is stored before bit 8 is raised, so any pass this triggers reads the new
        // model; 2 is the same variable ID that setVariable accepts.
        this.testItem = TestItem;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Variable id 2 is the one setTestItem notifies. Other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 2) {
            return false;
        }
        // The cast throws ClassCastException when a non-model object comes with ID 2; null is
        // accepted and clears the model.
        setTestItem((TouchTestViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local IDs match the updateRegistration calls in executeBindings: 0 is itemStates, 1 is
        // loading and 2 is messages; unknown IDs report no change.
        switch (localFieldId) {
            case 0:
                return onChangeTestNames((ObservableList<String>) object, fieldId);
            case 1:
                return onChangeTestStatus((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeTestResult((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTestNames(ObservableList<String> TestItemItemStates, int fieldId) {
        // Only fieldId 0 raises bit 1; any other field ID is reported as unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTestStatus(ObservableBoolean TestItemLoading, int fieldId) {
        // Same rule as onChangeTestNames, raising bit 2 for the loading flag.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTestResult(ObservableField<String> TestItemMessages, int fieldId) {
        // Same rule as onChangeTestNames, raising bit 4 for the message text.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change that arrives while views are being
        // written sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int testItemLoadingProgressViewVISIBLEViewGONE = 0;
        ObservableList<String> testItemItemStates = null;
        ObservableField<String> testItemMessages = null;
        String testItemItemStates0 = null;
        String testItemItemStates1 = null;
        String testItemMessages1 = null;
        ObservableBoolean testItemLoading = null;
        boolean testItemLoadingGetJavaLangObjectBoolean = false;
        String testItemItemStates5 = null;
        String testItemItemStates6 = null;
        String testItemItemStates2 = null;
        String testItemItemStates3 = null;
        String testItemItemStates4 = null;
        com.renvivex.touchservice.test.TouchTestViewModel testItem = this.testItem;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is 16 | 8 | 1, so the list is reread after a full invalidation, a model change
            // or a list change. Example: a change to loading alone (bit 2) fails both this test
            // and 0x1c, so only progressItem7's visibility is recomputed.
            if ((dirtyFlags & 0x19L) != 0) {

                if (testItem != null) {
                    // read testItem.itemStates
                    testItemItemStates = testItem.itemStates;
                }
                // Registers local field 0 with the list just read (null when there is no model),
                // so later list changes reach onChangeTestNames.
                updateRegistration(0, testItemItemStates);


                // The local names do not follow the indexes: entry n ends up in progressItem n+1,
                // as the assignments at the end show.
                if (testItemItemStates != null) {
                    // read testItem.itemStates[2]
                    testItemItemStates0 = getFromList(testItemItemStates, 2);
                    // read testItem.itemStates[0]
                    testItemItemStates2 = getFromList(testItemItemStates, 0);
                    // read testItem.itemStates[5]
                    testItemItemStates4 = getFromList(testItemItemStates, 5);
                    // read testItem.itemStates[6]
                    testItemItemStates5 = getFromList(testItemItemStates, 6);
                    // read testItem.itemStates[3]
                    testItemItemStates6 = getFromList(testItemItemStates, 3);
                    // read testItem.itemStates[4]
                    testItemItemStates3 = getFromList(testItemItemStates, 4);
                    // read testItem.itemStates[1]
                    testItemItemStates1 = getFromList(testItemItemStates, 1);
                }
            }
            // 0x1a is 16 | 8 | 2: visibility is recomputed on full invalidation, a model change or
            // a loading change.
            if ((dirtyFlags & 0x1aL) != 0) {

                if (testItem != null) {
                    // read testItem.loading
                    testItemLoading = testItem.loading;
                }
                updateRegistration(1, testItemLoading);


                // A missing model or flag leaves the boolean false, so progressItem7 becomes GONE.
                if (testItemLoading != null) {
                    // read testItem.loading.get()
                    testItemLoadingGetJavaLangObjectBoolean = testItemLoading.get();
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (testItemLoadingGetJavaLangObjectBoolean) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                // read testItem.loading.get() ? View.VISIBLE : View.GONE
                testItemLoadingProgressViewVISIBLEViewGONE = ((testItemLoadingGetJavaLangObjectBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x1c is 16 | 8 | 4: the message text is reread on full invalidation, a model change
            // or a message change.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (testItem != null) {
                    // read testItem.messages
                    testItemMessages = testItem.messages;
                }
                updateRegistration(2, testItemMessages);
                if (testItemMessages != null) {
                    // read testItem.messages.get()
                    testItemMessages1 = testItemMessages.get();
                }
            }
        }

        // Each group of views is written only when its bits were set; otherwise the locals above
        // are still null and would blank views that did not change.
        if ((dirtyFlags & 0x19L) != 0) {
            this.progressItem1.setValue(testItemItemStates2);
            this.progressItem2.setValue(testItemItemStates1);
            this.progressItem3.setValue(testItemItemStates0);
            this.progressItem4.setValue(testItemItemStates6);
            this.progressItem5.setValue(testItemItemStates3);
            this.progressItem6.setValue(testItemItemStates4);
            this.progressItem7.setValue(testItemItemStates5);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Only the seventh progress item follows the loading flag; the other six keep their
            // visibility.
            this.progressItem7.setVisibility(testItemLoadingProgressViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.resultText, testItemMessages1);
        }
    }

    public static TouchTestBinding bind(View view, DataBindingComponent bindingComponent) {
        // view tag
        final Object tag = view.getTag();
        // The root must carry the tag the layout gives this binding; any other view, including one
        // with no tag, is rejected.
        if (!"layout/layout_touchtest_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new TouchTestBinding(bindingComponent, view);
    }
}
