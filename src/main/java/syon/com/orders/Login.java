/*
 * Signs a user in with email and password. The login button checks the fields on the UI thread and
 * shows an alert when there is no network; otherwise it starts the login task, which posts the
 * credentials to the server and parses the FeedResult rows. For a row whose result is not "false",
 * the id, name, email, address and mobile are saved to preferences, and MainActivity opens as a
 * new task. ItemsMain later sends the saved mobile value with its SMS request. The registration
 * link replaces this task with Registration.
 */
package syon.com.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    EditText edt_name, edt_email, edt_phone, edt_password,edt_address;
    Button btn_login;
    String name, email, phone, password, emailPattern, address;
    /**
     * These lists are static and shared across instances; the login task fills mylist, and
     * onPostExecute also exposes it as subcats_List1.
     */
    public static ArrayList<HashMap<String, String>> mylist = null;
    public static ArrayList<HashMap<String, String>> subcats_List1 = null;
    public static ArrayList<HashMap<String, String>> subcats_List2 = null;
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        final TextView txt_reg = findViewById(R.id.txt_reg);
        txt_reg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Login.this,Registration.class);
                        // NEW_TASK together with CLEAR_TASK discards the current task, so Back
                        // from Registration does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
        );
        btn_login.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fields are copied into the activity before the task starts;
                        // doInBackground reads these copies on its worker thread.
                        email = edt_email.getText().toString();
                        password = edt_password.getText().toString();
                        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            edt_email.setError("Email is required!");
                        } else if (edt_password.getText().toString().isEmpty()) {
                            edt_password.setError("Password is required!");
                        } else {
                            // Without a connection the alert is shown and no request is sent.
                            if (!Globals.haveInternet(ctx))
                                Globals.showAlert(ctx,"No network","Please check your internet connection");
                            else
                                new login().execute();
                        } } });

    }

    class login extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() { super.onPreExecute(); pd = Globals.createProgressDialog(ctx); pd.show(); }

        @Override
        protected ArrayList<HashMap<String, String>>  doInBackground(String... param) {
            // The list is created before the request, so onPostExecute sees an empty list rather
            // than null when the call or parsing fails.
            mylist = new ArrayList<>();
            JSONObject jObj = null;
            JSONArray jArray;
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String uri = Splash.siteUrl;
                HttpPost httppost = new HttpPost(uri);
                HttpEntity httpEntity =  MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("loginuser", ContentType.TEXT_PLAIN))
                        .addPart("email", new StringBody(email, ContentType.TEXT_PLAIN))
                        .addPart("password", new StringBody(password, ContentType.TEXT_PLAIN))
                        .build();
                httppost.setEntity(httpEntity);
                CloseableHttpResponse response = httpClient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    final String responseStr = EntityUtils.toString(resEntity);
                    Log.i("RESPONSE userIdcheck", responseStr);

                    jObj = new JSONObject(responseStr);
                    Log.e("", responseStr);
                    // Every row must carry result, id, name, email, address, mobile and msg.
                    // getString throws on a missing key, so a reply without them ends in the catch
                    // with an empty list.
                    jArray = jObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        jObj = jArray.getJSONObject(i);
                        map.put("result", jObj.getString("result"));
                        map.put("id", jObj.getString("id"));
                        map.put("name", jObj.getString("name"));
                        map.put("email", jObj.getString("email"));
                        map.put("address", jObj.getString("address"));
                        map.put("mobile", jObj.getString("mobile"));
                        map.put("msg", jObj.getString("msg"));
                        mylist.add(map);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; the user sees the dialog close with no message.
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            subcats_List1 = mylist;
            if (mylist.isEmpty()) {
                // An empty list means the request or parsing failed; only the dialog is closed.
                pd.dismiss();
            } else {
                for (int i = 0; i < mylist.size(); i++) {
                    // Only a result of "false", in any letter case, counts as failure; any other
                    // value is treated as success.
                    if ((mylist.get(i).get("result").equalsIgnoreCase("false"))) {
                        Globals.showAlert(ctx, "User", mylist.get(i).get("msg"));
                    } else {
                        Globals.showAlert(ctx, "User", mylist.get(i).get("msg"));
                        // The saved values persist after this activity finishes.
                        Globals.savePreferences(ctx, "uId", mylist.get(i).get("id").toString());
                        Globals.savePreferences(ctx, "name", mylist.get(i).get("name").toString());
                        Globals.savePreferences(ctx, "email", mylist.get(i).get("email").toString());
                        Globals.savePreferences(ctx, "address", mylist.get(i).get("address").toString());
                        Globals.savePreferences(ctx, "mobile", mylist.get(i).get("mobile").toString());
                        Intent i1 = new Intent(Login.this, MainActivity.class);
                        // Clearing the task removes Login from the back stack, and finish() also
                        // ends this instance.
                        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i1);
                        finish();
                    }
                }
                // The dialog is dismissed after the loop, even when MainActivity has already been
                // started and finish() called.
                pd.dismiss();
            }
        }
    }
}
