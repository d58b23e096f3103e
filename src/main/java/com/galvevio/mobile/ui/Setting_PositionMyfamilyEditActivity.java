/*
 * Lets the user keep six phone numbers, one per family role, in preferences under keys named after
 * their fields. The fields are filled from preferences in onCreate and all written back when
 * finish is tapped. Each add icon opens the contacts picker and records in edit_temp which phone
 * field should receive the pick. onActivityResult then looks up that contact's phone numbers and
 * writes one into the recorded field.
 */
package com.galvevio.mobile.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.PreferenceUtil;

public class Setting_PositionMyfamilyEditActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView back;
	private TextView finish;
	private EditText edit_father;
	private EditText edit_father_tel;
	private EditText edit_mather;
	private EditText edit_mather_tel;
	private EditText edit_son;
	private EditText edit_son_tel;
	private EditText edit_douther;
	private EditText edit_douther_tel;
	private EditText edit_grandpa;
	private EditText edit_grandpa_tel;
	private EditText edit_grandma;
	private EditText edit_grandma_tel;
	/**
	 * Used to hide the soft keyboard before the screen closes on back or finish.
	 */
	private InputMethodManager imm; // 初始化软键盘隐藏
    private ImageView edit_grandma_add; // 奶奶
    private ImageView edit_father_add; // 父亲
    private ImageView edit_mather_add; // 母亲
    private ImageView edit_son_add; // 儿子
    private ImageView edit_douther_add; // 女儿
    private ImageView edit_grandpa_add; // 爷爷
    /**
     * The phone field waiting for the next picker result; all six pickers share request code 0, so
     * this field alone decides which row is filled.
     */
    private EditText edit_temp;
    /**
     * Holds the number most recently read from the picked contact.
     */
    private String usernumber;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_family_edit);
        back = (TextView) findViewById(R.id.back);
        finish = (TextView) findViewById(R.id.finish);
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        edit_father_add = (ImageView) findViewById(R.id.edit_father_add);
        edit_mather_add = (ImageView) findViewById(R.id.edit_mather_add);
        edit_son_add = (ImageView) findViewById(R.id.edit_son_add);
        edit_douther_add = (ImageView) findViewById(R.id.edit_douther_add);
        edit_grandpa_add = (ImageView) findViewById(R.id.edit_grandpa_add);
        edit_grandma_add = (ImageView) findViewById(R.id.edit_grandma_add);
        
        edit_father_add.setOnClickListener(this);
        edit_mather_add.setOnClickListener(this);
        edit_son_add.setOnClickListener(this);
        edit_douther_add.setOnClickListener(this);
        edit_grandpa_add.setOnClickListener(this);
        edit_grandma_add.setOnClickListener(this);
        
        
        edit_father = (EditText) findViewById(R.id.edit_father);
        edit_father_tel = (EditText) findViewById(R.id.edit_father_tel);
        edit_mather = (EditText) findViewById(R.id.edit_mather);
        edit_mather_tel = (EditText) findViewById(R.id.edit_mather_tel);
        edit_son = (EditText) findViewById(R.id.edit_son);
        edit_son_tel = (EditText) findViewById(R.id.edit_son_tel);
        edit_douther = (EditText) findViewById(R.id.edit_douther);
        edit_douther_tel = (EditText) findViewById(R.id.edit_douther_tel);
        edit_grandpa = (EditText) findViewById(R.id.edit_grandpa);
        edit_grandpa_tel = (EditText) findViewById(R.id.edit_grandpa_tel);
        edit_grandma = (EditText) findViewById(R.id.edit_grandma);
        edit_grandma_tel = (EditText) findViewById(R.id.edit_grandma_tel);
        
        
        // Keys match the ones saved in onClick; with nothing saved yet the lookup returns the null
        // default.
        String s1 = PreferenceUtil.getInstance(
                this).getPreference("edit_father_tel", null);
        edit_father_tel.setText(s1);

        String s2 = PreferenceUtil.getInstance(
                this).getPreference("edit_mather_tel", null);
        edit_mather_tel.setText(s2);

        String s3 = PreferenceUtil.getInstance(
                this).getPreference("edit_son_tel", null);
        edit_son_tel.setText(s3);
        
        String s4 = PreferenceUtil.getInstance(
                this).getPreference("edit_douther_tel", null);
        edit_douther_tel.setText(s4);
        
        String s5 = PreferenceUtil.getInstance(
                this).getPreference("edit_grandpa_tel", null);
        edit_grandpa_tel.setText(s5);
        
        String s6 = PreferenceUtil.getInstance(
                this).getPreference("edit_grandma_tel", null);
        edit_grandma_tel.setText(s6);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Hides the keyboard with the tapped view's window token before finishing.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.finish:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// All six fields are saved, empty ones included, overwriting earlier values without
			// any validation.
			PreferenceUtil.getInstance(this).setPreference(
					"edit_father_tel", edit_father_tel.getText().toString());
			PreferenceUtil.getInstance(this).setPreference(
					"edit_mather_tel", edit_mather_tel.getText().toString());
			PreferenceUtil.getInstance(this).setPreference(
					"edit_son_tel", edit_son_tel.getText().toString());
			PreferenceUtil.getInstance(this).setPreference(
					"edit_douther_tel", edit_douther_tel.getText().toString());
			PreferenceUtil.getInstance(this).setPreference(
					"edit_grandpa_tel", edit_grandpa_tel.getText().toString());
			PreferenceUtil.getInstance(this).setPreference(
					"edit_grandma_tel", edit_grandma_tel.getText().toString());
			finish();
			break;
		case R.id.edit_father_add: // 父亲
			// Assigning edit_temp after the launch still works, because the picked contact is
			// delivered later through onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_father_tel;
			break;
		case R.id.edit_mather_add: // 母亲
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_mather_tel;
			break;
		case R.id.edit_son_add: // 儿子
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_son_tel;
			break;
		case R.id.edit_douther_add: // 女儿
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_douther_tel;
			break;
		case R.id.edit_grandpa_add: // 爷爷
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_grandpa_tel;
			break;
		case R.id.edit_grandma_add: // 奶奶
			startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
			edit_temp = edit_grandma_tel;
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; only the pickers start activities for a result here, so any
        // OK result is a contact pick.
        if (resultCode == RESULT_OK) {
            ContentResolver resolver = this.getContentResolver();
            // The content URI of the contact the user chose.
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = this.managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            // Selects the phone rows of that contact, passing the id as a bound argument to the "=
            // ?" placeholder.
            Cursor phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] { String.valueOf(contactId) }, null);
            // Each number overwrites the field, so a contact with two numbers ends up showing the
            // last row; a contact with none leaves the field unchanged.
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                edit_temp.setText(usernumber);
            }
            // Only this cursor is closed here, since the managed one follows the activity's
            // lifecycle.
            phone.close();
        }
    }
	
	
}
