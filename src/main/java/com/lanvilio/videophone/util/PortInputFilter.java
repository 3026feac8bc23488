/*
 * Restricts an EditText to numeric input. Each edit is applied to a copy of the current text, and
 * it is rejected by returning an empty result unless the new text matches a pattern and does not
 * exceed the maximum. The pattern is built from the sign style and precision. Returning source
 * accepts the edit unchanged.
 */
package com.lanvilio.videophone.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class PortInputFilter implements InputFilter {

    private final Pattern pattern;
    private final double maxNum;

    public PortInputFilter(int signStyle, double max, int precision) {
        // A negative signStyle allows a leading minus, and a positive precision caps the digits
        // after the point. Precision 2 gives ^[0-9]*\.?[0-9]{0,2}$, so 12.345 is rejected;
        // otherwise any number of decimals is allowed.
        pattern = Pattern.compile("^" + (signStyle < 0 ? "-?" : "")
                + "[0-9]*\\.?[0-9]" + (precision > 0 ? "{0," + precision + "}$" : "*"));
        maxNum = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {


        // A point typed on its own is refused at the start, after a non-digit, or when the text
        // begins with 0; with 0 in the field, for example, a typed point is rejected.
        if (source.equals(".")) {
            if (dstart == 0) {
                return "";
            }
            if ((dest.charAt(dstart - 1) < '0') || (dest.charAt(dstart - 1) > '9')) {
                return "";
            }

            if (dest.charAt(0) == '0') {
                return "";
            }
        }

        // Stops a 0 from being inserted at the very front of text that already has a point.
        if (source.equals("0")) {

            if (dest.toString().contains(".") && dstart == 0) {
                return "";
            }
        }
        // Builds the text as it would be after the edit, replacing the selected range with the new
        // input, so the checks below see the full result.
        StringBuilder sb = new StringBuilder(dest);
        sb.delete(dstart, dend);
        sb.insert(dstart, source);

        if (!pattern.matcher(sb.toString()).matches()) {
            return "";
        }

        // An empty result, such as after deleting everything, skips the range check. A lone minus
        // passes the pattern but fails to parse, and it is kept because the exception is only
        // logged.
        if (!TextUtils.isEmpty(sb)) {
            try {
                double num = Double.parseDouble(sb.toString());
                // With max 65535, typing a digit that would make 65536 is rejected.
                if (num > maxNum) {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return source;
    }
}
