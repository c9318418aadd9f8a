/*
 * Shows one item's details, taken from the launching intent, with a three-image slider and live
 * like and dislike counts. Three AsyncTask inner classes each post a multipart form to
 * Splash.siteUrl, where a "function" part picks the server action, and parse the reply's
 * "FeedResult" array into the static list mylist. getlikescount runs once from onCreate. The like
 * and dislike clicks copy the current counts and a type code into fields and then start
 * insertlikescount. The call button starts sendSMS and opens the dialer at the same moment.
 * Because mylist is static and shared, each task replaces it in its own background step.
 */
package syon.com.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;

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

public class ItemSingleMain extends AppCompatActivity {
    
    Context context=this;

    /**
     * Filled once from intent extras in onCreate. id goes to the server as "pid" or "id", and
     * phone is both the dial target and the "uphone" form part.
     */
    String title,sid,cid,address,id,phone,description,image,image1,image2;
    TextView txt_pname,txt_address,txt_description;
    ImageView img,like,dislike;
    /**
     * Each task's doInBackground assigns a fresh list to mylist. onPostExecute reads this static
     * field rather than its result argument, so it sees whatever list the most recent background
     * step created.
     */
    public static ArrayList<HashMap<String,String>> mylist;
    public static ArrayList<HashMap<String, String>> mylist1;
    public static ArrayList<HashMap<String, String>> subcats_List1;
    public static ArrayList<HashMap<String, String>> subcats_List2;

    /**
     * "1" means like and "2" means dislike. A click handler sets it on the UI thread just before
     * starting insertlikescount, whose background thread then reads it.
     */
    String type="";

