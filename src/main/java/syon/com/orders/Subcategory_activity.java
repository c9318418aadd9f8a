/*
 * Shows the subcategories of one category in a two-column grid. onCreate reads "catename" and "id"
 * from the intent extras, puts the name in the action bar and starts getsubcategories. That task
 * posts function "getsubcategory" and the id to Splash.siteUrl and parses the FeedResult array
 * into maps of seven string fields in the static mylist. onPostExecute then hands that list to a
 * SubCategoryAdapter in a grid. A progress dialog covers the request, and an empty result only
 * closes it, leaving the grid without an adapter.
 */
package syon.com.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.widget.ViewFlipper;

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

public class Subcategory_activity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    Context ctx = this;
    String id,title;
    RecyclerView recyclerView;

    private Context mContext;
    private float initialX;
    private ViewFlipper mViewFlipper;

    /**
     * Static, so every instance of this activity shares it. It is replaced with a new list at the
     * start of each fetch.
     */
    public static ArrayList<HashMap<String, String>> mylist;
    public static ArrayList<HashMap<String, String>>subcats_List1;
    public static ArrayList<HashMap<String, String>>subcats_List2;
    Activity activity;

    public static final String USER_INFO = "UserPrefs";
    public static SharedPreferences getCookie;
    public static SharedPreferences putCookie;
    private Toolbar toolbar;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_activity);
        // Both extras are required, because getExtras() is null when the intent carries none and
        // these calls would throw.
        title = getIntent().getExtras().getString("catename");
        id = getIntent().getExtras().getString("id");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The name is wrapped in a font tag so it shows in white. Because it is parsed as HTML,
        // any markup in "catename" is read as markup too.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));

        // The fetch runs on every onCreate, including each time the activity is recreated.
        new getsubcategories().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    class getsubcategories extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... strings) {
            // A new list per run means a failed fetch leaves an empty list, which onPostExecute
            // treats as nothing to show.
            mylist = new ArrayList<HashMap<String, String>>();
            try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;
                HttpPost httppost = new HttpPost(url);

                HttpEntity reqEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getsubcategory", ContentType.TEXT_PLAIN))
                        .addPart("id", new StringBody(id, ContentType.TEXT_PLAIN))
                        .build();
                httppost.setEntity(reqEntity);
                org.apache.hc.core5.http.ClassicHttpResponse response = httpclient.execute(httppost);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity);

                    Log.i("RESPONSE userIdcheck", responseStr);
                    JSONObject jsonobj = new JSONObject(responseStr);

                    Log.e("", responseStr);
                    // A missing FeedResult throws and ends parsing, and the exception is caught
                    // below with the list left empty.
                    JSONArray jArray = jsonobj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jObj = jArray.getJSONObject(i);
                        // All seven keys must be present in each element; the first missing key
                        // stops the loop, and earlier rows stay in the list.
                        map.put("id", jObj.getString("id"));
                        map.put("category_id", jObj.getString("category_id"));
                        map.put("name", jObj.getString("name"));
                        map.put("image", jObj.getString("image"));
                        map.put("created_at", jObj.getString("created_at"));
                        map.put("updated_at", jObj.getString("updated_at"));
                        map.put("status", jObj.getString("status"));


                        mylist.add(map);
                    }

                }

            } catch (Exception e) {
                // Errors are only logged, so a failure looks the same to onPostExecute as an empty
                // reply.
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {

            if (mylist.isEmpty()) {
                pd.dismiss();

            } else {

                // Refers to the same list as mylist; nothing is copied.
                subcats_List1 = mylist;

                final int totallist1 = subcats_List1.size();

                for (int inc = 0; inc < totallist1; inc++) {
                    Log.i("Member name: ", String.valueOf(subcats_List1.get(inc)));
                }

                // Two columns: five rows, for example, fill three grid lines, and the last line
                // holds one cell.
                GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
                RecyclerView recyclerView = findViewById(R.id.subcate_list);
                // The adapter's bind and click code take contexts from the views, not from the
                // context passed in here.
                recyclerView.setAdapter(new SubCategoryAdapter(activity, subcats_List1));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setLayoutManager(llm);
                // The dialog is closed only after the adapter and layout manager are attached.
                pd.dismiss();

            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }
}
