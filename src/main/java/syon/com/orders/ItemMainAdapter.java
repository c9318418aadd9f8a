/*
 * Binds rows with name, phone, address, HTML description and up to three images to cards. Tapping
 * the image or the details text opens ItemSingleMain with the row's values. Tapping the call icon
 * does two things at once: it starts a background sendSMS request and opens the dialer with the
 * number. sendSMS shows a progress dialog, posts a multipart form to Splash.siteUrl with the
 * function name, the tapped phone and the stored "mobile" preference, then parses the reply as
 * JSON with a "FeedResult" array. The static lists are shared by every instance, and each request
 * resets mylist and mylist1 to empty.
 */
package syon.com.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMainAdapter extends RecyclerView.Adapter<ItemMainAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> data;
    HashMap<String, String> mdata = new HashMap<String, String>();
    private Context context;
    private Activity activity;
    /**
     * Static and shared across all instances. doInBackground replaces mylist and mylist1 with new
     * empty lists. The subcats lists are not assigned in this class.
     */
    public static ArrayList<HashMap<String, String>> mylist, subcats_List1, mylist1, subcats_List2;

    public ItemMainAdapter(Context mcontext, ArrayList<HashMap<String, String>> mydata) {
        data = mydata;
        context = mcontext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_items_item_main, null);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind overwrites this shared field with the current row before the holder fields are
        // copied from it.
        mdata = data.get(position);

        holder.txtViewTitle.setText((data.get(position).get("name")).toString());
        Picasso.with(holder.imageView.getContext()).
                load(Splash.imgUrl + mdata.get("image")).
                into(holder.imageView);
        holder.id = mdata.get("id");
        holder.cid = mdata.get("category_id");
        holder.img = mdata.get("image");
        holder.img1 = mdata.get("image1");
        holder.img2 = mdata.get("image2");
        holder.description = mdata.get("description");
        holder.address = mdata.get("address");
        holder.phone = mdata.get("phone");
        holder.txtphone.setText(mdata.get("phone"));
        // Html.fromHtml renders the stored markup. The row must contain "description", because a
        // null value is not accepted here.
        holder.txtdesc.setText(Html.fromHtml(mdata.get("description")));

    }

    /**
     * An inner class rather than static, so the call listener can create sendSMS, which uses the
     * adapter's context for its dialog and preferences.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtViewTitle, txtviewmore, txtdesc;
        public ImageView imageView, imgcall;
        public TextView txtViewId, txtphone;
        public RelativeLayout lytcity;
        CardView crdImage;
        String id = "";
        String cid;
        String sid;
        String img;
        String img1;
        String img2;
        String name;
        String description;
        String address;
        String phone;


        public ViewHolder(View itemView) {
            super(itemView);

            txtViewTitle = itemView.findViewById(R.id.txt_title);
            imageView = itemView.findViewById(R.id.imageView);
            crdImage = itemView.findViewById(R.id.cardView);
            txtdesc = itemView.findViewById(R.id.txt_desc);
            txtviewmore = itemView.findViewById(R.id.txt_viewdetails);
            imgcall = itemView.findViewById(R.id.call);
            txtphone = itemView.findViewById(R.id.txt_phone);


            // Both this listener and the image listener send identical extras. The phone extra is
            // read from the displayed text rather than the phone field.
            txtviewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), ItemSingleMain.class);
                    intent.putExtra("itemname", txtViewTitle.getText().toString());
                    intent.putExtra("cid", cid);
                    intent.putExtra("description", description);
                    intent.putExtra("id", id);
                    intent.putExtra("img", img);
                    intent.putExtra("img1", img1);
                    intent.putExtra("img2", img2);
                    intent.putExtra("addr", address);
                    intent.putExtra("phone", txtphone.getText().toString());
                    view.getContext().startActivity(intent);

                }
            });


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), ItemSingleMain.class);
                    intent.putExtra("itemname", txtViewTitle.getText().toString());
                    intent.putExtra("cid", cid);
                    intent.putExtra("description", description);
                    intent.putExtra("id", id);
                    intent.putExtra("img", img);
                    intent.putExtra("img1", img1);
                    intent.putExtra("img2", img2);
                    intent.putExtra("addr", address);
                    intent.putExtra("phone", txtphone.getText().toString());
                    view.getContext().startActivity(intent);

                }
            });

            imgcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The number is taken from the displayed text at tap time. The background
                    // request and the dialer both start from this one tap, without waiting for
                    // each other.
                    phone = txtphone.getText().toString();
                    new sendSMS().execute(phone);

                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + txtphone.getText().toString()));
                    view.getContext().startActivity(intent);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The dialog field is therefore created and dismissed on the UI thread.
     */
    class sendSMS extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            mylist = new ArrayList<HashMap<String, String>>();
            mylist1 = new ArrayList<HashMap<String, String>>();
            // This fallback is returned when the request throws or the response has no entity. It
            // is not JSON, so onPostExecute's parse fails on it.
            String result = "false-!-Sorry! Network error";

            // Try-with-resources closes the client when the block ends, including on an exception.
            try (CloseableHttpClient httpclient = HttpClients.createDefault()) {

                StringBody function = new StringBody("SMSSent1", ContentType.TEXT_PLAIN);

                StringBody uphone = new StringBody(params[0], ContentType.TEXT_PLAIN);

                // The sender phone is whatever was saved under "mobile". It is "" if nothing was
                // stored.
                StringBody sphone = new StringBody(Globals.loadPreferences(context, "mobile"), ContentType.TEXT_PLAIN);

                final String url_siteaddress = Splash.siteUrl;

                HttpPost httppost = new HttpPost(url_siteaddress);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addPart("function", function);
                builder.addPart("uphone", uphone);
                builder.addPart("sphone", sphone);

                HttpEntity httpEntity = builder.build();
                httppost.setEntity(httpEntity);
                CloseableHttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {

                    // The whole body is read as a string, and that string becomes the value passed
                    // to onPostExecute.
                    result = EntityUtils.toString(resEntity);
                    Log.i("RESPONSE userIdcheck", result);
                    Log.e("", result);


                }
            } catch (Exception e) {
                // Any failure, whether network, I/O or HTTP client, is only logged, and the
                // fallback string is kept.
                Log.e("Exception:", e.toString());
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String s) {

            // A JSONException, from the fallback string or from a reply without "FeedResult", is
            // printed. Because the dismiss comes after the try, the dialog closes either way.
            try {
                // Getting JSON Array
                JSONObject object = new JSONObject(s);
                JSONArray arr = object.getJSONArray("FeedResult");
                for (int i = 0; i < arr.length(); i++) {
                    arr.getJSONObject(i);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            pd.dismiss();
        }
    }
}
