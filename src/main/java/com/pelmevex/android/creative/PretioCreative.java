package com.pelmevex.android.creative;

import com.pelmevex.android.service.manifest.AdCallQuery;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class PretioCreative extends AdController {
    private final AdCallQuery postParams = new ParamMap();
    /**
     * Hashtable rejects null keys and values, so addAsset with a null id or url throws
     * NullPointerException.
     */
    private final Map<String, String> assetUrls = new Hashtable<String, String>();
    private String json = null;
    /**
     * Stays 0 until fetchJson stores the "code" value from the response body.
     */
    private int statusCode;
    private File iframeFile;
    private String iframeUrl = "";
    private String pretioUrl = "";

    public PretioCreative(AdRequest request) {
        super(request, "pretio");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Map<String, String> getAssetUrls() {
        return assetUrls;
    }

    @Override
    public String getContent() {
        return content;
    };

    public void addAsset(String id, String url) {
        this.assetUrls.put(id,"file://" + url);
    }

    /**
     * Get Pretio Url
     *
     * @return the pretioUrl
     */
    public String getPretioUrl() {
        return pretioUrl;
    }

    /**
     * @param pretioUrl the pretioUrl to set
     */
    public void setPretioUrl(String pretioUrl) {
        this.pretioUrl = pretioUrl;
    }

    /**
     * @return the json
     */
    public String getJson() {
        return json;
    }

    /**
     * @param json the json to set
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Get Status Code
     *
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Get iframe url
     *
     * @return the iframeUrl
     */
    public String getIframeUrl() {
        return iframeUrl;
    }

    /**
     * @param iframeUrl the iframeUrl to set
     */
    public void setIframeUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }

    /**
     * @param iframeFile the iframeFile to set
     */
    public void setIframeFile(File iframeFile) {
        this.iframeFile = iframeFile;
    }

    /**
     * Get iframe params
     *
     * @return AdCallQuery
     */
    public AdCallQuery getPostParams() {
        // Returns the live query object; parameters added by callers persist on this creative.
        return this.postParams;
    }
};
