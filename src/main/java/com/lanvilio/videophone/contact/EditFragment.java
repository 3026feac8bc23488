/*
 * Edits an existing contact: it fills a name field and three number fields from the contact given
 * to setContact, checks the input when save is pressed, and stores it through ContactManager.edit.
 * A successful save is reported to the editContactListener, which DetailFragment registers, and
 * the fragment then removes itself by its "EditFragment" tag; the back button pops the back stack
 * instead. As in the detail view, initFinish decides whether setContact refills the fields at once
 * or leaves that to onViewCreated.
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
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class EditFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = EditFragment.class.getSimpleName();
    private ImageButton backBtn, saveBtn;
    private ClearEditText name, number1, number2, number3;
    private FragmentManager mFragmentManager;
    private Contact mContact;
    /**
     * The three number fields in order, so index i receives the contact's i-th number in initData.
     */
    private List<ClearEditText> list;
    private boolean initFinish = false;
    private TextView hint;
    private editContactListener mListener;

    public void setOnEditContactListener(editContactListener listener) {
        this.mListener = listener;
    }

    public interface editContactListener {
        void onEditContact(Contact newContact);
    }

    public EditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_contact_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.d(TAG, "onViewCreated");
        mFragmentManager = getFragmentManager();
        list = new ArrayList<ClearEditText>();
        backBtn = (ImageButton) view.findViewById(R.id.ctedit_back);
        backBtn.setOnClickListener(this);
        saveBtn = (ImageButton) view.findViewById(R.id.ctedit_ok);
        saveBtn.setOnClickListener(this);
        hint = (TextView) view.findViewById(R.id.editcontact_hint);
        name = (ClearEditText) view.findViewById(R.id.ctedit_name);
        number1 = (ClearEditText) view.findViewById(R.id.ctedit_number1);
        list.add(number1);
        number2 = (ClearEditText) view.findViewById(R.id.ctedit_number2);
        list.add(number2);
        number3 = (ClearEditText) view.findViewById(R.id.ctedit_number3);
        list.add(number3);
        // mContact must already be set here; DetailFragment.addEditFragment does this by calling
        // setContact before its transaction commits.
        initData();
        initFinish = true;
    }

    //给外部调用的
    public void setContact(Contact contact) {
        this.mContact = contact;
        if (initFinish) {
            DebugLog.d(TAG, "initFinish:" + contact.name);
            initData();
        }
    }

    /**
     * Fills one number field per stored number, in order; fields beyond the contact's count keep
     * their current text, and a contact with more than three numbers would run past the list.
     */
    public void initData() {
        name.setText(mContact.name);
        List<Contact.NumberItem> numbers = mContact.numbers;
        for (int i = 0; i < numbers.size(); i++) {
            list.get(i).setText(numbers.get(i).number);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save path commits this transaction, inside removeEditFragment; the back path
        // uses popBackStack instead.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.ctedit_back:
                mFragmentManager.popBackStack();
                break;
            case R.id.ctedit_ok:
                // An empty name blocks saving with name_illegal, a name with no numbers blocks it
                // with number_illegal, and the hint is hidden once both checks pass;
                // isIllegalContact can run twice here.
                if (isIllegalContact() == R.string.name_illegal) {
                    hint.setText(R.string.name_illegal);
                    hint.setVisibility(View.VISIBLE);
                    break;
                } else if (isIllegalContact() == R.string.number_illegal) {
                    hint.setText(R.string.number_illegal);
                    hint.setVisibility(View.VISIBLE);
                    break;
                } else hint.setVisibility(View.GONE);
                Contact tmpCt = getContact();
                // getContact returns null only when all three number fields are empty, which the
                // checks above already reject.
                if (tmpCt != null) {
                    boolean isDone = ContactManager.getInstance().edit(tmpCt);
                    if (isDone) {
                        if (mListener != null) {
                            mListener.onEditContact(tmpCt);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.edit_fail, Toast.LENGTH_SHORT).show();
                    }
                    // The editor closes whether or not edit succeeded; a failure is shown only by
                    // the toast.
                    removeEditFragment(transaction);
                } else DebugLog.i(TAG, "edit contact is null");
                break;
        }
    }

    /**
     * Returns a string resource id for the first failing rule, or 1 when the input is acceptable.
     * For example, an empty name with number1 "100" gives name_illegal and moves focus and the
     * keyboard to the name field; a non-empty name with all numbers empty gives number_illegal;
     * all four fields empty also gives name_illegal.
     */
    private int isIllegalContact() {
        int num = R.string.name_illegal;
        if (TextUtils.isEmpty(name.getText().toString()) && TextUtils.isEmpty(number1.getText().toString()) && TextUtils.isEmpty(number2.getText().toString()) && TextUtils.isEmpty(number3.getText().toString())) {
            DebugLog.i(TAG, "name illegal...");
        } else if (TextUtils.isEmpty(name.getText().toString()) && (!TextUtils.isEmpty(number1.getText().toString()) || !TextUtils.isEmpty(number2.getText().toString()) || !TextUtils.isEmpty(number3.getText().toString()))) {
            DebugLog.i(TAG, "name illegal...");
            name.requestFocus();
            name.requestFocusFromTouch();
            Utils.showInputMethod(getActivity(), name);
        } else if (!TextUtils.isEmpty(name.getText().toString()) && TextUtils.isEmpty(number1.getText().toString()) && TextUtils.isEmpty(number2.getText().toString()) && TextUtils.isEmpty(number3.getText().toString())) {
            DebugLog.i(TAG, "number illegal...");
            num = R.string.number_illegal;
        } else num = 1;
        return num;
    }


    /**
     * Removes and commits in one step when the tag resolves to an EditFragment; otherwise the
     * transaction is left uncommitted.
     */
    public void removeEditFragment(FragmentTransaction transaction) {
        Fragment f = mFragmentManager.findFragmentByTag("EditFragment");
        if (f instanceof EditFragment)
            transaction.remove(f).commit();
    }

    /**
     * Builds a new Contact that keeps the original id, so ContactManager.edit targets the same
     * record, with the current name and the non-empty numbers; returns null when all three number
     * fields are empty.
     */
    public Contact getContact() {
        Contact contact = new Contact();
        contact.setId(mContact.getId());
        contact.name = name.getText().toString();
        List<Contact.NumberItem> numbers = new ArrayList<>();
        getNumbers(numbers, number1);
        getNumbers(numbers, number2);
        getNumbers(numbers, number3);
        if (!numbers.isEmpty())
            contact.numbers = numbers;
        else contact = null;
        return contact;
    }

    /**
     * Appends one NumberItem for a non-empty field and returns the same list. Fields are read in
     * order and empty ones skipped, so with only number3 filled the result holds one item, at
     * index 0. When Utils.isIP accepts the text, each U+3002 character is replaced with an ASCII
     * period.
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
