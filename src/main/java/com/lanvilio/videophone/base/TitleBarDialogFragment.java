/*
 * Shows a title-bar fragment as an overlay: its view is added straight into the activity's
 * android.R.id.content container and so draws over the activity's own layout. show adds the
 * fragment with no container id and records it on the back stack. dismiss notifies the listener,
 * then pops the back stack and removes the fragment, and onDestroyView detaches the view from the
 * content container.
 */
package com.lanvilio.videophone.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.base.util.YLog;

public abstract class TitleBarDialogFragment<D> extends TitleBarFragment<D> {

    private static final String TAG = "TitleBarDialogFragment";
    private View mView; //dialogFragment对应的view
    private ViewGroup mRootView; //decorView 中的 content 容器
    private OnFragmentDismissListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        //防止点击下层view
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The left area calls this fragment's onBackPressed instead of the default handling.
        setTitleBarOnClickListener(LOC_LEFT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // This is the only place the view is attached, since show adds the fragment without a
        // container.
        mRootView.addView(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the overlay; without this the view would stay on screen after the fragment is
        // gone.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        super.onDestroyView();
    }

    public void show(FragmentManager fragmentManager) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Added by tag only, with no container id, and recorded on the back stack.
        ft.add(this, TAG);
        ft.addToBackStack(null);
        // Allows committing after state has been saved, at the cost of losing the transaction if
        // the activity is restored.
        ft.commitAllowingStateLoss();
    }

    protected void dismiss() {
        // Passes 0 for both listener arguments.
        dismiss(0, 0);
    }

    protected void dismiss(int arg1, int arg2) {
        // The listener fires before the fragment manager is checked, so it runs even when the
        // fragment is no longer attached.
        if (mListener != null) {
            mListener.onDismiss(arg1, arg2);
        }

        if (getFragmentManager() == null) {
            YLog.e(TAG, "dismiss getFragmentManager is null!");
            return;
        }
        try {
            // Pops the back-stack entry that show created, then removes the fragment explicitly;
            // any exception is printed and ignored.
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnFragmentDismissListener(OnFragmentDismissListener listener) {
        mListener = listener;
    }

    public interface OnFragmentDismissListener {
        void onDismiss(int arg1, int arg2);
    }


}
