/*
 * Provides the form for adding a new local contact, or for editing or deleting an existing one. It
 * is started for a result by one of the two launchers with a Contact extra. initData fills a name
 * field and up to three number fields from that contact, and each text change turns the title-bar
 * Save button on or off. Save validates the fields, then update() or add() builds a fresh Contact
 * from them via getContact and hands it to ContactManager; delete goes through a confirmation
 * sheet. Each success path ends in finishSelfAndParent, which fires a local contact update event
 * and returns the contact and a finish flag to the caller. mContact is the contact as it was at
 * launch and is carried across recreation in the saved state bundle.
 */
package com.lanvilio.videophone.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.base.BaseFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.base.core.imp.EventManager;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class ContactEditActivity extends TitleBarActivity implements View.OnClickListener, TextWatcher {

    /**
     * Boolean result extra set by finishSelfAndParent: true after a delete, false after a save.
     */
    public static final String KEY_FINISH = "finish";
    /**
     * Key used three ways: for the launch intent, for the saved state bundle, and for the result
     * intent. In the result it holds the saved or added contact, or null after a delete.
     */
    public static final String KEY_DATA = "data";
    /**
     * Request code shared by both launchers, which the caller matches in its result callback.
     */
    public static final int REQ_CODE = 1000;

    private static final String TAG = "ContactEditActivity";
    /**
     * Contact passed at launch; null, or an id of 0, means add mode. The form's edits are not
     * written back into it, since getContact builds a separate object.
     */
    private Contact mContact;

    private EditText mEditName, mEditNumber1, mEditNumber2, mEditNumber3;
    /**
     * mBtnSave is the title bar's right slot, found by R.id.title_rl_right, not a view from this
     * layout.
     */
    private View mBtnDelete, mBtnSave;

    /**
     * Starts the form from an activity; a null contact opens it in add mode. The extra is put even
     * when it is null, so getExtras() in onCreateCustom gets a bundle.
     */
    public static void launcher(BaseActivity context, Contact contact) {
        Intent intent = new Intent(context, ContactEditActivity.class);
        intent.putExtra(KEY_DATA, contact);
        context.startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Same as the activity variant, but started through the fragment so the result is delivered to
     * that fragment.
     */
    public static void launcher(BaseFragment fragment, Contact contact) {
        Intent intent = new Intent(fragment.getContext(), ContactEditActivity.class);
        intent.putExtra(KEY_DATA, contact);
        fragment.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        // Slot 1 (left) becomes a text-only Cancel, and slot 2 (right) becomes Save, routed to
        // onClick.
        setTitleBarText(1, R.string.cancel);
        setTitleBarDrawable(1, 0, 0);
        setTitleBarText(2, R.string.save);
        setTitleBarVisibility(2, View.VISIBLE);
        setTitleBarOnClickListener(2, this);
        mBtnSave = findViewById(R.id.title_rl_right);

        // Read before initView, because initData decides between add and edit mode from it.
        mContact = getIntent().getExtras().getParcelable(KEY_DATA);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showEditContact");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Text listeners are attached before initData fills the fields. The setText calls there
     * therefore run afterTextChanged, which enables Save when the loaded contact has any text.
     */
    private void initView() {
        mEditName = (EditText) findViewById(R.id.et_name);
        mEditName.addTextChangedListener(this);
        mEditNumber1 = (EditText) findViewById(R.id.et_number1);
        mEditNumber1.addTextChangedListener(this);
        mEditNumber2 = (EditText) findViewById(R.id.et_number2);
        mEditNumber2.addTextChangedListener(this);
        mEditNumber3 = (EditText) findViewById(R.id.et_number3);
        mEditNumber3.addTextChangedListener(this);
        mBtnDelete = findViewById(R.id.btn_delete_contact);

        initData();

    }

    private void initData() {
        // Add mode applies when there is no contact or it has no stored id yet. The delete button
        // is hidden and detached, and Save starts disabled until afterTextChanged sees input. In
        // edit mode, Save's state comes from afterTextChanged as the fields are filled.
        if (mContact == null || mContact.getId() == 0) {
            setTitle(R.string.add_contact);
            mBtnDelete.setVisibility(View.GONE);
            mBtnDelete.setOnClickListener(null);
            mBtnSave.setEnabled(false);
        } else {
            setTitle(R.string.edit_contact);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener(this);
        }
        if (mContact == null) {
            return;
        }
        mEditName.setText(mContact.getName());
        // Places the cursor after the loaded text; skipped when the name is null or empty.
        if (!TextUtils.isEmpty(mContact.getName())) {
            mEditName.setSelection(mContact.getName().length());
        }
        List<Contact.NumberItem> numberItems = mContact.getNumbers();
        if (numberItems == null) {
            return;
        }
        // Number i goes into field i+1 and only the first three items are shown. For example, four
        // stored numbers fill the three fields and the fourth does not appear in the form.
        for (int i = 0; i < numberItems.size(); i++) {
            String number = numberItems.get(i).number;
            if (i == 0) {
                mEditNumber1.setText(number);
                if (!TextUtils.isEmpty(number)) {
                    mEditNumber1.setSelection(number.length());
                }
            } else if (i == 1) {
                mEditNumber2.setText(number);
                if (!TextUtils.isEmpty(number)) {
                    mEditNumber2.setSelection(number.length());
                }
            } else if (i == 2) {
                mEditNumber3.setText(number);
                if (!TextUtils.isEmpty(number)) {
                    mEditNumber3.setSelection(number.length());
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_DATA, mContact);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the contact stored by onSaveInstanceState.
        mContact = savedInstanceState.getParcelable(KEY_DATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Validation uses trimmed text, so a name made only of spaces is rejected here even
            // though afterTextChanged enabled the button.
            case R.id.title_rl_right:
                String name = mEditName.getText().toString().trim();
                String number1 = mEditNumber1.getText().toString().trim();
                String number2 = mEditNumber2.getText().toString().trim();
                String number3 = mEditNumber3.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.toast(this, R.string.name_illegal);
                    mEditName.requestFocus();
                    return;
                }
                // At least one of the three numbers is required. Passing this check means
                // getContact finds a number and returns a non-null contact on the save paths.
                if (TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2) && TextUtils.isEmpty(number3)) {
                    ToastUtil.toast(this, R.string.number_illegal);
                    mEditNumber1.requestFocus();
                    return;
                }
                // Same add/edit test as initData: a stored non-zero id means update.
                if (mContact != null && mContact.getId() != 0) {
                    update();
                } else {
                    add();
                }
                break;
            case R.id.btn_delete_contact:
                // Delete is reachable only in edit mode, because initData detaches this listener
                // otherwise. The sheet has a single confirm button, so any onOtherButtonClick is a
                // confirmation; cancel or a touch outside only dismisses it.
                ActionSheet.createBuilder(this)
                        .setOtherButtonTitles(getString(R.string.confirm))
                        .setCancelButtonTitle(R.string.cancel)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (mContact != null && mContact.getId() != 0) {
                                    // Cached entries for each stored number are released before
                                    // the record is deleted; a null number list is treated as
                                    // empty.
                                    List<Contact.NumberItem> list = mContact.getNumbers() != null ? mContact.getNumbers() : new ArrayList<Contact.NumberItem>();
                                    for (Contact.NumberItem item : list) {
                                        if (!TextUtils.isEmpty(item.number)) {
                                            ContactManager.getInstance().releaseCache(item.number);
                                        }
                                    }
                                    ContactManager.getInstance().delete(mContact);
                                    // true marks a delete, and the returned contact is null.
                                    finishSelfAndParent(true, null);
                                }
                            }
                        }).create().show(getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * Shared exit for save and delete. It notifies local contact listeners through the
     * EventManager taken from the app runtime, then returns RESULT_OK with KEY_DATA = result and
     * KEY_FINISH = originFinish.
     */
    private void finishSelfAndParent(boolean originFinish, Contact result) {
        EventManager mEventManager = ((EventManager) getAppRuntime().getManager(1));
        mEventManager.fireEventLocalContactUpdate(result);
        Intent intent = new Intent();
        intent.putExtra(ContactEditActivity.KEY_DATA, result);
        intent.putExtra(ContactEditActivity.KEY_FINISH, originFinish);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Releases cached entries for both the stored numbers and the newly typed ones; for example,
     * changing 1001 to 1002 releases both. ContactManager.edit then writes the rebuilt contact,
     * which keeps mContact's id. On failure the form stays open and shows a toast.
     */
    private void update() {

        List<Contact.NumberItem> list = mContact.getNumbers() != null ? mContact.getNumbers() : new ArrayList<Contact.NumberItem>();
        for (Contact.NumberItem item : list) {
            if (!TextUtils.isEmpty(item.number)) {
                ContactManager.getInstance().releaseCache(item.number);
            }
        }
        Contact contact = getContact(mContact);
        boolean isSuccess = false;
        if (contact != null) {
            for (Contact.NumberItem item : contact.getNumbers()) {
                if (!TextUtils.isEmpty(item.number)) {
                    ContactManager.getInstance().releaseCache(item.number);
                }
            }
            isSuccess = ContactManager.getInstance().edit(contact);
        }
        if (isSuccess) {
            finishSelfAndParent(false, contact);
        } else {
            ToastUtil.toast(this, R.string.edit_fail);
        }
    }

    private void add() {
        // Adding is refused once 100 local contacts exist: with 99 the add goes ahead, with 100 it
        // stops here.
        if (ContactManager.getInstance().getAllLocaleContact().size() >= 100) {
            ToastUtil.toast(this, R.string.contacts_full);
            return;
        }
        Contact contact = getContact(null);
        if (contact != null) {
            for (Contact.NumberItem item : contact.getNumbers()) {
                if (!TextUtils.isEmpty(item.number)) {
                    ContactManager.getInstance().releaseCache(item.number);
                }
            }
            Contact addContact = ContactManager.getInstance().add(contact);
            // A returned contact with id 0 counts as a failed insert, the same as null.
            if (addContact != null && addContact.getId() != 0) {
                finishSelfAndParent(false, addContact);
            } else {
                ToastUtil.toast(this, R.string.add_fail);
            }
        }
    }

    /**
     * Builds a new Contact from the fields, taking only the id from temp (null when adding). Empty
     * number fields are skipped and the rest keep their order; for example, fields "", "1001", "
     * 2002 " give the items "1001" and "2002". Returns null when no field has a number. The name
     * is stored as typed, without the trim used in validation.
     */
    private Contact getContact(Contact temp) {
        Contact contact = new Contact();
        if (temp != null) {
            contact.setId(temp.getId());
        }
        contact.setName(mEditName.getText().toString());
        List<Contact.NumberItem> numberItems = new ArrayList<>();
        getNumbers(numberItems, mEditNumber1);
        getNumbers(numberItems, mEditNumber2);
        getNumbers(numberItems, mEditNumber3);

        if (!numberItems.isEmpty()) {
            contact.setNumbers(numberItems);
            return contact;
        } else {
            return null;
        }
    }

    /**
     * Appends one item when the trimmed text is non-empty and returns the same list it was given.
     * When Utils.isIP accepts the text, each ideographic full stop "。" is replaced by ".".
     */
    private List<Contact.NumberItem> getNumbers(List<Contact.NumberItem> numbers, EditText et) {
        if (!TextUtils.isEmpty(et.getText().toString().trim())) {
            String number = et.getText().toString().trim();
            if (Utils.isIP(number)) {
                number = number.replaceAll("。", ".");
            }
            numbers.add(new Contact.NumberItem(number, 0));
        }
        return numbers;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Save is enabled as soon as any of the four fields holds any character, whitespace
        // included; onClick does the real validation.
        if (TextUtils.isEmpty(mEditName.getText().toString())
                && TextUtils.isEmpty(mEditNumber1.getText().toString())
                && TextUtils.isEmpty(mEditNumber2.getText().toString())
                && TextUtils.isEmpty(mEditNumber3.getText().toString())) {
            mBtnSave.setEnabled(false);
        } else {
            mBtnSave.setEnabled(true);
        }
    }
}
