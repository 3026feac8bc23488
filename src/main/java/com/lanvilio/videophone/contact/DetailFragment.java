/*
 * Shows one contact's name and up to three numbers, with buttons to start a voice or video call to
 * each number, open an editor, close the panel, or delete the contact after a confirmation dialog.
 * The contact arrives through setContact, and initData fills the view once onViewCreated has bound
 * the widgets; initFinish tells setContact whether the view exists yet. Every click opens a
 * fragment transaction and commits it at the end of onClick, so a removal or the editor's addition
 * is applied in one step. Edits saved in EditFragment come back through onEditContact, refresh
 * this view and are passed on to the host's listener.
 */
package com.lanvilio.videophone.contact;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends Fragment implements View.OnClickListener, EditFragment.editContactListener {

    public static final String TAG = DetailFragment.class.getSimpleName();
    private TextView name, number1, number2, number3;
    private ImageButton num1_videocall, num1_voicecall, num2_videocall, num2_voicecall, num3_videocall, num3_voicecall;
    /**
     * numLayout and subView are parallel lists indexed by number position 0 to 2, so entry i of
     * contact.numbers is shown in row i and its text view.
     */
    private List<View> numLayout;
    private View num1_layout, num2_layout, num3_layout;
    private List<TextView> subView;
    private ImageButton editBtn, closeBtn, deleteBtn;
    private Contact contact;
    private List<Contact.NumberItem> numbers;
    /**
     * Set true only after onViewCreated has bound the widgets; before that, setContact only stores
     * the contact for onViewCreated to show.
     */
    private boolean initFinish = false;
    private EditFragment mEditFragment;
    /**
     * Holds the confirmation dialog built by deleteDialog, so the close, cancel and confirm cases
     * in onClick can dismiss it.
     */
    private AlertDialog dialog;
    private FragmentManager mFragmentManager;
    /**
     * Passed to onClose so the host can tell a plain close from a deletion.
     */
    public static final String CLOSE = "close";
    public static final String DELETE = "delete";

    public void setOnTransEditContactListener(transferEditContactListener listener) {
        this.listener = listener;
    }

    private transferEditContactListener listener;

    public interface transferEditContactListener {
        void transEditContact(Contact contact);
    }

    public void setOnCloseDetailFragmentListener(onCloseDetailFragmentListener l) {
        this.lsnr = l;
    }

    public interface onCloseDetailFragmentListener {
        void onClose(String msg);
    }

    private onCloseDetailFragmentListener lsnr;

    public DetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.contact_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numLayout = new ArrayList<View>();
        subView = new ArrayList<TextView>();
        //初始化控件
        name = (TextView) view.findViewById(R.id.ctdetail_name);
        number1 = (TextView) view.findViewById(R.id.ctdetail_num1);
        number2 = (TextView) view.findViewById(R.id.ctdetail_num2);
        number3 = (TextView) view.findViewById(R.id.ctdetail_num3);
        num1_layout = view.findViewById(R.id.num1_layout);
        num2_layout = view.findViewById(R.id.num2_layout);
        num3_layout = view.findViewById(R.id.num3_layout);
        // The rows and text views are added in order 1, 2, 3, which the index mapping in initData
        // and Call relies on.
        numLayout.add(num1_layout);
        numLayout.add(num2_layout);
        numLayout.add(num3_layout);
        subView.add(number1);
        subView.add(number2);
        subView.add(number3);
        // In onClick each _vic id starts a video call and each _voc id a voice call, whatever the
        // field names say.
        num1_voicecall = (ImageButton) view.findViewById(R.id.ctdetail_num1_vic);
        num1_voicecall.setOnClickListener(this);
        num1_videocall = (ImageButton) view.findViewById(R.id.ctdetail_num1_voc);
        num1_videocall.setOnClickListener(this);
        num2_voicecall = (ImageButton) view.findViewById(R.id.ctdetail_num2_vic);
        num2_voicecall.setOnClickListener(this);
        num2_videocall = (ImageButton) view.findViewById(R.id.ctdetail_num2_voc);
        num2_videocall.setOnClickListener(this);
        num3_voicecall = (ImageButton) view.findViewById(R.id.ctdetail_num3_vic);
        num3_voicecall.setOnClickListener(this);
        num3_videocall = (ImageButton) view.findViewById(R.id.ctdetail_num3_voc);
        num3_videocall.setOnClickListener(this);
        closeBtn = (ImageButton) view.findViewById(R.id.ctdetail_close);
        closeBtn.setOnClickListener(this);
        editBtn = (ImageButton) view.findViewById(R.id.ctdetail_edit);
        editBtn.setOnClickListener(this);
        deleteBtn = (ImageButton) view.findViewById(R.id.ctdetail_delete);
        deleteBtn.setOnClickListener(this);
        mFragmentManager = getFragmentManager();
        // contact must already be set at this point, because initData reads its name and numbers
        // directly; the host calls setContact before the view is created.
        initData();
        initFinish = true;
    }

    //给外部调用的
    public void setContact(Contact contact) {
        this.contact = contact;
        if (initFinish)
            initData();
    }

    /**
     * Hides all three rows, then shows one row per number and fills its text; for example, a
     * contact with two numbers shows rows 1 and 2 and leaves row 3 gone. The contact may hold at
     * most three numbers, since only three rows exist. It also caches the list so Call dials the
     * numbers currently shown.
     */
    public void initData() {
        reset();
        name.setText(contact.name);
        numbers = contact.numbers;
        for (int i = 0; i < numbers.size(); i++) {
            numLayout.get(i).setVisibility(View.VISIBLE);
            subView.get(i).setText(numbers.get(i).number);
        }
    }

    public void reset() {
        for (int i = 0; i < numLayout.size(); i++) {
            numLayout.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the editor, registers this fragment as its listener and adds it to
     * R.id.third_content under the tag "EditFragment", which EditFragment.removeEditFragment looks
     * up. setContact runs before the caller commits, so the editor's view does not exist yet and
     * it shows the contact from its own onViewCreated.
     */
    public void addEditFragment(FragmentTransaction transaction) {
        mEditFragment = new EditFragment();
        mEditFragment.setOnEditContactListener(this);
        transaction.add(R.id.third_content, mEditFragment, "EditFragment");
        mEditFragment.setContact(contact);
    }

    @Override
    public void onClick(View v) {
        // One transaction per click, committed after the switch; cases that change no fragment
        // commit it empty.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.ctdetail_edit:
                // Put on the back stack so the editor's back button, which pops the stack, undoes
                // the addition and returns to this view.
                transaction.addToBackStack(null);
                addEditFragment(transaction);
                break;
            case R.id.ctdetail_close:
                removeDetailFragment(transaction);
                if (lsnr != null)
                    lsnr.onClose(CLOSE);
                break;
            case R.id.ctdetail_delete:
                deleteDialog();
                break;
            case R.id.ctdetail_num1_voc:
                Call(0, false);
                break;
            case R.id.ctdetail_num1_vic:
                Call(0, true);
                break;
            case R.id.ctdetail_num2_voc:
                Call(1, false);
                break;
            case R.id.ctdetail_num2_vic:
                Call(1, true);
                break;
            case R.id.ctdetail_num3_voc:
                Call(2, false);
                break;
            case R.id.ctdetail_num3_vic:
                Call(2, true);
                break;
            case R.id.dialog_close:
                dialog.dismiss();
                break;
            case R.id.cancel_btn:
                dialog.dismiss();
                break;
            // Confirmed deletion removes the contact from ContactManager, reports DELETE to the
            // host, schedules this fragment's removal by tag and closes the dialog; the removal
            // takes effect at the commit below.
            case R.id.ok_btn:
                if (contact != null) {
                    ContactManager.getInstance().delete(contact); //删除单个联系人
                }
                if (lsnr != null)
                    lsnr.onClose(DELETE);
                removeDetailFragment(transaction);
                dialog.dismiss();
                break;
        }
        transaction.commit();
    }

    /**
     * Builds the confirmation dialog from a custom layout whose close, cancel and OK views all
     * send their clicks to this fragment's onClick, then shows it and keeps it in dialog.
     */
    public void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_dialog_show, null);
        ImageButton dialog_close = (ImageButton) v.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(this);
        TextView msg = (TextView) v.findViewById(R.id.dialog_msg);
        msg.setText(R.string.message);
        TextView cancel_btn = (TextView) v.findViewById(R.id.cancel_btn);
        cancel_btn.setText(R.string.cancel);
        cancel_btn.setOnClickListener(this);
        TextView ok_btn = (TextView) v.findViewById(R.id.ok_btn);
        ok_btn.setText(R.string.confirm);
        ok_btn.setOnClickListener(this);
        builder.setView(v);
        dialog = builder.show();
    }

    /**
     * Removes the fragment registered under the tag "DetailFragment", and only while it is
     * visible; if none is found or it is hidden, the transaction is left unchanged.
     */
    public void removeDetailFragment(FragmentTransaction transaction) {
        Fragment f = mFragmentManager.findFragmentByTag("DetailFragment");
        if (f != null && f.isVisible()) {
            transaction.remove(f);
        }
    }

    /**
     * position is the row index 0 to 2, matching the index in the numbers list shown by initData.
     * The call starts only when NetworkUtils reports a network; otherwise a toast is shown and
     * nothing is dialed.
     */
    private void Call(int position, boolean isVideo) {
        String number = numbers.get(position).number;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            CallUtils.startCall(getActivity(), number, isVideo);
        } else {
            Utils.toast(getActivity(), R.string.network_unavailable);
        }
    }

    @Override
    public void onEditContact(Contact newContact) {
        setContact(newContact);
        if (listener != null) {
            listener.transEditContact(newContact);
        }
    }
}
