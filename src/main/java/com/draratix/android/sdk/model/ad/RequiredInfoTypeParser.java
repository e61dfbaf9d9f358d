/*
 * Converts a required-information type name from ad data into one of the BasicInputInfo type
 * constants.
 */
package com.draratix.android.sdk.model.ad;

/**
 * Parses the Information Type
 */
public final class RequiredInfoTypeParser {

    /**
     * Maps the [type] name to its internal numeric value
     */
    public static int parseType(String type) {
        // Throws an explicit NullPointerException up front, because a switch on a null String
        // would otherwise throw one without a message.
        if (type == null) {
            throw new NullPointerException("Name is null");
        }
        // Matching is exact and case-sensitive, so "date" or "Date " falls to the default case and
        // raises IllegalArgumentException.
        switch (type) {
            case "Date":
                return BasicInputInfo.TYPE_DATE;
            case "SingleSelectSet":
                return BasicInputInfo.TYPE_SINGLE_SELECT_SET;
            case "NaturalNumber":
                return BasicInputInfo.TYPE_NATURAL_NUMBER;
            default:
                throw new IllegalArgumentException("No enum constant com.draratix.android.sdk.api.data." +
                        "RequiredInformation.Type." + type);
        }
    }
}
