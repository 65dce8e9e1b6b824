/*
 * Wraps each backend call in a static method that shows a ProgressDialog, builds a fresh Volley
 * queue and sends a GET request whose query carries Uri-encoded user input. The dialog is
 * dismissed from both the success and the error listener. Nothing is returned to the caller: each
 * callback passes the data to Utility, which saves credentials, tokens, app lists or reports, or
 * it moves the user to another activity. Sign-in, sign-up and token calls read plain-text bodies
 * as numeric codes, while the app-list and report calls expect JSON arrays.
 */
package com.rennolix.appstoreanalytics;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state. Every method is static and takes the Context that owns the dialog,
 * shows the toasts and starts the next activity.
 */
public class ApiClient extends Application {
    /**
     * Sends the credentials as query parameters. A JSON array body counts as a successful login;
     * any other body counts as a failure.
     */
    public static void SignIn (final Context cx, final String email, final String password){
        final ProgressDialog progress = new ProgressDialog(cx);
        progress.setMessage("Please Wait");
        progress.show();
        // A new queue is created on each call. Volley delivers listener callbacks on the main
        // thread, which is why the dialog, the toasts and activity starts can be handled inside
        // them.
        RequestQueue queue = Volley.newRequestQueue(cx);
        String url = "http://www.analytics-backend.example/itunes_app/login.php?email="+Uri.encode(email)+"&password="+Uri.encode(password);

        StringRequest signinDataRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The -1 value marks a body that is not a plain number. A JSON array body keeps
                // this value and reaches the success branch.
                int numericValue =-1;
                //A successful response is a JSON array; anything else is treated as a failed login
                try{
                    numericValue = Integer.parseInt(response);
                } catch (NumberFormatException e) {}

                // Stays null when parsing fails. In that case numericValue is set to 0, so the
                // null is never passed to saveUserDetails.
                JSONArray responseJSON = null;
                try{
                    responseJSON = new JSONArray(response);
                }catch (Exception e){
                    e.printStackTrace();
                    numericValue=0;
                }

                // Worked cases: a body of "0" parses to 0 and then fails as an array, giving a
                // failure toast. A body of "7" parses to 7, fails as an array and is reset to 0. A
                // body of "[{...}]" stays at -1 and signs the user in.
                if(numericValue==0){
                    Utility.showToastMessage(cx,"Incorrect Username or Password");
                }else{
                    // Runs before the token check. The check then chooses between the home screen
                    // and the token-registration screen.
                    Utility.saveUserDetails(cx,responseJSON,email,password);
                    if(Utility.checkIfTokenAndVendorExists(cx)){
                        //Go to home
                        Utility.startNewActivity(cx,HomeActivity.class);
                    }else{
                        Utility.startNewActivity(cx,TokenActivity.class);
                    }

                }
                // The dialog is dismissed after the toast or the activity start, on both outcomes.
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Utility.showToastMessage(cx,"Error Signing!");
                progress.dismiss();
            }
        });
        queue.add(signinDataRequest);
    }

    /**
     * The server replies with a plain integer code. Only 0 and 2 have special meanings.
     */
    public static void SignUP (final Context cx, final String email, final String password,final String why){
        final ProgressDialog progress = new ProgressDialog(cx);
        progress.setMessage("Please Wait");
        progress.show();
        RequestQueue queue = Volley.newRequestQueue(cx);
        String url = "http://www.analytics-backend.example/itunes_app/signup.php?email="+Uri.encode(email)+"&password="+Uri.encode(password)+"&why="+Uri.encode(why);
        StringRequest signupDataRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any non-numeric body leaves this at 0, so an empty body or an error page is
                // reported as missing email or password.
                int userid = 0;
                try{
                    userid = Integer.parseInt(response);
                }
                catch (NumberFormatException e) {}

                if(userid == 0){
                    Utility.showToastMessage(cx,"Missing Email or Password");
                }
                /*If User already exists*/
                else if(userid == 2){
                    Utility.showToastMessage(cx,"Email already exists");
                }
                else{
                    // Reached for any integer other than 0 and 2, including negative values. The
                    // user is then sent back to the login screen.
                    Utility.showToastMessage(cx,"Registered Successfully");
                    Utility.startNewActivity(cx,MainActivity.class);
                }
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Utility.showToastMessage(cx,"Error Registering!");
                progress.dismiss();
            }
        });
        queue.add(signupDataRequest);
    }

    /**
     * The user id comes from Utility and is appended without encoding. The vendor and token are
     * Uri-encoded.
     */
    public static void TokenRegister(final Context cx, final String vendor, final String token){
        final ProgressDialog progress = new ProgressDialog(cx);
        progress.setMessage("Saving");
        progress.show();
        RequestQueue queue = Volley.newRequestQueue(cx);
        String url = "http://www.analytics-backend.example/itunes_app/itunes.php?vendor="+Uri.encode(vendor)+"&token="+Uri.encode(token)+"&user_id="+Utility.getUserID(cx);
        StringRequest tokenRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Worked codes: "1" saves the vendor and token locally and shows the notice. "0"
                // or a non-numeric body shows the failure toast. Any other integer only closes the
                // dialog.
                int result = 0;
                try{
                    result = Integer.parseInt(response);
                }
                catch (NumberFormatException e) {}
                if(result == 0){
                    Utility.showToastMessage(cx,"Failed to register Token and Vendor!");
                }
                else if(result == 1){
                    /*Save Token and vendor locally */
                    Utility.saveTokenAndVendorID(cx,vendor,token);
                    Utility.showAlertDialog(cx,"Please Note!","It will take upto 24 hours to fetch and populate your data.");


                }
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Utility.showToastMessage(cx,"Error Registering Vendor and Token!");
                progress.dismiss();
            }
        });
        queue.add(tokenRequest);
    }

    /**
     * Skips the whole fetch when Utility reports that the call has already run for the date string
     * from getDateString(1). In that case no dialog is shown.
     */
    public static void getAppNames(final Context cx,String user_id){
        //Fetch only once in the Day, to avoid recurring calls
        if(Utility.checkIfApiCalledToday(cx,Utility.getDateString(1)))
            return;
        final ProgressDialog progress = new ProgressDialog(cx);
        progress.setMessage("Getting All the Apps");
        progress.show();
        RequestQueue queue = Volley.newRequestQueue(cx);
        // The caller passes a numeric id converted to a string, and it is appended without
        // encoding.
        String url = "http://www.analytics-backend.example/itunes_app/apps.php?user_id="+user_id;
        JsonArrayRequest appDataRequest = new JsonArrayRequest(Request.Method.GET, url,null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray appData) {
                // On success the list is saved, the dialog is closed, and then
                // Utility.getAllAppNames runs, in that order. The error path makes no follow-up
                // call.
                Utility.saveAppNames(cx,appData);
                progress.dismiss();
                Utility.getAllAppNames(cx);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Utility.showToastMessage(cx,"Error getting data from server!");
                progress.dismiss();
            }
        });

        queue.add(appDataRequest);
    }

    /**
     * Sends one report request per app and counts the outstanding ones. The dialog cannot be
     * cancelled, so it stays up until the counter returns to zero.
     */
    public static void getAppDetails (final Context cx,final List<IOSApp> appsArray){
        //No apps yet (data takes up to 24 hours): no request would ever close the dialog
        if(appsArray.isEmpty())
            return;
        final ProgressDialog progress = new ProgressDialog(cx);
        progress.setMessage("Getting All The App Details");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
        RequestQueue queue = Volley.newRequestQueue(cx);
        // Shared by every listener in this batch, it holds the number of report requests that have
        // not finished yet.
        final AtomicInteger requestsCounter = new AtomicInteger(0);

        for (int i=0; i <appsArray.size();i++){
            // Captured per iteration so that each listener saves reports under its own app id.
            final String appID = appsArray.get(i).getAppID();
            String url = "http://www.analytics-backend.example/itunes_app/reports.php?app_id="+appID;

            JsonArrayRequest appReportsRequest = new JsonArrayRequest(Request.Method.GET,url,null,new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray appReports) {
                    Utility.saveAppDetails(cx,appID,appReports);
                    // Worked example: with three apps the loop raises the counter to 3. Each
                    // success or failure lowers it by one, and the callback that brings it to 0
                    // records the call date and closes the dialog.
                    requestsCounter.decrementAndGet();
                    Log.d("Requests",String.valueOf(requestsCounter.get()));

                    if(requestsCounter.get() == 0){
                        Utility.setApiCallDate(cx);
                        progress.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                    requestsCounter.decrementAndGet();
                    // Failures count toward completion too, so a failed report still lets the
                    // dialog close and the date be recorded.
                    if(requestsCounter.get() == 0){
                        Utility.setApiCallDate(cx);
                        progress.dismiss();
                    }
                }
            });
            // Incremented just before the request is queued, so the count covers every request in
            // the batch.
            requestsCounter.incrementAndGet();
            queue.add(appReportsRequest);
        }
    }

    /**
     * Relies on the queue-wide finished listener rather than per-request listeners. Volley calls
     * that listener once for every request that ends, whether it succeeded, failed or was
     * cancelled.
     */
    public static void getAppIcons(Context context, List<IOSApp> appsArray){
        //No apps: no request would ever finish and close the dialog
        if(appsArray.isEmpty())
            return;
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Getting All The App Icons");
        progress.show();
        RequestQueue queue = Volley.newRequestQueue(context);
        final AtomicInteger requestsCounter =new AtomicInteger(0);

        //Dismiss the dialog once every queued request has finished
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
            @Override
            public void onRequestFinished(Request request) {
                // Worked example: with two apps the counter reaches 2. The second finished request
                // brings it to 0 and closes the dialog.
                requestsCounter.decrementAndGet();
                if(requestsCounter.get() == 0){
                    progress.dismiss();
                }
            }
        });

        for (int i=0;i<appsArray.size();i++){
            // Queries the public iTunes lookup endpoint by the app's id.
            String url = "http://itunes.apple.com/lookup?id="+appsArray.get(i).getAppID();

            JsonObjectRequest appsIconsRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject appIcons) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                }
            });
            requestsCounter.incrementAndGet();
            queue.add(appsIconsRequest);
        }
    }

}
