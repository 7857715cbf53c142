package com.dortarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

/**
 * Hex and caret forms of terminal text.
 */
class TextUtil {

    /**
     * Appends each byte as two upper-case hex digits followed by a space.
     */
    static void toHexString(StringBuilder sb, byte[] buf) {
        for (byte b : buf) {
            sb.append(String.format("%02X ", b & 0xff));
        }
    }

    /**
     * The bytes as space-separated hex pairs, e.g. "41 0D".
     */
    static String toHexString(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        toHexString(sb, buf);
        return sb.toString().trim();
    }

    /**
     * Reads the hex digits of s in pairs; other characters are skipped and an odd last digit is
     * dropped.
     */
    static byte[] fromHexString(CharSequence s) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int high = -1;
        for (int i = 0; i < s.length(); i++) {
            int digit = Character.digit(s.charAt(i), 16);
            if (digit < 0) {
                continue;
            }
            if (high < 0) {
                high = digit;
            } else {
                buf.write(high * 16 + digit);
                high = -1;
            }
        }
        return buf.toByteArray();
    }

    /**
     * Shows each control character as ^ and its letter (CR as ^M); a newline stays as it is when
     * keepNewline is true.
     */
    static CharSequence toCaretString(CharSequence s, boolean keepNewline) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 && !(keepNewline && c == '\n')) {
                sb.append('^').append((char) (c + 64));
            } else {
                sb.append(c);
            }
        }
        return sb;
    }

    /**
     * While enabled, keeps the text of its view as upper-case hex byte pairs separated by spaces.
     */
    static class HexWatcher implements TextWatcher {
        private boolean enabled = false;
        private boolean formatting = false;

        HexWatcher(TextView view) {
        }

        void enable(boolean enable) {
            enabled = enable;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!enabled || formatting) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = Character.toUpperCase(s.charAt(i));
                if (Character.digit(c, 16) >= 0) {
                    int digits = sb.length() - sb.length() / 3;
                    if (digits > 0 && digits % 2 == 0) {
                        sb.append(' ');
                    }
                    sb.append(c);
                }
            }
            if (!sb.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), sb);
                formatting = false;
            }
        }
    }
}
