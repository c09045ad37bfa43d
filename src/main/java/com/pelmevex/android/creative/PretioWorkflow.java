/*
 * Turns a pretio creative's HTML into enriched HTML. process reads ids and settings from markers
 * in the HTML, builds a query with populateIframeParams and posts it with fetchJson. If the JSON
 * code is 200 and assets and storage are available, it queues downloads of the iframe and each
 * asset. On success, the done callback runs injectHtml, which fills the placeholders and calls
 * complete; otherwise the creative goes to runStep, or to fail with code 10 when storage is
 * missing.
 */
package com.pelmevex.android.creative;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.AdCreative;
import com.pelmevex.android.service.config.AdResponse;
import com.pelmevex.android.service.api.AssetDownloader;
import com.pelmevex.android.service.util.MiscUtils;
import com.pelmevex.android.service.manifest.AdCallQuery;
import com.pelmevex.android.service.util.DebugLog;
import com.pelmevex.android.service.web.JsInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class PretioWorkflow extends AbstractWorkflow {
    public PretioWorkflow() {
        super("pretio");
    }

    /**
     * Returns the same creative on every path; once downloads are queued it returns before they
     * finish, and the result arrives later through a callback.
     */
    @Override
    public AdController process(final AdController creativeDef, final WorkflowContext ctx) {
        PretioCreative creative = (PretioCreative)creativeDef;
        try {
            String html = creative.getHtml();
            String url = creative.getUrl();
            // The greedy group reaches the last quote before the closing >, e.g. <html id="abc">
            // gives abc.
            String creativeId = ctx.extract(html, "<html\\s*id=\"(.*)\"\\s*>", 1);

            if (creativeId == null) {
                DebugLog.debug("could not extract creative id from url: " + url);
                DebugLog.debug("html: " + html);
                runStep(creative, ctx);
                return creative;
            }
            creative.setCreativeId(creativeId);
            creative.setPretioUrl(ctx.extract(html, "<!--\\s*pretio_url\\s*=\\s*\"(.*)\"\\s*-->", 1));

            // Non-greedy and spacing-exact: the HTML must hold euui" : "value" with one space each
            // side of the colon; adid below works the same way.
            String userId = ctx.extract(html, "euui\" : \"(.*?)\"", 1);
            creative.setUserId(userId);

            String adId = ctx.extract(html, "adid\" : \"(.*?)\"", 1);
            creative.setAdUnitId(adId);

            AdCallQuery requestParams = creative.getPostParams();
            populateIframeParams(requestParams, creative, ctx);

            // The query's string form serves as the POST URL; fetchJson stores the JSON text and
            // its code and url fields on the creative.
            fetchJson(creative, requestParams.toString());

            // This is the code field of the JSON body, not the HTTP status, which fetchJson never
            // checks.
            if(creative.getStatusCode() != 200){
                DebugLog.debug("No Pretio reward avail. Response:"+creative.getStatusCode());
                runStep(creative, ctx);
                return creative;
            }

            Map<String, AdCreative> assets = ctx.getAdManager().getAssets(creativeId);
            if (assets == null) {
                runStep(creative, ctx);
                return creative;
            }

            if (!MiscUtils.isExternalStorageMounted()) {
                fail(creative, ctx, 10, "SD card is not available");
                return creative;
            }

            creative.setContent(html);
            downloadAssets(creative, ctx, assets);
        } catch (Exception e) {
            DebugLog.debug("loadDone() failed", e);
            runStep(creative, ctx);
        }
        return creative;
    }

    /**
     * Builds one AssetLoader with the iframe download first, then one download per non-null asset.
     * It records each remote-to-local URL mapping for injectHtml and enqueues the loader without
     * waiting.
     */
    private void downloadAssets(final PretioCreative creative,
            final WorkflowContext ctx, final Map<String, AdCreative> assets) throws MalformedURLException {
        AssetDownloader loader = ctx.getAssetDownloader();
        String storageDir = loader.getBaseDirectory();
        if (storageDir != "") {
            // doneCb leads to injectHtml and completion, failCb to runStep; both capture this
            // creative and ctx.
            Callback doneCb = new Callback() {
                @Override
                public void invoke() {
                    DebugLog.debug("workflow", "proceeding with enrichhtml pretioworkflow!");
                    injectHtml(creative, ctx);
                }
            };

            Callback failCb = new Callback() {
                @Override
                public void invoke() {
                    DebugLog.debug("workflow", "workflow failed enrichhtml skipped pretioworkflow!");
                    runStep(creative, ctx);
                }
            };

            AssetLoader assetLoader = new AssetLoader(doneCb, failCb);

            String iframeFileName = AdResponse.toFileName(creative.getIframeUrl());
            File iframeFile = new File(storageDir, iframeFileName);
            creative.setIframeFile(iframeFile);
            // The iframe download carries size 0, while each asset below passes its configured
            // size.
            AssetDownload iframeDownload = new AssetDownload(creative.getIframeUrl(), iframeFile.getAbsolutePath(), 0L);

            assetLoader.add(iframeDownload);
            DebugLog.debug("workflow","iframe file name is: "+iframeFile.getAbsolutePath());

            for (String creativeId : assets.keySet()) {
                AdCreative asset = assets.get(creativeId);
                if (asset == null) {
                    DebugLog.error("unable to find asset with id " + creativeId);
                    continue;
                }

                String url = asset.getUrl();
                // Each asset is stored under its map key inside storageDir, so the keys act as
                // file names.
                File targetFile = new File(storageDir, creativeId).getAbsoluteFile();
                AssetDownload download = new AssetDownload(url, targetFile.getAbsolutePath(), asset.getSize());

                creative.addAsset(url, targetFile.getAbsolutePath());

                assetLoader.add(download);
            }

            loader.enqueue(assetLoader);
        } else {
            fail(creative, ctx, 10, "SD card is not available");
        }
    }

    /**
     * Works on getHtml, not the stored content, and needs fetchJson to have set the iframe URL and
     * JSON.
     */
    public void injectHtml(PretioCreative creative, WorkflowContext ctx){
        // The iframe URL is a regex replacement string, so a '$' or '\' in it is read as a group
        // reference or escape. The script is put in literally.
        String html = creative.getHtml();

        //Inject iframe URL
        html = html.replaceAll("\\^#pretio_iframe_url#\\^", creative.getIframeUrl());

        //Inject JSON
        String[] tokens = html.split("\\^#pretio_json#\\^");
        // With no marker, or the marker at the very end, split yields one element and tokens[1]
        // throws. With two markers, a^#pretio_json#^b^#pretio_json#^c gives a + json + b.
        html = tokens[0]+creative.getJson()+tokens[1];

        //Inject local asset URLs
        final Map<String, String> replacements = creative.getAssetUrls();

        // Literal replacement of every occurrence of each remote URL; Hashtable fixes no key
        // order.
        for (final String key : replacements.keySet()) {
            html = html.replace(key, replacements.get(key));
        }

        // injecting javascript
        String injectJavascript = JsInjector.getInstance().getScript(false);

        String injectJavascriptAnchor = "<!--INJECT_JAVASCRIPT-->";
        html = html.replace(injectJavascriptAnchor, injectJavascript);

        creative.setEnrichedHtml(html);

        complete(creative, ctx);
    }

    /**
     * url is the whole encoded query, and the POST sends no entity.
     */
    public void fetchJson(PretioCreative creative, String url){
        try {
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
            DefaultHttpClient client =  new DefaultHttpClient(httpParams);
            HttpPost post = new HttpPost(url);
            HttpResponse response = client.execute(post);

            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            Writer writer = new StringWriter();
            char[] buffer = new char[4*1024];
            int n = 0;

            // read returns -1 only at end of stream, so the loop copies the full body 4096 chars
            // at a time.
            while ((n = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, n);
            }

            reader.close();
            String json = writer.toString();

            // A body that is not a JSON object throws here, before the creative changes.
            JSONObject jObject = new JSONObject(json);
            DebugLog.debug("Pretio JSON:" + jObject.toString());
            // Stores the raw text minus newlines, tabs and carriage returns, not the reserialized
            // object.
            creative.setJson(json.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "")
);
            // getInt and getString throw if code or url is missing, after the JSON text is already
            // stored.
            creative.setStatusCode(jObject.getInt("code"));
            creative.setIframeUrl(jObject.getString("url"));
        } catch (Throwable t) {
            // The throwable propagates unchanged, so a checked IOException or JSONException
            // reaches process's catch as itself.
            throw rethrow(t);
        }
    }

    public void populateIframeParams(AdCallQuery requestParams, PretioCreative creative, WorkflowContext ctx){
        requestParams.setUrl(creative.getPretioUrl());
        requestParams.addParam("user_id", PelmeVexService.getUserId());
        requestParams.addParam("ip", PelmeVexService.getIpAddress());
        requestParams.addParam("user_agent", PelmeVexService.getUserAgent());
        requestParams.addParam("width", ctx.extract(creative.getHtml(), "<!--\\s*pretio_width\\s*=\\s*\"(.*)\"\\s*-->", 1));
        requestParams.addParam("height", ctx.extract(creative.getHtml(), "<!--\\s*pretio_height\\s*=\\s*\"(.*)\"\\s*-->", 1));
        requestParams.addParam("publisher_id", ctx.getAdManager().getConfig().getSite().getId());
        requestParams.addParam("event_name", (String)creative.getProperties().get("achievementText"));
        requestParams.addParam("icon", (String)creative.getProperties().get("rewardIcon"));
        // location params
        if(PelmeVexService.getLatitude() != 0) {
            requestParams.addParam("lat", String.valueOf(PelmeVexService.getLatitude()));
            requestParams.addParam("long", String.valueOf(PelmeVexService.getLongitude()));
        }
        requestParams.addParam("country_code", Locale.getDefault().getCountry());

        // A null from extract here makes the replaceAll below throw, which sends the creative to
        // runStep.
        String defaultCallBackUrl = ctx.extract(creative.getHtml(), "<!--\\s*pretio_callback\\s*=\\s*\"(.*)\"\\s*-->", 1);
        // Regex replacements, e.g. cb?z=^#zone#^ with ad unit 42 becomes cb?z=42; a $ or backslash
        // in a value is read as a group reference or escape.
        defaultCallBackUrl = defaultCallBackUrl.replaceAll("\\^#zone#\\^", creative.getAdUnitId());
        defaultCallBackUrl = defaultCallBackUrl.replaceAll("\\^#site#\\^", ctx.getAdManager().getConfig().getSite().getId());
        defaultCallBackUrl = defaultCallBackUrl.replaceAll("\\^#session#\\^", PelmeVexService.getSessionId());
        requestParams.addParam("call_back", defaultCallBackUrl);

        requestParams.addParam("default_redirect", ctx.extract(creative.getHtml(), "<!--\\s*pretio_default_redirect\\s*=\\s*\"(.*)\"\\s*-->", 1));
        DebugLog.debug("Pretio IFrame URL:" + requestParams.toString());
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unwrapped. The return type only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }

};
