/*
 * Popup that shows touch panel version info through data binding. The bound data is refreshed from
 * the view model at each showAt, not once at creation.
 */
package com.renvivex.touchservice.touchservice.popup;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.TouchPanelInfoBinding;
import com.renvivex.touchservice.touchservice.TouchServiceViewModel;

public class TouchPanelInfoPopup extends BasePopup {
    private TouchPanelInfoBinding binding;

    public TouchPanelInfoPopup(Context context, TouchServiceViewModel model) {
        super(context, model);
    }

    @Override
    protected View createView() {
        // binding has no initializer, so the value set here during the base constructor survives
        // this class's own field initialization.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_touchpanelinfo, null, false);
        return binding.getRoot();
    }

    @Override
    public void showAt(View v) {
        binding.setTouchPanelInfo(model.getVersionInfo());
        super.showAt(v);
    }
}
