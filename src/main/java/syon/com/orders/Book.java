/*
 * Booking form screen that takes three ids from the launching intent and checks the name field and
 * network on submit. It copies every field into instance strings and runs a background task. That
 * task posts the strings, the ids and the stored user id as a multipart "insertrequest" to the
 * site URL. The JSON reply's "FeedResult" entries are parsed into the static mylist. Back on the
 * UI thread, each entry's message is shown, and any result other than "false" reopens MainActivity
 * as a fresh task and closes this screen.
 */
package syon.com.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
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

public class Book extends AppCompatActivity {
 EditText edt_name,edt_phone,edt_email,edt_cphone,edt_issue,edt_address;
 String name,phone,email,cphone,issue,address;
 Button btn_submit;
 public static ArrayList<HashMap<String, String>> mylist;
 public static ArrayList<HashMap<String, String>> subcats_List1;
 public static ArrayList<HashMap<String, String>> subcats_List2;
 Context ctx = this;
String pid,cid,sid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		// getExtras() assumes the starting intent carries extras; the three ids are sent unchanged
		// as the pid, cid and sid parts of the request.
		pid=getIntent().getExtras().getString("pid");
		cid=getIntent().getExtras().getString("cid");
		sid=getIntent().getExtras().getString("sid");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">BOOK</font>"));

		edt_name=findViewById(R.id.edt_name);
		edt_phone=findViewById(R.id.edt_mobile);
		edt_cphone=findViewById(R.id.edt_altmobile);
		edt_email=findViewById(R.id.edt_email);
		edt_issue=findViewById(R.id.edt_issue);
		edt_address=findViewById(R.id.edt_Address);

		btn_submit=findViewById(R.id.btn_sub);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the name is required; the other fields may be left empty and are then
				// posted as empty strings.
				if (TextUtils.isEmpty(edt_name.getText())) {
					edt_name.setError("Name is required!");
				}
				else if (!Globals.haveInternet(ctx)) {
					Globals.showAlert(ctx, "No network",
						"Please check your internet connection");
				} else {
					// Values are copied out of the views here, on the UI thread, so doInBackground
					// reads only plain strings.
					name=edt_name.getText().toString();
					phone=edt_phone.getText().toString();
					cphone=edt_cphone.getText().toString();
					email=edt_email.getText().toString();
					issue=edt_issue.getText().toString();
					address=edt_address.getText().toString();

					new sendrequest()
							.execute();

				}
			}
		});

}

	@Override
	public boolean onSupportNavigateUp() {
		// The action-bar up arrow behaves exactly like the back button.
		onBackPressed();

		return true;
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground runs the network call off the main
	 * thread, and onPostExecute reads the parsed entries and dismisses the dialog on the UI
	 * thread.
	 */
	class sendrequest extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=Globals.createProgressDialog(ctx);
			pd.show();
		}


		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			// A fresh list is created on every run. If the request or parsing throws, the
			// exception is only logged and the list comes back empty or partly filled.
			mylist = new ArrayList<HashMap<String, String>>();

			try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
				String url = Splash.siteUrl;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder mpEntity = MultipartEntityBuilder
						.create().addPart("function",
								new StringBody("insertrequest", ContentType.TEXT_PLAIN))
						.addPart("pid",
								new StringBody(pid, ContentType.TEXT_PLAIN))
						.addPart("cid",
								new StringBody(cid, ContentType.TEXT_PLAIN))
						.addPart("sid",
								new StringBody(sid, ContentType.TEXT_PLAIN))

						.addPart("name",
								new StringBody(name,ContentType.TEXT_PLAIN))
						.addPart("phone",
								new StringBody(phone,ContentType.TEXT_PLAIN))
						.addPart("conformphone",
								new StringBody(cphone,ContentType.TEXT_PLAIN))
						.addPart("email",
								new StringBody(email,ContentType.TEXT_PLAIN))
						.addPart("problem",
								new StringBody(issue,ContentType.TEXT_PLAIN))
						.addPart("address",
								new StringBody(address,ContentType.TEXT_PLAIN))

						.addPart("uid",
								new StringBody(Globals.loadPreferences(ctx,"uId"),ContentType.TEXT_PLAIN));
				org.apache.hc.core5.http.HttpEntity entity = mpEntity.build();
				httppost.setEntity(entity);
				HttpEntity httpEntity = httpclient.execute(httppost).getEntity();
				if (httpEntity != null) {
					String responseStr = EntityUtils.toString(httpEntity);
					Log.i("RESPONSE userIdcheck", responseStr);
					// parsing starts
					JSONObject jObj = new JSONObject(responseStr);
					Log.e("", responseStr);
					// The reply must be an object with a "FeedResult" array whose items each hold
					// result, id and msg; a missing key throws JSONException, which the catch
					// below logs.
					JSONArray jarray = jObj.getJSONArray("FeedResult");
					for (int rr = 0; rr < jarray.length(); rr++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = jarray.getJSONObject(rr);
						map.put("result", jsonObject.getString("result"));
						map.put("id", jsonObject.getString("id"));
						map.put("msg", jsonObject.getString("msg"));

						mylist.add(map);

					}

				}
			} catch (Exception e) {
				Log.e("Exception:", e.toString());

			}
			return mylist;
		}



		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			// Works from the static mylist, which is the same list doInBackground returned, and
			// also exposes it through subcats_List1.
			subcats_List1 = mylist;
			// An empty list, whether from a failure or a reply with no entries, just closes the
			// dialog and shows no message.
			if (mylist.isEmpty()) {
				 pd.dismiss();

			} else {

				for (int i = 0; i < mylist.size(); i++) {

					// A result of "false", in any letter case, shows the message and keeps the
					// form open; any other value shows the message and leaves for the main screen.
					if (mylist.get(i).get("result").equalsIgnoreCase("false")) {
						Globals.showAlert(ctx, "User", mylist.get(i)
								.get("msg"));

					} else {
						Globals.showAlert(ctx, "User", mylist.get(i)

								.get("msg"));

						Intent intent = new Intent(Book.this, MainActivity.class);
						// NEW_TASK together with CLEAR_TASK removes the existing activities, so
						// MainActivity starts as the only screen, and finish() ends this one.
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
