/*
 * Resolves data binding lookups for four layouts. getLayoutId turns a root view's tag into a
 * layout id, getDataBinder builds the matching generated binding for that id, and
 * convertBrIdToString turns a variable id back into its name. The tag strings, the R.layout cases
 * and the InnerBrLookup table must stay in step with the layouts and their bindings, or a view
 * will get no binding or a wrong name.
 */
package android.databinding;

import android.view.View;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.TouchPanelInfoBinding;
import com.renvivex.touchservice.databinding.TouchServiceBinding;
import com.renvivex.touchservice.databinding.TouchTestBinding;
import com.renvivex.touchservice.databinding.UpgradeBinding;

/**
 * Generated in a normal build: maps the app's four bound layouts to their bindings for
 * DataBindingUtil.
 */
class DataBinderMapper {
    // The manifest's minSdkVersion. 14 and up lets ViewDataBinding keep bindings in view tags by id.
    static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Each case binds a view that is already inflated. Any layout id outside the four falls
     * through to null, so the caller gets no binding for that view.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_touchservice:
                return TouchServiceBinding.bind(view, bindingComponent);
            case R.layout.layout_touchpanelinfo:
                return TouchPanelInfoBinding.bind(view, bindingComponent);
            case R.layout.layout_touchtest:
                return TouchTestBinding.bind(view, bindingComponent);
            case R.layout.activity_upgrade:
                return UpgradeBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // No bound layout has a merge root, so no binding spans several views.
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * A null tag, or a tag for any other layout, gives 0, which no generated R.layout id uses. For
     * example, "layout/layout_touchtest_0" gives R.layout.layout_touchtest.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_touchservice_0":
                return R.layout.activity_touchservice;
            case "layout/layout_touchpanelinfo_0":
                return R.layout.layout_touchpanelinfo;
            case "layout/layout_touchtest_0":
                return R.layout.layout_touchtest;
            case "layout/activity_upgrade_0":
                return R.layout.activity_upgrade;
        }
        return 0;
    }

    // Index = the variable ids the bindings notify: setState 1, setTestItem 2, setUpgradeInfo 3,
    // setTouchPanelInfo 4.
    String convertBrIdToString(int id) {
        // The bounds check covers negative ids and ids past the table. Id 3 returns "upgradeInfo",
        // while 5 or -1 returns null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        /**
         * Index 0, "_all", is the data binding library's entry for a change to every variable, so
         * the real variables start at 1.
         */
        static String[] sKeys = new String[]{
                "_all",
                "state",
                "testItem",
                "upgradeInfo",
                "touchPanelInfo"};
    }
}
