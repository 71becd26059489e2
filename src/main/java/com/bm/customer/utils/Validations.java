/*
 * Checks text fields before a form is submitted. Each validate method trims the field text, and on
 * failure sets an error on the field or its TextInputLayout, moves focus to the field and asks for
 * the soft keyboard to stay visible; on success it clears the error. Each returns whether the
 * input passed, so callers can check several fields and stop on the first false.
 */
package com.bm.customer.utils;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Validations {
    /**
     * Text of only spaces counts as empty, because the check runs after trimming.
     */
    public static boolean validateEmpty(Activity activity, EditText textInput, String error) {
        if (textInput.getText().toString().trim().isEmpty()) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    /**
     * Empty text is rejected before the pattern check, and the email must match the platform's
     * email address pattern in full.
     */
    public static boolean validateEmail(Activity activity, EditText textInput, String error) {
        String email = textInput.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    /**
     * Requires exactly 10 characters after trimming that also match the platform's phone pattern,
     * so "98765 4321" passes the length check but has to match the pattern too.
     */
    public static boolean validatePhone(Activity activity, EditText textInput, String error) {
        String phone = textInput.getText().toString().trim();
        if (phone.isEmpty() || !isValidMobile(phone)) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    public static boolean validatePincode(Activity activity, EditText textInput, String error) {
        String zip = textInput.getText().toString().trim();
        if (zip.isEmpty() || !isValidZipCode(zip)) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    /**
     * Compares both trimmed texts exactly, case included, and puts any error on the second field.
     */
    public static boolean validateEqual(Activity activity, EditText textInput1,EditText textInput2, String error) {
        if (!textInput1.getText().toString().trim().equals(textInput2.getText().toString().trim())) {
            textInput2.setError(error);
            requestFocus(activity, textInput2);
            return false;
        } else {
            textInput2.setError(null);
            return true;
        }
    }

    /**
     * The error goes on the layout, and success turns the layout's error display off rather than
     * setting a null message.
     */
    public static boolean validateVerificationCode(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String code = textInput.getText().toString().trim();
        if (code.isEmpty() || !isValidVCode(code)) {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Only checks that the trimmed text is not empty; length and content are not tested.
     */
    public static boolean validatePassword(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String password = textInput.getText().toString().trim();
        if (password.isEmpty()) {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static boolean isValidMobile(String phone) {
        return phone.length() == 10 && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * String.matches needs the whole text to match, so this accepts exactly six digits: "560001"
     * passes, while "56001" and "5600012" fail.
     */
    public static boolean isValidZipCode(String zip) {
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    public static boolean isValidVCode(String code) {
        String regex = "^\\d{6}";
        return code.matches(regex);
    }

    /**
     * Changes the keyboard mode only if the field actually took focus.
     */
    private static void requestFocus(Activity activity, View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