    Button btn_call;
    TextView txtlike,txtdislike;
    /**
     * Parsed from the count TextViews at click time and sent to the server unchanged, so the
     * displayed text is the source of these numbers.
     */
    int likecount,dislikecount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_single_main);

        // Bundle.getString returns null for a key that is absent, so a missing extra leaves the
        // matching field null rather than failing here.
        title = getIntent().getExtras().getString("itemname");
        id = getIntent().getExtras().getString("id");
        cid=getIntent().getExtras().getString("cid");
        sid=getIntent().getExtras().getString("sid");
        address = getIntent().getExtras().getString("addr");
        description = getIntent().getExtras().getString("description");
        image = getIntent().getExtras().getString("img");
        image1 = getIntent().getExtras().getString("img1");
        image2 = getIntent().getExtras().getString("img2");
        phone = getIntent().getExtras().getString("phone");


        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The title is inserted into the HTML without escaping, so any markup inside it is
        // interpreted along with the font tag that colours it white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));

        txt_pname=findViewById(R.id.itemname);
        txt_address =findViewById(R.id.txt_address);
        txt_description =findViewById(R.id.description);

        img=findViewById(R.id.imageView);

        btn_call=findViewById(R.id.btn_call);

        txt_pname.setText(title);
        // The description is rendered as HTML, so tags sent by the server show up as formatting.
        txt_description.setText(Html.fromHtml(description));
        txt_address.setText(address);



        // Always three slides, one per extra, whether or not a path is present.
        final String[] imageurls = {image,image1,image2};

        SliderLayout sliderLayout;

        sliderLayout = findViewById(R.id.slider);

        for(int a=0;a<imageurls.length;a++)
        {
            DefaultSliderView sliderView = new DefaultSliderView(context);
            // Each path is treated as relative and appended to Splash.imgUrl. A null path is
            // concatenated as the text "null", so that slide still gets a URL.
            sliderView.image(Splash.imgUrl+imageurls[a])
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            sliderLayout.addSlider(sliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Slides advance automatically with a 3000 ms interval.
        sliderLayout.setDuration(3000);

        // The standalone image shows only the first path, the same image as the first slide.
        Picasso.with(img.getContext()).load(Splash.imgUrl+image).into(img);


        like=findViewById(R.id.like);
        dislike=findViewById(R.id.dislike);

        txtlike=findViewById(R.id.txtlike);
        txtdislike=findViewById(R.id.txtdislike);

        // Loads the counts once. After this the two TextViews hold the only copy of the counts
        // that the click handlers read.
        new getlikescount().execute();

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // If the TextView text is not a plain integer, for example before getlikescount
                // has filled it, parseInt throws NumberFormatException on the UI thread.
                likecount=Integer.parseInt(txtlike.getText().toString());
                dislikecount=Integer.parseInt(txtdislike.getText().toString());
                // Set before execute so that the background thread sees the chosen type.
                type="1";
                // A new task is needed for each click because an AsyncTask instance can be
                // executed only once. Its onPostExecute replaces the displayed counts with the
                // server's.
                new insertlikescount().execute();
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                likecount=Integer.parseInt(txtlike.getText().toString());
                dislikecount=Integer.parseInt(txtdislike.getText().toString());
                type="2";
                new insertlikescount().execute();
            }
        });


        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Call Local Message

                new sendSMS().execute();

                //Call

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only prefills the number in the dialer, and the user must still
                // place the call. The SMS task started just above keeps running in the background
                // while the dialer is shown.
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });


    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();  // close this activity and return to previous activity (if there is any)
        return true;
    }

    /* Async task sending the call notification message */
    class sendSMS extends AsyncTask<String, String, ArrayList<HashMap<String,String>>> {
        /**
         * One dialog per task instance, created in onPreExecute and dismissed in both branches of
         * onPostExecute.
         */
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(String... params) {

            mylist = new ArrayList<>();
            mylist1 = new ArrayList<>();

            // try-with-resources closes the client on success and on failure. Any network or JSON
            // exception is logged, and whatever rows were added before it are returned.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                // Server URL
                String URL = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(URL);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                // SMSSent1 sends the item's phone as "uphone" and the value stored under the
                // "mobile" preference as "sphone".
                builder.addPart("function", new StringBody("SMSSent1", ContentType.TEXT_PLAIN));
                builder.addPart("uphone", new StringBody(phone, ContentType.TEXT_PLAIN));
                builder.addPart("sphone", new StringBody(Globals.loadPreferences(context,"mobile"), ContentType.TEXT_PLAIN));




                HttpEntity mpEntity = builder.build();
                httpPost.setEntity(mpEntity);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity); // Content as string
                    Log.i("RESPONSE userIdcheck", responseStr);



                    // The reply must be a JSON object holding a "FeedResult" array. Without it,
                    // getJSONArray throws and the catch below leaves mylist empty.
                    JSONObject jsonObj = new JSONObject(responseStr);
                    Log.e("",responseStr);
                    // Getting JSON Array node
                    JSONArray jArray = jsonObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String,String> map = new HashMap<>();
                        JSONObject c = jArray.getJSONObject(i);
                        // Each element must have both "result" and "message". A missing key throws
                        // and ends parsing at that element.
                        map.put("result", c.getString("result"));
                        map.put("message", c.getString("message"));
                        mylist.add(map);
                    }







                }


            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }

            return mylist;
        }

        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {

            // Both branches only dismiss the dialog, so the server's result and message are stored
            // in mylist but never shown.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {

                pd.dismiss();

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /* Async task submitting a like or dislike */
    class insertlikescount extends AsyncTask<String, String, ArrayList<HashMap<String,String>>> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(String... params) {

            mylist = new ArrayList<>();
            mylist1 = new ArrayList<>();

            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                // Server URL
                String URL = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(URL);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                // All values are sent as text, for example a likecount of 5 becomes "5". uid is
                // the value stored under the "uId" preference.
                builder.addPart("function", new StringBody("insertlikes", ContentType.TEXT_PLAIN));
                builder.addPart("pid", new StringBody(id, ContentType.TEXT_PLAIN));
                builder.addPart("uid", new StringBody(Globals.loadPreferences(context,"uId"), ContentType.TEXT_PLAIN));
                builder.addPart("likecount", new StringBody(String.valueOf(likecount), ContentType.TEXT_PLAIN));
                builder.addPart("dislikecount", new StringBody(String.valueOf(dislikecount), ContentType.TEXT_PLAIN));
                builder.addPart("type", new StringBody(type, ContentType.TEXT_PLAIN));




                HttpEntity mpEntity = builder.build();
                httpPost.setEntity(mpEntity);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity); // Content as string
                    Log.i("RESPONSE userIdcheck", responseStr);



                    JSONObject jsonObj = new JSONObject(responseStr);
                    Log.e("",responseStr);
                    // Getting JSON Array node
                    JSONArray jArray = jsonObj.getJSONArray("FeedResult");
                    // Each element must carry all eight keys. getString throws on the first
                    // missing one, which stops the loop, and the rows parsed so far are kept.
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String,String> map = new HashMap<>();
                        JSONObject c = jArray.getJSONObject(i);
                        map.put("id", c.getString("id"));
                        map.put("name", c.getString("name"));
                        map.put("image", c.getString("image"));
                        map.put("created_at", c.getString("created_at"));
                        map.put("updated_at", c.getString("updated_at"));
                        map.put("status", c.getString("status"));
                        map.put("likecount", c.getString("likecount"));
                        map.put("dislikecount", c.getString("dislikecount"));

                        mylist.add(map);
                    }







                }


            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }

            return mylist;
        }

        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {

            // An empty list, from a failure or an empty FeedResult, leaves the displayed counts as
            // they were.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {

                // Aliases mylist itself, so subcats_List1 and mylist now refer to the same list.
                subcats_List1 = mylist;
                int listsize = subcats_List1.size();

                    // Each pass overwrites both TextViews, so only the last row's counts remain on
                    // screen. Rows with likecounts 3 then 7 leave "7".
                    for (int j = 0; j < listsize; j++)
                    {
                        Log.i("Member name: ", String.valueOf(subcats_List1.get(j)));
                        txtlike.setText(subcats_List1.get(j).get("likecount"));
                        txtdislike.setText(subcats_List1.get(j).get("dislikecount"));
                    }

                pd.dismiss();

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /* Async task loading the like and dislike counts */
    class getlikescount extends AsyncTask<String, String, ArrayList<HashMap<String,String>>> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(String... params) {

            mylist = new ArrayList<>();
            mylist1 = new ArrayList<>();

            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                // Server URL
                String URL = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(URL);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                // Asks the server for the counts of this item only, keyed by its id.
                builder.addPart("function", new StringBody("getlikes", ContentType.TEXT_PLAIN));
                builder.addPart("id", new StringBody(id, ContentType.TEXT_PLAIN));




                HttpEntity mpEntity = builder.build();
                httpPost.setEntity(mpEntity);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String responseStr = EntityUtils.toString(resEntity); // Content as string
                    Log.i("RESPONSE userIdcheck", responseStr);



                    JSONObject jsonObj = new JSONObject(responseStr);
                    Log.e("",responseStr);
                    // Getting JSON Array node
                    JSONArray jArray = jsonObj.getJSONArray("FeedResult");
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String,String> map = new HashMap<>();
                        JSONObject c = jArray.getJSONObject(i);
                        map.put("id", c.getString("id"));
                        map.put("name", c.getString("name"));
                        map.put("image", c.getString("image"));
                        map.put("created_at", c.getString("created_at"));
                        map.put("updated_at", c.getString("updated_at"));
                        map.put("status", c.getString("status"));
                        map.put("likecount", c.getString("likecount"));
                        map.put("dislikecount", c.getString("dislikecount"));
                        mylist.add(map);
                    }







                }


            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }

            return mylist;
        }

        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {

            // On an empty or failed load the TextViews keep their layout text, and the like
            // handlers later parse that text.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {

                subcats_List1 = mylist;
                int listsize = subcats_List1.size();

                // As in insertlikescount, the last row's likecount and dislikecount are the ones
                // left displayed.
                for (int j = 0; j < listsize; j++)
                {
                    Log.i("Member name: ", String.valueOf(subcats_List1.get(j)));
                    txtlike.setText(subcats_List1.get(j).get("likecount"));
                    txtdislike.setText(subcats_List1.get(j).get("dislikecount"));
                }

                pd.dismiss();

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

}
