/*
 * Holds the no-ad message style and the user info form style read from the ad response.
 * UiComponentsParser builds an instance from a JSON string and falls back to defaults on null
 * input, malformed JSON or a missing section. A JSONException therefore yields default components
 * instead of propagating to the caller.
 */
package com.draratix.android.sdk.model.ad;

import com.draratix.android.sdk.footer.Footer;
import com.draratix.android.sdk.utility.Logger;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class UiComponents {
    public final TitleStyle noAd;
    public final UserInfoForm userInfoForm;

    public UiComponents(TitleStyle noAd, UserInfoForm userInfoForm) {
        Intrinsics.checkNotNullParameter(noAd, "noAd");
        Intrinsics.checkNotNullParameter(userInfoForm, "userInfoForm");
        this.noAd = noAd;
        this.userInfoForm = userInfoForm;
    }

    public static final class UiComponentsParser {

        /**
         * Parse the UI Components section of the ad response JSON
         * Returns the UiComponents instance parsed from the UI Components section.
         * If there is any custom UI, utilize it if valid
         *
         * @param jsonString - The JSON string of the ad data
         */
        public static UiComponents parse(String jsonString) {
            // A null string yields the default no-ad style and an empty user info form.
            if (jsonString == null) {
                return new UiComponents(
                        TitleStyle(),
                        emptyUserInfoForm()
                );
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                UserInfoForm userInfoForm;
                // A JSONException here, for example "no_ad" holding a string instead of an object,
                // discards everything parsed so far. An already-built user info form is replaced
                // by defaults too.
                try {
                    if (jsonObject.has("user_info_form")) {
                        JSONObject uiJson =
                                jsonObject.getJSONObject("user_info_form");
                        Intrinsics.checkNotNullExpressionValue(uiJson, "json.getJSONObject(FIELD_USER_INFO_FORM)");
                        Intrinsics.checkNotNullParameter(uiJson, "json");
                        // Any exception while reading the form's fields, including one from footer
                        // parsing, resets only the user info form and lets no_ad parsing continue.
                        try {
                            String title = uiJson.optString("title", "");
                            // The form's default color has no leading '#', while the no-ad default
                            // "#282828" does.
                            String titleColor = uiJson.optString("title_color", "FFFFFF");
                            // optInt returns 16 when the key is missing or its value cannot be
                            // read as a number.
                            int titleSize = uiJson.optInt("title_size", 16);
                            Footer footer = Footer.FooterParser.parse(uiJson.optJSONObject("footer"));
                            Intrinsics.checkNotNullExpressionValue(title, "title");
                            Intrinsics.checkNotNullExpressionValue(titleColor, "titleColor");
                            userInfoForm = new UserInfoForm(title, titleColor, titleSize, footer);
                        } catch (Exception exception) {
                            userInfoForm = emptyUserInfoForm();
                        }
                    } else {
                        userInfoForm = emptyUserInfoForm();
                    }
                    TitleStyle noAd;
                    if (jsonObject.has("no_ad")) {
                        JSONObject noAdJson = jsonObject.getJSONObject("no_ad");
                        Intrinsics.checkNotNullExpressionValue(noAdJson, "json.getJSONObject(FIELD_NO_AD)");
                        Intrinsics.checkNotNullParameter(noAdJson, "json");
                        String title =
                                noAdJson.optString("title", "This ad is not available based on your response. Tap close or the back key to continue.");
                        String titleColor = noAdJson.optString("title_color", "#282828");
                        int titleSize = noAdJson.optInt("title_size", 18);
                        Intrinsics.checkNotNullExpressionValue(title, "title");
                        Intrinsics.checkNotNullExpressionValue(titleColor, "titleColor");

                        noAd = new TitleStyle(title, titleColor, titleSize);
                    } else {
                        noAd = TitleStyle();
                    }

                    return new UiComponents(
                            noAd,
                            userInfoForm
                    );
                } catch (JSONException exception) {
                    Logger.e("Exception parsing UI Components");
                    return new UiComponents(
                            TitleStyle(),
                            emptyUserInfoForm()
                    );
                }
            } catch (JSONException exception) {
                Logger.e("Exception parsing UI Components");
                return new UiComponents(
                        TitleStyle(),
                        emptyUserInfoForm()
                );
            }
        }

        /**
         * Builds the default no-ad style used whenever the no_ad section is absent or parsing
         * fails.
         */
        private static TitleStyle TitleStyle() {
            return new TitleStyle("This ad is not available based on your response. Tap close or the back key to continue.", "#282828", 18);
        }

        private static UserInfoForm emptyUserInfoForm() {
            // The default form has an empty title and uses Footer.EMPTY, so callers never receive
            // a null footer.
            return new UserInfoForm("", "FFFFFF", 16, Footer.EMPTY);
        }
    }
}
