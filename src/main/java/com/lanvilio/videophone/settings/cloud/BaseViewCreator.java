package com.lanvilio.videophone.settings.cloud;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the switchable panels: keeps the view the subclass creates and finds child views in
 * it. Subclasses inflate their layout in createView and look up their views in initView, which
 * CommonFactory calls right after createConvertView.
 */
public abstract class BaseViewCreator implements IViewCreator {
    /**
     * The panel's root view; null until createConvertView has run.
     */
    private View mConvertView;

    /**
     * Inflates the panel's layout into {@code parent} (without attaching it) and returns it.
     */
    public abstract View createView(ViewGroup parent);

    @Override
    public View createConvertView(ViewGroup parent) {
        mConvertView = createView(parent);
        return mConvertView;
    }

    /**
     * The view with {@code id} inside the panel, typed as the caller needs it; null before the
     * panel exists or when the layout has no such view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        if (mConvertView == null) {
            return null;
        }
        return (T) mConvertView.findViewById(id);
    }

    @Override
    public void initView() {
    }

    @Override
    public void bindListener() {
    }

    @Override
    public void hide() {
        if (mConvertView != null) {
            mConvertView.setVisibility(View.GONE);
        }
    }
}
