/*
 * Shows the items of one category picked by the launching screen. onCreate reads the category
 * extras and starts getitems, which posts them to the server on a worker thread. It splits the
 * JSON reply into two static lists: item rows for a vertical list, and rows whose images fill a
 * slider and whose phone and email feed the call button. The call button does nothing until
 * getitems has loaded at least one slider row; after that it starts sendSMS, which posts that
 * number with the stored mobile value, and opens the dialer. The book button opens Book for this
 * category.
 */
package syon.com.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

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

public class ItemsMain extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ViewFlipper mViewFlipper;
    private float initialX;
    private Context mContext;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static final String USER_INFO = "UserPrefs";
    public static SharedPreferences getCookie, putCookie;
    Activity activity = this;
    /**
     * These intent extras are copied in onCreate and sent by getitems; phone1 and email are filled
     * later from the last slider row.
     */
    String title, id, location, email, type, phone1;
    DBController controller = new DBController(this);
    RecyclerView recyclerView;
    Context ctx = this;
    /**
     * These static lists are shared by every ItemsMain instance and by both tasks. getitems fills
     * mylist with item rows and mylist1 with slider rows, and sendSMS replaces both with new
     * lists, so their contents change whenever either task runs.
     */
    public static ArrayList<HashMap<String, String>> mylist = null;
    public static ArrayList<HashMap<String, String>> subcats_List1 = null;
    public static ArrayList<HashMap<String, String>> subcats_List2 = null;
    public static ArrayList<HashMap<String, String>> mylist1 = null;
    private Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_main);
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with catename, id, location and type set.
        title = getIntent().getExtras().getString("catename");
        id = getIntent().getExtras().getString("id");
        location = getIntent().getExtras().getString("location");
        type = getIntent().getExtras().getString("type");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is wrapped in a font tag and parsed by Html.fromHtml so the action bar shows
        // it in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));
        Toast.makeText(this, location, Toast.LENGTH_SHORT).show();
        // Both branches start the same task, so every type value leads to the same request; the
        // type itself is still sent to the server.
        if (type == "1") {
            new getitems().execute();
        } else {
            new getitems().execute();
        }
        Button btn_call = findViewById(R.id.button2);
        Button btn_book = findViewById(R.id.button3);
        btn_call.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no number loaded yet, or no slider rows, there is nobody to call.
                        if (phone1 == null) return;
                        // The notify request and the dialer start together; the task reads phone1
                        // on its own thread and does not hold up the dial.
                        new sendSMS().execute();
                        // ACTION_DIAL only fills the dialer with the number, and the user still
                        // places the call, so no call permission is involved.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phone1));
                        startActivity(callIntent);
                    }
                }
        );
        btn_book.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Uses the outer activity field as the context, since this inside an
                        // anonymous listener is the listener.
                        Intent intent = new Intent(activity, Book.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("cid", id);
                        intent.putExtra("sid", "0");
                        intent.putExtra("pid", "0");

                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground makes the network
     * call, and onPostExecute builds the slider and list and dismisses the dialog.
     */
    class getitems extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>>  doInBackground(String... param) {
            // The lists are replaced before the request, so on any failure below they stay empty
            // rather than null, and onPostExecute can call isEmpty and size without a null check.
            mylist = new ArrayList<>();
            mylist1 = new ArrayList<>();
            JSONObject jObj = null;
            JSONArray jArray;
            // try-with-resources closes the client when the block ends, including when an
            // exception is thrown.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String uri = Splash.siteUrl;
                HttpPost httppost = new HttpPost(uri);
                HttpEntity httpEntity =  MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getitemsmain", ContentType.TEXT_PLAIN))
                        .addPart("cid", new StringBody(id, ContentType.TEXT_PLAIN))
                        .addPart("address", new StringBody(location, ContentType.TEXT_PLAIN))
                        .addPart("type", new StringBody(type, ContentType.TEXT_PLAIN))
                        .build();
                httppost.setEntity(httpEntity);
                // The call blocks this worker thread until the reply arrives, which is why it runs
                // in doInBackground and not on the UI thread.
                CloseableHttpResponse response = httpClient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    final String responseStr = EntityUtils.toString(resEntity);
                    Log.i("RESPONSE userIdcheck", responseStr);
                    jObj = new JSONObject(responseStr);
                    Log.e("", responseStr);
                    // The reply must be an object with arrays FeedResult and FeedResult1.
                    // getJSONArray or getString throws if a key is missing, the catch below logs
                    // it, and rows parsed before the failure stay in the lists. For example, if
                    // the third item lacks image2, mylist keeps two rows and FeedResult1 is never
                    // read, so the slider stays empty.
                    jArray = jObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject item = jArray.getJSONObject(i);
                        map.put("id", item.getString("id"));
                        // The server field mcategory_id is stored under the key category_id.
                        map.put("category_id", item.getString("mcategory_id"));
                        map.put("description", item.getString("description"));
                        map.put("name", item.getString("name"));
                        map.put("image", item.getString("image"));
                        map.put("address", item.getString("address"));
                        map.put("phone", item.getString("phone"));
                        map.put("created_at", item.getString("created_at"));
                        map.put("updated_at", item.getString("updated_at"));
                        map.put("status", item.getString("status"));
                        map.put("image1", item.getString("image1"));
                        map.put("image2", item.getString("image2"));
                        mylist.add(map);
                    }
                    jArray = jObj.getJSONArray("FeedResult1");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject item = jArray.getJSONObject(i);
                        map.put("id", item.getString("id"));
                        map.put("name", item.getString("name"));
                        map.put("image", item.getString("image"));
                        map.put("phone", item.getString("phone"));
                        map.put("email", item.getString("email"));
                        map.put("status", item.getString("status"));
                        mylist1.add(map);
                    }
                }
            } catch (Exception e) {
                // Network, JSON and missing-key errors all end here and are only logged; the user
                // sees an empty screen with no message.
                Log.e("Exception:", e.toString());
            }
            // onPostExecute ignores this value and reads the static mylist and mylist1 fields
            // directly.
            return mylist;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // With no item rows only the slider is built and the list view is left without an
            // adapter; each branch dismisses the dialog itself.
            if (mylist.isEmpty()) {
                SliderLayout sliderLayout = findViewById(R.id.slider);
                // Each slider row adds one slide. phone1 and email are overwritten on every pass,
                // so they end up holding the last row's values: with three rows, the call button
                // dials the third row's phone. With no rows they keep their earlier values, which
                // are null on first load.
                for(int i = 0; i < mylist1.size(); i++){
                    DefaultSliderView sliderView = new DefaultSliderView(ctx);
                    // Each image value is appended to Splash.imgUrl to form the URL, so it must be
                    // a path under that base.
                    sliderView.image(Splash.imgUrl+mylist1.get(i).get("image").toString())
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    sliderLayout.addSlider(sliderView);
                    phone1 = mylist1.get(i).get("phone");
                    email = mylist1.get(i).get("email");
                }
                sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderLayout.setCustomAnimation(new DescriptionAnimation());
                // Each slide stays 3000 ms before the slider moves on.
                sliderLayout.setDuration(3000);
                pd.dismiss();
            } else {
                // subcats_List1 now points at the same list object as mylist. When sendSMS later
                // assigns a new list to mylist, this reference and the adapter keep the old rows,
                // so the displayed items remain after a call-button press.
                subcats_List1 = mylist;
                int count = subcats_List1.size();
                // Logs every row; the loop has no other effect.
                for (int i = 0; i < count; i++) {
                    Log.i("Member name: ", String.valueOf(subcats_List1.get(i)));
                }
                SliderLayout sliderLayout = findViewById(R.id.slider);
                for(int i = 0; i < mylist1.size(); i++){
                    DefaultSliderView sliderView = new DefaultSliderView(ctx);
                    sliderView.image(Splash.imgUrl+mylist1.get(i).get("image").toString())
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    sliderLayout.addSlider(sliderView);
                    phone1 = mylist1.get(i).get("phone");
                    email = mylist1.get(i).get("email");
                }
                sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderLayout.setCustomAnimation(new DescriptionAnimation());
                sliderLayout.setDuration(3000);
                RecyclerView recyclerView = findViewById(R.id.items_list);
                // A fixed size lets RecyclerView skip measuring itself again when items change,
                // because its size does not depend on the content.
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                ItemMainAdapter adapter = new ItemMainAdapter(activity, subcats_List1);
                recyclerView.setAdapter(adapter);
                // Keeps up to 20 off-screen item views bound, so scrolling back to them does not
                // rebind.
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // This branch has at least one row, so size()-1 is a valid index: with 4 rows it
                // reports position 3 as inserted.
                adapter.notifyItemInserted(subcats_List1.size() - 1);
                mLayoutManager.scrollToPosition(0);
                pd.dismiss();
            }
        }
    }

    /**
     * Reports the call to the server by posting the dialed number as uphone and the value saved
     * under mobile as sphone. The reply rows are parsed, but onPostExecute only dismisses the
     * progress dialog whatever they say.
     */
    class sendSMS extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() { pd = Globals.createProgressDialog(ctx); pd.show(); super.onPreExecute(); }

        @Override
        protected ArrayList<HashMap<String, String>>  doInBackground(String... param) {
            // Replaces the shared static lists, so after a call mylist and mylist1 no longer hold
            // the item and slider rows; mylist1 stays empty because this reply only fills mylist.
            mylist = new ArrayList<>();
            mylist1 = new ArrayList<>();
            JSONObject jObj = null;
            JSONArray jArray;
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String uri = Splash.siteUrl;
                HttpPost httppost = new HttpPost(uri);
                HttpEntity httpEntity =  MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("SMSSent1", ContentType.TEXT_PLAIN))
                        .addPart("uphone", new StringBody(phone1, ContentType.TEXT_PLAIN))
                        .addPart("sphone", new StringBody(Globals.loadPreferences(ctx, "mobile"), ContentType.TEXT_PLAIN))
                        .build();
                httppost.setEntity(httpEntity);
                CloseableHttpResponse response = httpClient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    final String responseStr = EntityUtils.toString(resEntity);
                    Log.i("RESPONSE userIdcheck", responseStr);

                    jObj = new JSONObject(responseStr);
                    Log.e("", responseStr);
                    // Each FeedResult row must have result and message; a missing key stops
                    // parsing at that row.
                    jArray = jObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        jObj = jArray.getJSONObject(i);
                        map.put("result", jObj.getString("result"));
                        map.put("message", jObj.getString("message"));
                        mylist.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // Both outcomes only close the dialog; the server's result and message are not shown.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {
                pd.dismiss();
            }
        }
    }
}
