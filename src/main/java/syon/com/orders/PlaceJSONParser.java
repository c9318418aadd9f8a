/*
 * Turns a Places autocomplete JSON reply into a list of one-key maps, keeping each prediction's
 * "description" in reply order.
 */
package syon.com.orders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places autocomplete reply: one map per entry of "predictions", holding its
 * "description".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        // A reply without "predictions" throws JSONException to the caller, and an empty array
        // gives an empty list.
        JSONArray predictions = jObject.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            HashMap<String, String> place = new HashMap<String, String>();
            // A prediction without "description" throws, so one bad entry fails the whole parse.
            place.put("description", predictions.getJSONObject(i).getString("description"));
            places.add(place);
        }
        return places;
    }
}
