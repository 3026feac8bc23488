/*
 * Shared base for the login screens: a typed host activity, a skip that sets the skipped-login
 * flag and opens MainActivity while finishing this activity, and a back action.
 */
package com.lanvilio.videophone.login;

import android.content.Intent;

import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.main.MainActivity;

public abstract class BaseLoginFragment extends BaseFragment<LoginActivity> {

    protected LoginActivity getLoginActivity() {
       return  (LoginActivity)getActivity();
    }

    protected void skip(){
        Constant.isSkipLogin.set(true);
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    protected void back() {
        // The last back-stack entry closes the whole activity; any deeper entry is popped instead.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
