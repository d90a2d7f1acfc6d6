/*
 * Parses the text form of a MaxAd into its ad unit id, format, third-party placement id and
 * network name, so HookManager can read these from a MaxAd's toString. All parsing happens in the
 * constructor, and any field it does not find stays null. isValid reports whether the three values
 * needed for recording are present.
 */
package com.talvirio.sdk.ads.bidding.entity;

import android.text.TextUtils;

public class DuplicateMaxAd {
    public DuplicateMaxAd(String source) {
        // Null or empty input leaves every field null, so isValid returns false.
        if (TextUtils.isEmpty(source)) {
            return;
        }

        // Every space is removed first, including spaces inside values, and then only the text
        // between the first "{" and the first "}" is kept. For example, "X{ adUnitId=abc,
        // format=INTER }" becomes "adUnitId=abc,format=INTER". A value containing a comma is cut
        // at that comma.
        source = source.replace(" ", "");
        int startIndex = source.indexOf("{");
        int endIndex = source.indexOf("}");
        source = source.substring(startIndex + 1, endIndex);
        String[] param = source.split(",");

        for (String s : param) {
            // The -1 limit keeps an empty value, so "format=" gives the value "". Each segment
            // must contain "=" for pair[1] to exist. Keys not listed in the switch are skipped.
            String[] pair = s.split("=", -1);
            String key = pair[0];
            String value = pair[1];
            switch (key) {
                case "adUnitId":
                    setAdUnitId(value);
                    break;
                case "format":
                    setFormat(value);
                    break;
                case "thirdPartyAdPlacementId":
                    setThirdPartyAdPlacementId(value);
                    break;
                case "networkName":
                    // Only networkName has its single quotes stripped, so 'Foo' becomes Foo; the
                    // other values keep any quotes they have.
                    setNetworkName(value.replace("'",""));
                    break;
            }
        }
    }


    private String adUnitId;
    private String format;
    private String thirdPartyAdPlacementId;
    private String networkName;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setThirdPartyAdPlacementId(String thirdPartyAdPlacementId) {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
    }

    /**
     * networkName is not part of this check.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(thirdPartyAdPlacementId) && !TextUtils.isEmpty(format);
    }

    @Override
    public String toString() {
        return "DuplicateMaxAd{" +
                "adUnitId='" + adUnitId + '\'' +
                ", thirdPartyAdPlacementId='" + thirdPartyAdPlacementId + '\'' +
                ", format='" + format + '\'' +
                ", networkName='" + networkName + '\'' +
                '}';
    }
}
