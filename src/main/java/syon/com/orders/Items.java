/*
 * Lists the items of one subcategory. onCreate reads the subcategory's name and id from the
 * intent, shows the name as a white action-bar title and starts getitems. That task posts function
 * "getitems" with the id to Splash.siteUrl and parses each "FeedResult" element into a map of nine
 * string fields. On the UI thread it then binds the list to the RecyclerView through ItemAdapter.
 * The parsed rows stay reachable through the static fields mylist and subcats_List1 after the task
 * ends.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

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

public class Items extends AppCompatActivity {

    /**
     * mylist is replaced at the start of every getitems run, and after a non-empty load
     * subcats_List1 points to the same list.
     */
    public static ArrayList<HashMap<String, String>> mylist;
    public static ArrayList<HashMap<String, String>> subcats_List1;
    public static ArrayList<HashMap<String, String>> subcats_List2;
    RecyclerView recyclerView;

    /******Shared Prefs Declarations********/
    public static final String USER_INFO = "UserPrefs";
    public static SharedPreferences getCookie;
    public static SharedPreferences putCookie;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private float initialX;
    private ViewFlipper mViewFlipper;
    private Context mContext;
    private Toolbar toolbar;

    private DrawerLayout drawerLayout;

    Context ctx=this;

    DBController controller = new DBController(this);
    Activity activity;
    /************* Declarations *************/
    String id,title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);


        // Only "subcatename" and "sid" are read. The sid value becomes the "sid" form part of the
        // request.
        title = getIntent().getExtras().getString("subcatename");
        id = getIntent().getExtras().getString("sid");


        /**** ActionBar Set Code Start ****/

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));

        /**** ActionBar Set Code End ****/

        /* Items Async Task */
        new getitems().execute();



    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();  // close this activity and return to previous activity (if there is any)
        return true;
    }



    /* Async task loading the items of the subcategory */
    class getitems extends AsyncTask<String, String, ArrayList<HashMap<String,String>>> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed in both branches of
            // onPostExecute.
            pd = Globals.createProgressDialog(ctx);
            pd.show();


        }

        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(String... params) {

            mylist = new ArrayList<>();

            // The client is closed on every path. Exceptions are logged and the rows parsed before
            // the failure are returned.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                // Server URL
                String URL = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(URL);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                builder.addPart("function", new StringBody("getitems", ContentType.TEXT_PLAIN));
                builder.addPart("sid", new StringBody(id, ContentType.TEXT_PLAIN));



                HttpEntity mpEntity = builder.build();
                httpPost.setEntity(mpEntity);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity); // Content as string
                    Log.i("RESPONSE userIdcheck", responseStr);



                    // The reply must be a JSON object with a "FeedResult" array. Otherwise
                    // getJSONArray throws and the list stays empty.
                    JSONObject jsonObj = new JSONObject(responseStr);
                    Log.e("",responseStr);
                    // Getting JSON Array node
                    JSONArray jArray = jsonObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String,String> map = new HashMap<>();
                        JSONObject c = jArray.getJSONObject(i);
                        // Every element needs all nine keys. A missing one throws, stops the loop
                        // and keeps only the earlier rows.
                        map.put("id", c.getString("id"));
                        map.put("category_id", c.getString("category_id"));
                        map.put("subcategory_id", c.getString("subcategory_id"));
                        map.put("description", c.getString("description"));
                        map.put("name", c.getString("name"));
                        map.put("image", c.getString("image"));
                        map.put("created_at", c.getString("created_at"));
                        map.put("updated_at", c.getString("updated_at"));
                        map.put("status", c.getString("status"));
                        mylist.add(map);
                    }







                }


            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }

            return mylist;
        }

        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {

            // With no rows the dialog is closed and the RecyclerView gets no adapter, so the
            // screen stays empty.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {

                subcats_List1 = mylist;
                int listsize = subcats_List1.size();

                for (int j = 0; j < listsize; j++)
                {
                    Log.i("Member name: ", String.valueOf(subcats_List1.get(j)));
                }



                // The view is looked up only once rows exist.
                RecyclerView recyclerView=findViewById(R.id.items_list);
                recyclerView.setHasFixedSize(true);
                // Configure the RecyclerView
                RecyclerView.LayoutManager itemsLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(itemsLayoutManager);


                // The adapter receives the static list reference itself.
                ItemAdapter adapter = new ItemAdapter(activity, subcats_List1);
                recyclerView.setAdapter(adapter);

                // Keeps up to 20 off-screen item views bound, so scrolling back to them does not
                // rebind them.
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                // notify an adapter that an item was inserted
                adapter.notifyItemInserted(subcats_List1.size()-1);
                itemsLayoutManager.scrollToPosition(0);

                pd.dismiss();

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }




}
