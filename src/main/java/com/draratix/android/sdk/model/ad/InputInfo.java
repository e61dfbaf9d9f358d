/*
 * Describes a required input by title and name; parseInputInfo turns one JSON entry into a Result
 * holding either a BasicInputInfo or, for a single-select set, a RequiredInfoValues that wraps it
 * with its options.
 */
package com.draratix.android.sdk.model.ad;

import com.draratix.android.sdk.utility.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One piece of information the user is asked for before an offer.
 */
public interface InputInfo {
    String getTitle();

    String getName();

    /**
     * Parses one entry of the required information list, e.g.
     * {"title": "Birthday", "name": "birthday", "type": "Date"}; a "SingleSelectSet" entry also
     * carries its options as "values": [{"label": "Yes", "value": "1"}, ...].
     */
    static Result<InputInfo> parseInputInfo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String title = json.getString("title");
            String name = json.getString("name");
            // A missing title, name or type makes getString throw JSONException, which ends up as
            // failure code 1 below.
            int type = RequiredInfoTypeParser.parseType(json.getString("type"));
            BasicInputInfo info = new BasicInputInfo(title, name, type);
            if (type != BasicInputInfo.TYPE_SINGLE_SELECT_SET) {
                return new Result.Success<InputInfo>(info);
            }
            // Only single-select sets need "values": without it getJSONArray throws and the whole
            // entry fails; an empty array gives no options, and one malformed option also fails
            // the entry.
            JSONArray valuesJson = json.getJSONArray("values");
            ArrayList<LabelValue> values = new ArrayList<LabelValue>();
            for (int i = 0; i < valuesJson.length(); i++) {
                JSONObject valueJson = valuesJson.getJSONObject(i);
                values.add(new LabelValue(valueJson.getString("label"), valueJson.getString("value")));
            }
            return new Result.Success<InputInfo>(new RequiredInfoValues(info, values));
        } catch (JSONException e) {
            // Code 1 marks malformed JSON, while code 2 below marks any runtime exception raised
            // during parsing, so callers can tell the two apart.
            return new Result.Failure("Exception parsing required information.", 1, e);
        } catch (RuntimeException e) {
            // An unknown or missing type name.
            return new Result.Failure("Invalid required information type.", 2, e);
        }
    }
}
