/*
 * Turns numeric server error codes into user-facing text: each call looks the code up in a fixed
 * switch and reads the matching string resource through the application context. The twenty listed
 * codes are 1001 to 1012 without 1008, then 1015, 1016, 1030, 1035, 1041, 1042, 1101, 8001 and
 * 9000. The resource is resolved on every call, so the text follows whatever locale the context
 * has at that moment.
 */
package app.util;

import android.content.Context;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;

public abstract class ErrorMessages {
    /**
     * Maps a server error code to its localized R.string.network_error_code_<code> text. Returns null when
     * there is no application context, or when the code is not listed: for example 1008, 1013 and
     * 1014 fall through to null. Callers must handle null before showing the message. New codes
     * need both a case here and a matching string resource; the switch does not fall back to any
     * generic message.
     */
    public static String getErrorMessage(int code) {
        // The application singleton serves as the context, so callers pass only the code.
        Context context = Axentapp.getInstance();

        if (context == null) return null;
        // Each case only assigns and breaks, so at most one resource is read per call.
        String msg=null;
        switch (code) {
            case 1001:
                // The R.string field must exist for this to compile, so a case cannot be added
                // without its resource being declared.
                msg=context.getResources().getString(R.string.network_error_code_1001);
                break;
            case 1002:
                msg=context.getResources().getString(R.string.network_error_code_1002);
                break;
            case 1003:
                msg=context.getResources().getString(R.string.network_error_code_1003);
                break;
            case 1004:
                msg=context.getResources().getString(R.string.network_error_code_1004);
                break;
            case 1005:
                msg=context.getResources().getString(R.string.network_error_code_1005);
                break;
            case 1006:
                msg=context.getResources().getString(R.string.network_error_code_1006);
                break;
            case 1007:
                msg=context.getResources().getString(R.string.network_error_code_1007);
                break;
            case 1009:
                msg=context.getResources().getString(R.string.network_error_code_1009);
                break;
            case 1010:
                msg=context.getResources().getString(R.string.network_error_code_1010);
                break;
            case 1011:
                msg=context.getResources().getString(R.string.network_error_code_1011);
                break;
            case 1012:
                msg=context.getResources().getString(R.string.network_error_code_1012);
                break;

            case 1015:
                msg=context.getResources().getString(R.string.network_error_code_1015);
                break;
            case 1016:
                msg=context.getResources().getString(R.string.network_error_code_1016);
                break;
            case 1030:
                msg=context.getResources().getString(R.string.network_error_code_1030);
                break;
            case 1035:
                msg=context.getResources().getString(R.string.network_error_code_1035);
                break;
            case 1041:
                msg=context.getResources().getString(R.string.network_error_code_1041);
                break;
            case 1042:
                msg=context.getResources().getString(R.string.network_error_code_1042);
                break;

            case 1101:
                msg=context.getResources().getString(R.string.network_error_code_1101);
                break;


            // Codes outside the 10xx run are matched one by one with no range handling, so 8002 or
            // 9001, for example, also yield null.
            case 8001:
                msg=context.getResources().getString(R.string.network_error_code_8001);
                break;
            case 9000:
                msg=context.getResources().getString(R.string.network_error_code_9000);
                break;
            default:
        }
        return msg;
    }
}
