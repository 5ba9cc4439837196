/*
 * Validates login and account form fields read from EditText widgets. Each check either returns
 * the accepted text or, on failure, shows a localized error on the field, moves focus to it and
 * returns null, so callers test the result against null before using it.
 */
package com.garlavo.android.cntv.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.garlavo.android.cntv.R;

import java.net.URLEncoder;

public class CheckUtil {

    public static String checkUserName(EditText editTextUserName) {
        String result = null;
        String userName;
        // Trimming first means only interior spaces are rejected: " bob " is accepted as "bob",
        // while "bo b" gets the invalid-username error.
        userName = editTextUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            editTextUserName.setError(editTextUserName.getContext().getString(R.string.LOGIN_REQUIRE_USERNAME));
            editTextUserName.requestFocus();

        }else if (userName.contains(" ")) { // check empty space
            editTextUserName.setError(editTextUserName.getContext().getString(R.string.LOGIN_INVALID_USERNAME));
            editTextUserName.requestFocus();
        } else {
            result = userName;
        }
        return result;
    }


    public static String checkPassword(EditText editTextPassword) {
        String result = null;
        String passWord = null;
        if (editTextPassword != null) {
            // The password is not trimmed, so a leading or trailing space fails the space check
            // below instead of being dropped.
            passWord = editTextPassword.getText().toString();
            if (TextUtils.isEmpty(passWord)) {
                editTextPassword.setError(editTextPassword.getContext().getString(R.string.LOGIN_REQUIRE_PASSWORD));
                editTextPassword.requestFocus();
                return result;
            }
            // Checks run in the order empty, too short, contains a space; "abc" fails here and
            // gets the same invalid-password message the space check uses.
            if (passWord.length() < 6) {
                editTextPassword.setError(editTextPassword.getContext().getString(R.string.LOGIN_INVALID_PASSWORD));
                editTextPassword.requestFocus();
                return result;
            }
            if (passWord.contains(" ")) {
                editTextPassword.setError(editTextPassword.getContext().getString(R.string.LOGIN_INVALID_PASSWORD));
                editTextPassword.requestFocus();
                return result;
            }
        }
        // The accepted password is returned URL-encoded with the platform default encoding, so
        // "p&ss=1" comes back as "p%26ss%3D1".
        result =  URLEncoder.encode(passWord);
        return result;
    }


    public static String checkPurchaseCode(EditText editTextPurchaseCode) {
        String result = null;
        String purchaseCode;
        purchaseCode = editTextPurchaseCode.getText().toString().trim();
        if (TextUtils.isEmpty(purchaseCode)) {
            editTextPurchaseCode.setError(editTextPurchaseCode.getContext().getString(R.string.ACCOUNT_REQUIRE_PURCHASE_CODE));
            editTextPurchaseCode.requestFocus();

        }else if (purchaseCode.contains(" ")) { // check empty space
            editTextPurchaseCode.setError(editTextPurchaseCode.getContext().getString(R.string.ACCOUNT_INVALID_PURCHASE_CODE));
            editTextPurchaseCode.requestFocus();
        } else {
            result = purchaseCode;
        }
        return result;
    }

    /**
     * resId names the string resource shown as the error when the trimmed text is empty; otherwise
     * the trimmed text is returned.
     */
    public static String checkEmpty(EditText editTextEmpty, int  resId) {
        String empty = editTextEmpty.getText().toString().trim();
        if (TextUtils.isEmpty(empty)) {
            editTextEmpty.setError(editTextEmpty.getContext().getString(resId));
            editTextEmpty.requestFocus();
            empty = null;
        }
        return empty;
    }

}
