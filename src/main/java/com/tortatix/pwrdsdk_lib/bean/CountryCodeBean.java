package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped list of the phone country codes the server offers.
 */
public class CountryCodeBean {

    @Expose
    @SerializedName("codes")
    private List<CountryCode> codes;

    /**
     * Null, not empty, when the reply has no codes key.
     */
    public List<CountryCode> getCodes() {
        return codes;
    }

    public static class CountryCode {
        @Expose
        @SerializedName("areaName")
        private String areaName;

        @Expose
        @SerializedName("countryCode")
        private String countryCode;

        public String getAreaName() {
            return areaName;
        }

        /**
         * Kept as a string, so leading zeros stay exactly as sent.
         */
        public String getCountryCode() {
            return countryCode;
        }
    }
}
