/*
 * Recognises dialer-style secret codes and turns a matching one into a broadcast of
 * SECRET_CODE_ACTION, and logs the names of the fields declared on Settings.System.
 * handleSecretCode is the entry point: it checks the code's shape, looks it up in the
 * ls_secret_code_list resource array, and sends the broadcast on the first exact match.
 */
package com.nordelix.love.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.nordelix.love.R;

import java.lang.reflect.Field;

public class SettingsUtil {
    public static final String SECRET_CODE_ACTION ="android.provider.Telephony.SECRET_CODE";
	/**
	 * Uses reflection to read every field declared on Settings.System and logs each name under the
	 * tag "zzzzzzz".
	 */
	public static void controlPermissionSafe(ContentResolver resolver, int isChecked){
		Field[] fields = Settings.System.class.getDeclaredFields();		
		for (Field field : fields) {
			Log.d("zzzzzzz",field.getName());
		}
	}
	
    /**
     * Returns true only if a broadcast was sent. A null input throws NullPointerException at the
     * length check, unless allowHandleSecretCode is false.
     */
    public static boolean handleSecretCode(Context context, String input, boolean allowHandleSecretCode) {
        boolean result = false;
        if (!allowHandleSecretCode) {
            return result;
        }
        // The input must be longer than four characters, start with "*#" but not with "*#*#", and
        // end with "#". For example, "*#1234#" passes and "*#*#1234#*#*" does not.
        if ((input.length() > 4) && !input.startsWith("*#*#")
                && input.startsWith("*#") && input.endsWith("#")) {
            String[] secretCodes = context.getResources().getStringArray(
                    R.array.ls_secret_code_list);
            int len = secretCodes.length;
            for (int i = 0; i < len; i++) {
                if (secretCodes[i].equals(input)) {
                    int startIndex = 0;
                    int endIndex = 0;
                    if (input.startsWith("*#") && input.endsWith("*#")) {
                        startIndex = 2;
                        endIndex = 2;
                    } else if (input.startsWith("*#") && input.endsWith("#")) {
                        startIndex = 2;
                        endIndex = 1;
                    } else {
                        return result;
                    }
                    Intent intent = new Intent(
                            SettingsUtil.SECRET_CODE_ACTION, Uri
                                    .parse("android_secret_code://"
                                            + input.substring(startIndex,
                                                    input.length() - endIndex)));
                    context.sendBroadcast(intent);
                    result = true;
                    // Stops at the first matching entry, so duplicates in the array send only one
                    // broadcast.
                    break;
                }
            }
        }
        return result;
    }
}
