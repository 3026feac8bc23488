/*
 * Creates a new contact from a name and up to three numbers, optionally prefilled with a call log
 * entry's number through setCalllog. On save it checks the fields, refuses when ContactManager
 * already holds 100 or more contacts, adds the contact, notifies the addContactListener and asks
 * HomeFragment to remove this fragment. It then passes the contact to a CalllogDetailFragment
 * found by tag, if one exists. Each click's transaction is committed at the end of onClick, except
 * on the early returns for invalid input or a full list.
 */
package com.lanvilio.videophone.contact;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.calllog.CalllogDetailFragment;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.HomeFragment;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class NewContactFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = NewContactFragment.class.getSimpleName();
    private ImageButton closeBtn, saveBtn;
    private ClearEditText name, num1, num2, num3;
    /**
     * Source of the prefilled number; null means the form starts empty.
     */
    private Calllog mCalllog;
    private FragmentManager mFragmentManager;
    /**
     * True once onViewCreated has bound the fields; before that, setCalllog only stores the entry
     * for onViewCreated to apply.
     */
    private boolean initFinish = false;
    private TextView hint;
    private addContactListener mListener;

    public void setOnAddContactListener(addContactListener l) {
        this.mListener = l;
    }

    public interface addContactListener {
        void onAddContact();
    }

    public NewContactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.new_contact_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragmentManager = getFragmentManager();
        closeBtn = (ImageButton) view.findViewById(R.id.contacts_close);
        closeBtn.setOnClickListener(this);
        saveBtn = (ImageButton) view.findViewById(R.id.contacts_ok);
        saveBtn.setOnClickListener(this);
        hint = (TextView) view.findViewById(R.id.newcontact_hint);
        name = (ClearEditText) view.findViewById(R.id.newcontact_name);
        num1 = (ClearEditText) view.findViewById(R.id.newcontact_number1);
        num2 = (ClearEditText) view.findViewById(R.id.newcontact_number2);
        num3 = (ClearEditText) view.findViewById(R.id.newcontact_number3);
        initData();
        initFinish = true;
    }

    //给外部调用的
    public void setCalllog(Calllog calllog) {
        this.mCalllog = calllog;
        if (initFinish)
            initData();
    }

    /**
     * Only the first number field is prefilled, and only when a call log entry was given.
     */
    public void initData() {
        if (mCalllog != null)
            num1.setText(mCalllog.number);
    }

    @Override
    public void onClick(View v) {
        // HomeFragment.removeNCFragment adds the removal to this transaction, and the commit after
        // the switch applies it.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.contacts_close:
                HomeFragment.removeNCFragment(transaction);
                break;
            case R.id.contacts_ok:
                // Each early return leaves the transaction uncommitted, so the form stays open
                // with the hint shown.
                if (isIllegalContact() == R.string.name_illegal) {
                    hint.setText(R.string.name_illegal);
                    hint.setVisibility(View.VISIBLE);
                    return;
                } else if (isIllegalContact() == R.string.number_illegal) {
                    hint.setText(R.string.number_illegal);
                    hint.setVisibility(View.VISIBLE);
                    return;
                } else hint.setVisibility(View.GONE);
                //联系人数量达到上限时
                if (ContactManager.getInstance().getAll().size() >= 100) {
                    // Reached when 100 or more contacts are stored: with exactly 100 stored, the
                    // add is refused before any contact is built.
                    Toast.makeText(getActivity(), R.string.contacts_full, Toast.LENGTH_SHORT).show();
                    return;
                }
                Contact mContact = getContact();
                if (mContact != null) {
                    // add reports success by returning non-null; on success the listener is told,
                    // the fragment's removal is scheduled and a toast confirms, while on failure
                    // the form stays open with a failure toast.
                    boolean isDone = ContactManager.getInstance().add(mContact) != null;
                    if (isDone) {
                        if (mListener != null) {
                            mListener.onAddContact();
                        }
                        HomeFragment.removeNCFragment(transaction);
                        Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.add_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs whether or not the add succeeded, handing the built contact to any
                // CalllogDetailFragment registered under that tag.
                Fragment f = mFragmentManager.findFragmentByTag("CalllogDetailFragment");
                if (f != null) {
                    CalllogDetailFragment cldf = (CalllogDetailFragment) f;
                    cldf.updateDetail(mContact);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Returns a string resource id for the first failing rule, or 1 when the input is acceptable.
     * An empty name gives name_illegal, and if any number is filled it also moves focus and the
     * keyboard to the name field; a non-empty name with all numbers empty gives number_illegal.
     */
    private int isIllegalContact() {
        int num = R.string.name_illegal;
        if (TextUtils.isEmpty(name.getText().toString()) && TextUtils.isEmpty(num1.getText().toString()) && TextUtils.isEmpty(num2.getText().toString()) && TextUtils.isEmpty(num3.getText().toString())) {
            DebugLog.i(TAG, "name illegal...");
        } else if (TextUtils.isEmpty(name.getText().toString()) && (!TextUtils.isEmpty(num1.getText().toString()) || !TextUtils.isEmpty(num2.getText().toString()) || !TextUtils.isEmpty(num3.getText().toString()))) {
            DebugLog.i(TAG, "name illegal...");
            name.requestFocus();
            name.requestFocusFromTouch();
            Utils.showInputMethod(getActivity(), name);
        } else if (!TextUtils.isEmpty(name.getText().toString()) && TextUtils.isEmpty(num1.getText().toString()) && TextUtils.isEmpty(num2.getText().toString()) && TextUtils.isEmpty(num3.getText().toString())) {
            DebugLog.i(TAG, "number illegal...");
            num = R.string.number_illegal;
        } else num = 1;
        return num;

    }

    /**
     * Builds an unsaved Contact from the fields, with the numbers in field order and empty fields
     * skipped; returns null when all three number fields are empty.
     */
    public Contact getContact() {
        Contact mContact = new Contact();
        mContact.name = name.getText().toString();
        List<Contact.NumberItem> numbers = new ArrayList<>();
        getNumbers(numbers, num1);
        getNumbers(numbers, num2);
        getNumbers(numbers, num3);
        if (!numbers.isEmpty())
            mContact.numbers = numbers;
        else mContact = null;
        return mContact;
    }

    /**
     * Appends one NumberItem for a non-empty field and returns the same list; for example, with
     * only num2 filled the result holds one item, at index 0. When Utils.isIP accepts the text,
     * each U+3002 character is replaced with an ASCII period.
     */
    public List<Contact.NumberItem> getNumbers(List<Contact.NumberItem> numbers, ClearEditText num) {
        if (!TextUtils.isEmpty(num.getText().toString())) {
            String number = num.getText().toString();
            if (Utils.isIP(number)) number = number.replaceAll("\u3002", ".");
            Contact.NumberItem item = new Contact.NumberItem(number, 0);
            numbers.add(item);
        }
        return numbers;
    }
}
