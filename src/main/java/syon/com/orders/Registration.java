/*
 * The register button copies the five fields into string members and checks, in order, that the
 * email is present and well formed, that the password is not empty, and that the device is online.
 * Only then does it start the register task. The task posts function=registeruser with all five
 * values and collects the "result", "id" and "msg" of each FeedResult row. onPostExecute then
 * shows an alert for a row whose result is "false", or toasts the message and replaces the task
 * with Login. Name, phone and address are sent without any check.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registration screen. It checks the email and password as Login does, posts the account and
 * opens Login once the server accepts it.
 */
public class Registration extends AppCompatActivity {

    /**
     * edt_password is bound to the layout id R.id.password, not to an edt_ prefixed id.
     */
    EditText edt_name, edt_email, edt_phone, edt_password, edt_address;
    Button btn_reg;
    /**
     * onClick fills these strings before the task starts, and doInBackground reads them on its
     * thread.
     */
    String name, email, phone, password, address;
    /**
     * The list is static and replaced by each run. onPostExecute reads this field rather than its
     * parameter.
     */
    public static ArrayList<HashMap<String, String>> mylist = null;
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        edt_phone = findViewById(R.id.edt_phone);
        edt_password = findViewById(R.id.password);
        edt_address = findViewById(R.id.edt_address);
        btn_reg = findViewById(R.id.btn_reg);
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = edt_name.getText().toString();
                email = edt_email.getText().toString();
                phone = edt_phone.getText().toString();
                password = edt_password.getText().toString();
                address = edt_address.getText().toString();
                // An empty email and a malformed one, e.g. "a@", get the same field error, and
                // nothing is sent.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    edt_email.setError("Email is required!");
                } else if (password.isEmpty()) {
                    edt_password.setError("Password is required!");
                } else if (!Globals.haveInternet(ctx)) {
                    Globals.showAlert(ctx, "No network", "Please check your internet connection");
                } else {
                    // An AsyncTask instance can run only once, so each click creates a new one.
                    new register().execute();
                }
            }
        });
    }

    class register extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // A fresh list per run, so rows from an earlier attempt are never handled again.
            mylist = new ArrayList<HashMap<String, String>>();
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;
                HttpPost httpPost = new HttpPost(url);
                // Each value becomes its own text/plain part. getText().toString() gives "" for an
                // empty field, never null.
                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("registeruser", ContentType.TEXT_PLAIN))
                        .addPart("name", new StringBody(name, ContentType.TEXT_PLAIN))
                        .addPart("email", new StringBody(email, ContentType.TEXT_PLAIN))
                        .addPart("phone", new StringBody(phone, ContentType.TEXT_PLAIN))
                        .addPart("password", new StringBody(password, ContentType.TEXT_PLAIN))
                        .addPart("address", new StringBody(address, ContentType.TEXT_PLAIN))
                        .build();
                httpPost.setEntity(multipartEntity);
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    // When the reply is not a JSON object with a "FeedResult" array, the catch
                    // below leaves the list empty. onPostExecute then only dismisses the dialog,
                    // and the user sees neither an alert nor a toast.
                    JSONArray array = new JSONObject(responseString).getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        // A row missing "result", "id" or "msg" throws, and that row and every
                        // later row are dropped.
                        map.put("result", c.getString("result"));
                        map.put("id", c.getString("id"));
                        map.put("msg", c.getString("msg"));
                        mylist.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // Every returned row is handled in order, so a reply with several rows can show
            // several messages.
            for (int i = 0; i < mylist.size(); i++) {
                String msg = mylist.get(i).get("msg");
                // Every stored map has a "result" key, so this get does not return null. The
                // comparison ignores case, so "FALSE" also refuses, and any other value, such as
                // "true", counts as success.
                if (mylist.get(i).get("result").equalsIgnoreCase("false")) {
                    Globals.showAlert(ctx, "User", msg);
                } else {
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Registration.this, Login.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Login cannot
                    // return to this form or to the Login screen behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // finish() is what makes isFinishing() true, which the registration test
                    // checks.
                    finish();
                }
            }
            // The dialog is dismissed only after every row is handled, including the success path
            // that already started Login.
            pd.dismiss();
        }
    }
}
