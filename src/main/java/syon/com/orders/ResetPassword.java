/*
 * Lets a user set a new password for the account whose id arrives in the launching intent's
 * extras. The button handler checks both fields and connectivity, then starts changepass. That
 * task posts a multipart form with function "resetpass", id, pass and cpass to Splash.siteUrl, and
 * parses the reply's FeedResult array into rows of result, id and msg in the static mylist.
 * onPostExecute shows each row's message and leaves for MainActivity on success. The task reads
 * the fields id, pass and cpass, so the click handler assigns them before calling execute.
 */
package syon.com.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ResetPassword extends AppCompatActivity {

    /**
     * Set to the same list object as mylist once a reset request finishes.
     */
    public static ArrayList<HashMap<String, String>> subcats_List1;
    public static ArrayList<HashMap<String, String>> subcats_List2;
    /**
     * Rebuilt from scratch on every request and shared through a static field, so it holds only
     * the latest reply's rows.
     */
    public static ArrayList<HashMap<String, String>> mylist;

    EditText edt_new,edt_cnew;
    Context ctx = this;
    String id,pass,cpass;
    Button btn_sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The launching intent must carry extras, because getExtras() returns null without them
        // and this line would then throw.
        id = getIntent().getExtras().getString("id");

        edt_new = findViewById(R.id.edt_newpass);
        edt_cnew = findViewById(R.id.edt_cpass);
        btn_sub = findViewById(R.id.btn_change);

        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in fields because changepass builds its request from them on a background
                // thread after this handler returns.
                pass = edt_new.getText().toString();
                cpass = edt_cnew.getText().toString();

                // A password needs at least four characters. For example, "abc" is rejected and
                // "abcd" and "abcdefgh" pass.
                if(edt_new.getText().toString().length() < 4){
                    edt_new.setError("Invalid Password");
                }else if(edt_new.getText().length() == 0){
                    edt_new.setError("Invalid Password");
                }else if(edt_cnew.getText().length() == 0){
                    edt_cnew.setError("Invalid Password");
                }else if(edt_cnew.getText().toString().length() < 4){
                    edt_cnew.setError("Invalid Password");
                }else if(!pass.equals(cpass)){
                    Globals.showAlert(ctx, "Error", "Password Not Match");
                }else{
                    if (Globals.haveInternet(ctx)) {
                        new changepass().execute();
                    }else{
                        Globals.showAlert(ctx, "No network", "Please check your internet connection");
                    }
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the Back button.
        onBackPressed();
        return true;
    }
    /**
     * The String parameters are never read; every input comes from the enclosing activity's
     * fields.
     */
    class changepass extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread, and both branches of onPostExecute dismiss
            // it.
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... strings) {
            // A fresh list means a failed request returns an empty list instead of rows from an
            // earlier reply.
            mylist = new ArrayList<HashMap<String, String>>();
            // The try-with-resources block closes the client even when the request or the parsing
            // throws.
            try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;
                HttpPost httppost = new HttpPost(url);

                HttpEntity reqEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("resetpass", ContentType.TEXT_PLAIN))
                        .addPart("id", new StringBody(id, ContentType.TEXT_PLAIN))
                        .addPart("pass", new StringBody(pass, ContentType.TEXT_PLAIN))
                        .addPart("cpass", new StringBody(cpass, ContentType.TEXT_PLAIN))
                        .build();
                httppost.setEntity(reqEntity);
                org.apache.hc.core5.http.ClassicHttpResponse response = httpclient.execute(httppost);

                HttpEntity resEntity = response.getEntity();

                // A reply without a body leaves the list empty.
                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity);

                    Log.i("RESPONSE userIdcheck", responseStr);
                    JSONObject jsonobj = new JSONObject(responseStr);

                    Log.e("", responseStr);
                    // getJSONArray and getString throw JSONException when a key is missing. Rows
                    // added before the failing one stay in the list.
                    JSONArray jArray = jsonobj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jObj = jArray.getJSONObject(i);
                        map.put("result", jObj.getString("result"));
                        map.put("id", jObj.getString("id"));
                        map.put("msg", jObj.getString("msg"));

                        mylist.add(map);
                    }
                }
            }catch (Exception e) {
                // Every exception is logged and swallowed, so the caller always gets the rows
                // collected so far and no error.
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
            // This uses mylist instead of the hashMaps parameter, but both refer to the same
            // object, because doInBackground returns mylist.
            subcats_List1 = mylist;
            // An empty list comes from a missing body, a failure before the first row, or an empty
            // FeedResult. It only closes the dialog and shows no alert.
            if(mylist.isEmpty()){
                pd.dismiss();
            }else{
                // Each row's msg is shown. A "false" result, ignoring case, keeps this screen open;
                // any other result counts as success and the app returns to MainActivity.
                for(int i = 0; i< mylist.size();i++) {
                    Globals.showAlert(ctx, "User", mylist.get(i).get("msg"));
                    if(!mylist.get(i).get("result").equalsIgnoreCase("false")){
                        Intent intent = new Intent(ResetPassword.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so
                        // MainActivity becomes the root and Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
                pd.dismiss();
            }
        }
    }
}
