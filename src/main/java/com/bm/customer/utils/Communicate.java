/*
 * Shows short toasts, keeps at most one blocking progress dialog, and styles the last occurrence
 * of a section within a text. The shared dialog reference is the only state. Every progressDialog
 * call first closes whatever it holds, so callers can pair "show" and "hide" freely.
 */
package com.bm.customer.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

/**
 * Small UI helpers: toasts, the one progress dialog, and styled sections of text.
 */
public class Communicate {
    /**
     * Static, so one dialog is shared by every screen that calls progressDialog. It holds the
     * Context it was built with until the next call replaces or clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * action "show" replaces any dialog still open with a new one showing message; "hide" closes it.
     */
    public static void progressDialog(Context context, String message, String action) {
        // Runs for both actions. A "show" never stacks a second dialog, and a "hide" with nothing
        // open does nothing harmful.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Any action other than "show" only hides. Calling with a null action throws here.
        if (action.equals("show")) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            // The dialog cannot be dismissed by the user, so a later call to progressDialog is the
            // only way to close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static SpannableString strikeThrough(String text, String section) {
        return span(text, section, new StrikethroughSpan());
    }

    public static SpannableString makeSectionOfTextBold(String text, String section) {
        return span(text, section, new StyleSpan(Typeface.BOLD));
    }

    private static SpannableString span(String text, String section, Object what) {
        SpannableString spannable = new SpannableString(text);
        // lastIndexOf styles the final match. For example, with text "Rs. 50 Rs. 50" and section
        // "Rs. 50", start is 7 and the span covers 7 to 13.
        int start = text.lastIndexOf(section);
        // If the section does not occur, the text comes back without a style.
        if (start >= 0) {
            spannable.setSpan(what, start, start + section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
