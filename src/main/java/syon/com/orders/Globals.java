/*
 * Static helpers shared across the app: endpoint URLs built by appending paths to SERVER_URL,
 * dialog builders, string storage in one private preferences file, Base64 encoding, connectivity
 * checks, date formatting and a device id lookup. The endpoint strings are concatenated once, when
 * the class is initialised. They are not final, so assigning a new SERVER_URL later leaves LOGIN
 * and the other derived URLs pointing at the old base. The network request code elsewhere in this
 * document reads the stored "mobile" value through loadPreferences.
 */
package syon.com.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Globals {
    public static String
            SERVER_URL = "https://api.example/appservices/rest/user/",
            LOGIN = SERVER_URL + "login",
            SIGN_UP = SERVER_URL + "signup",
            UPLOAD_PIC = SERVER_URL + "upload",
            GET_MECHANICS = SERVER_URL + "mechanics/all",
            FILTER_MECHANICS = SERVER_URL + "mechanics/",
            REQUEST_MECHANIC = SERVER_URL + "request",
            LOAD_IMAGE = SERVER_URL + "image/",
            CUSTOMER_ORDERS = SERVER_URL + "orders",
            ORDER_DETAILS = SERVER_URL + "live/",
            GET_CATEGORIES = SERVER_URL + "get/all/categories",
            GET_PROFILE_INO = SERVER_URL + "profile",
            FEEDBACK = SERVER_URL + "feedBack",
            CHANGEPWD = SERVER_URL + "pwd/change",
            CHECK_USER = SERVER_URL + "check",
            FORGOTPWD = SERVER_URL + "forget",
            FAQ = "http://api.example/faq",
            TERMS = "http://api.example/terms/",
            PLAY_STORE_SHARE = "http://play.google.com/store/apps/details?id=";
    public static String RegistrationId = "";
    public static List<Activity> savedActivities = new ArrayList<>();

    /**
     * Every message goes to the debug log under the fixed tag "appdebug", so filtering logcat by
     * that tag shows all of them.
     */
    public static void Log(String message) {
        Log.d("appdebug", message);
    }

    /**
     * The neutral button has a null listener, so pressing OK only dismisses the dialog. The
     * context must be able to host a window, such as a running Activity.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The custom layout is set after show() because ProgressDialog installs its own content when
     * it is first shown; setting it earlier would be overwritten. If show() throws
     * BadTokenException, for example because the activity window is gone, the trace is printed and
     * the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * The OK handler casts the context to Activity and finishes it, so the context must be an
     * Activity or the click throws ClassCastException. Any exception from creating or showing the
     * dialog is swallowed, and no dialog appears.
     */
    public static void showAlertAndGoBack(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Values are written to the same "ewater" file that loadPreferences reads. commit() writes
     * synchronously on the calling thread, and its success flag is ignored.
     */
    public static void savePreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ewater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key returns "", and so does any exception, such as a non-String value stored under
     * the key.
     */
    public static String loadPreferences(Context context, String key) {
        String msg = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("ewater", Context.MODE_PRIVATE);
        try {
            msg = sharedPreferences.getString(key, "");
        } catch (Exception e) {

        }
        return msg;
    }

    /**
     * Base64.DEFAULT wraps lines and ends the output with a newline. For example, "ab" encodes to
     * "YWI=" followed by "\n".
     */
    public static String base64Encode(String source) {
        byte[] byteArray = null;
        try {
            byteArray = source.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return base64;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. The bytes are Base64-encoded
     * with DEFAULT line wrapping.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * A network that is only connecting counts as offline here, unlike isNetworkAvailable. The
     * ConnectivityManager is used without a null check.
     */
    public static boolean haveInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo == null) || (!networkInfo.isConnected())) {
            return false;
        }
        return true;
    }

    /**
     * Both patterns use the device's default locale. If parsing fails, the method returns "". For
     * example, ("HH:mm", "hh:mm a", "14:30") gives "02:30 PM" in an English locale.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat,
                                               String inputDate) {
        SimpleDateFormat formatFrom = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat formatTo = new SimpleDateFormat(outputFormat, Locale.getDefault());
        String outputDate = "";
        try {
            outputDate = formatTo.format(formatFrom.parse(inputDate));
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * The placeholder string is returned only when both lookups give null, give empty text, or
     * throw before setting a value. A non-empty telephony id replaces the Android id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "DeviceDontHaveUniqueId";
        try {
            // The Android id is read first, so it stays the fallback when the telephony id is
            // empty or its call throws.
            String androidId = Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ((androidId != null) && (androidId.length() != 0)) {
                deviceId = androidId;
            }
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this call throws SecurityException. The catch below
            // then returns the Android id already stored.
            String telephonyId = tm.getDeviceId();
            if ((telephonyId != null) && (telephonyId.length() != 0)) {
                deviceId = telephonyId;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * A network that is still connecting counts as available. A null ConnectivityManager gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Date(long) takes milliseconds since the epoch, so a seconds value would format near 1970.
     * The date uses the default time zone. Any exception returns "xx".
     */
    public static String getDate(long unixtime) {
        String date = "xx";
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(unixtime));
        } catch (Exception e) {

        }
        return date;
    }
}
