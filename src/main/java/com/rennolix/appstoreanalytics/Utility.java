/*
 * Holds static helpers shared across screens: starting activities, reading text fields, toasts,
 * dialogs and input checks. It keeps login, vendor and token details and the last API date in the
 * "UserDetails" SharedPreferences file. It turns JSON API responses into rows through
 * SQLiteDatabaseHandler, and builds the yyyy-MM-dd day strings that the database queries and the
 * once-a-day API check both use. Image downloads run on their own thread, while every other helper
 * runs on the caller's thread.
 */
package com.rennolix.appstoreanalytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {

    public static final String MY_PREFS_NAME = "UserDetails";
    private SQLiteDatabaseHandler db;

    /**
     * Any failure to start the activity is printed and swallowed, so the caller carries on as if
     * nothing happened.
     */
    public static void startNewActivity(Context context, Class<?> cls) {
        try {
            Intent myIntent = new Intent(context, cls);
            context.startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // textfield
    public static String getTextFromTextField(Window window, int id) {
        String textFromTextField = "";
        try {
            // Only Error subclasses are caught and turned into the empty string; exceptions such
            // as a failed cast propagate to the caller.
            textFromTextField = ((EditText) window.findViewById(id)).getText().toString();
        } catch (Error e) {
        }
        return textFromTextField;
    }

    /**
     * Only element 0 of the response is read, for its user_id, vendor and token. If reading JSON
     * fails, userID is not stored, but the email and login flag are still written by the apply
     * below. The password argument is never stored.
     */
    public static void saveUserDetails(Context context, JSONArray responseArray, String email, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        //save user id
        try {
            editor.putInt("userID", Integer.parseInt(responseArray.getJSONObject(0).getString("user_id")));
            //save token and vendor
            saveTokenAndVendorID(context,responseArray.getJSONObject(0).getString("vendor"),responseArray.getJSONObject(0).getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString("email", email);
        // Any password key left from earlier is removed in this same edit.
        editor.remove("password"); // not kept on the device

        // for auto login when app starts
        editor.putString("userLoggedIn", "true");

        editor.apply();
    }

    public static String getUserLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The flag is kept as the text "true" or "false" and defaults to "false" before any login.
        return prefs.getString("userLoggedIn", "false");
    }


    public static String getEmailAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("email", "");
    }

    public static int getUserID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // 0 means no user ID has been saved.
        return prefs.getInt("userID", 0);
    }

    public static void saveTokenAndVendorID(Context context,String vendorID, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // If either value is empty, only the flag becomes "false"; earlier vendorID and token
        // entries are left as they were.
        if(vendorID.isEmpty() || token.isEmpty()){
            editor.putString("vendorTokenExists", "false");
            editor.apply();
        }else{
            editor.putString("vendorID", vendorID);
            editor.putString("token", token);
            editor.putString("vendorTokenExists", "true");
            editor.apply();
        }

    }

    public static String[] getTokenAndVendorID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return new String[]{prefs.getString("vendorID", ""),prefs.getString("token", "")};
    }

    public static boolean checkIfTokenAndVendorExists(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String vendorTokenExistsCheck =  prefs.getString("vendorTokenExists", "");
        // True only for the exact stored text "true"; a missing key gives "" and so false.
        if(vendorTokenExistsCheck.equals("true")){
            return true;
        }else{
            return false;
        }
    }


    // Toast message
    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //save AppNames ref to database
    public static void saveAppNames(Context context,JSONArray apiResponse){
        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(context);
        // add apps info to db
        if(apiResponse != null && apiResponse.length() > 0) {
            for (int i = 0; i < apiResponse.length(); i++) {
                try {
                    // The constructor gets title, app_id and icon in that order. An item missing a
                    // field is printed and skipped, and an app_id already stored is ignored by
                    // addIOSApp.
                    IOSApp app = new IOSApp(apiResponse.getJSONObject(i).getString("title"), apiResponse.getJSONObject(i).getString("app_id"),apiResponse.getJSONObject(i).getString("icon"));
                    SQLdb.addIOSApp(app);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //save all apps details to database
    public static void saveAppDetails(Context context,String appID,JSONArray apiResponse) {

        //Db init
        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(context);

        //iterate
        if(apiResponse !=null && apiResponse.length() > 0 ) {
            for (int y = 0; y < apiResponse.length(); y++) {
                try {
                    // The appID argument is applied to every row, because the response items carry
                    // only date, downloads and updates.
                    IOSAppDetails appDetails = new IOSAppDetails(appID, apiResponse.getJSONObject(y).getString("date"), apiResponse.getJSONObject(y).getString("downloads"), apiResponse.getJSONObject(y).getString("updates"));
                    SQLdb.addIOSAppDetails(appDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SQLdb.close();
        }
    }


    /**
     * Reads every stored app and passes the list to ApiClient.getAppDetails.
     */
    public static void getAllAppNames(Context context){
        SQLiteDatabaseHandler SQLdb = new SQLiteDatabaseHandler(context);

        // API Calls for each App ID
        ApiClient.getAppDetails(context,SQLdb.allIOSApps());//initiate API calls to get all app details.
        SQLdb.close();
    }

    public static Date getDate(int daysMinus){
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so going back one day from the first
        // of a month gives the last day of the previous month.
        cal.add(Calendar.DATE, -daysMinus);   // go back the given number of days
        return cal.getTime();
    }

    public static String getDateString(int daysMinus){
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        // getDateString(1) gives yesterday in yyyy-MM-dd form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(getDate(daysMinus));
    }

    // to check if API has been called today or not
    public static boolean checkIfApiCalledToday(Context context,String date){
        // Returns true only when the stored date equals the argument exactly; an unset key gives
        // "", which never matches a real date string.
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String lastApiCalledDate = prefs.getString("lastAPICalled", "");
        //Check if api has been called today or not (to prevent more than one API call per day)
        if (lastApiCalledDate.equals(date)) {
            return true;
        }else{
            return false;
        }
    }

    //function to set date of last api call
    public static void setApiCallDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        // Yesterday's string is saved, not today's, so a caller checking with
        // checkIfApiCalledToday must pass getDateString(1) for the values to match.
        editor.putString("lastAPICalled", getDateString(1));
        editor.apply();
    }

    //function to save image to local storage
    public static void saveImageToStorage(final String url, final String savePathLocation) {
        new Thread() {
            @Override
            public void run() {
                // try-with-resources closes both streams even when a read or write fails, and the
                // caller gets control back before the copy finishes.
                try (InputStream inputStream = new URL(url).openStream();
                     OutputStream outputStream = new FileOutputStream(savePathLocation)) {
                    int length = -1;
                    byte[] buffer = new byte[2048];
                    while((length = inputStream.read(buffer)) != -1)
                    {
                        outputStream.write(buffer , 0 , length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    // nice looking alert dialog =)
    public static void showAlertDialog(final Context context,String title,String message){
        AlertDialog.Builder builder;
        // The Material alert theme exists only from API 21 on, so older devices use the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog always opens HomeActivity, whatever the title or
                        // message said.
                        startNewActivity(context,HomeActivity.class);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    //Email Validator
    public static boolean isValidEmail(CharSequence target) {
        // A null or empty value fails before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    //Number Validator
    public static boolean isValidNumber(CharSequence number) {
        // The * in the pattern also matches an empty string, so "" and all-space input count as
        // valid; inner spaces, as in "12 34", do not.
        if(number.toString().trim().matches("^[0-9]*$")){
            return true;
        }else{
            return false;
        }
    }

}
