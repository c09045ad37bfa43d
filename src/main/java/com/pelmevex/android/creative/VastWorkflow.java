/*
 * Turns a VAST ad call into a ready-to-show HTML creative. process fills the ad-call query from
 * the ad's VAST config. loadVast then fetches and parses the XML, following wrapper tags by
 * recursion, collecting their impression, tracking and click-tracking URLs, and writing them into
 * the final inline document. parseVast or parseLiveRail picks the MP4 media URL and stores the
 * serialized document on the creative, and fetchAssets queues the video and template assets for
 * download. The loader's success callback runs enrichHtml, which fills the HTML placeholders and
 * completes the ad; an exception hands the ad to the next workflow step through runStep.
 */
package com.pelmevex.android.creative;

import android.util.Log;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.AdResponse;
import com.pelmevex.android.service.config.AdTemplate;
import com.pelmevex.android.service.config.AdCallParams;
import com.pelmevex.android.service.config.VastAdConfig;
import com.pelmevex.android.service.api.AssetDownloader;
import com.pelmevex.android.service.manifest.AdCallQuery;
import com.pelmevex.android.service.util.DebugLog;
import com.pelmevex.android.service.manifest.TemplateRequest;
import com.pelmevex.android.service.web.JsInjector;
import com.pelmevex.android.tracking.MacroManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each step changes the VastCreative passed in rather than building a new ad, so later steps read
 * what earlier ones stored: the media URL in vastXml, the serialized XML in adId and the local
 * download paths in variables.
 */
public class VastWorkflow extends AbstractWorkflow {

	/**
	 * Static logger used by every method, including the static getCharDataFromElement; it is
	 * assigned only in the constructor, so it stays null until the first VastWorkflow is built.
	 */
	static Logger log;
	/**
	 * True once the ad being processed has followed a wrapper. The registry keeps one shared
	 * instance, so process clears it for each ad.
	 */
	public boolean wrapped = false;

	/**
	 * The name passed up is the key WorkflowRegistry stores this step under.
	 */
	public VastWorkflow() {
		super("vast");
		log = Logger.getInstance();
	}

    /**
     * Last creative that reached the end of parseVast; being static, it is overwritten by each
     * later ad, and the LiveRail path does not set it.
     */
    public static VastCreative state;

	/**
	 * Runs keywords, overrides, loadVast, fetchTemplate, setIdInformation and fetchAssets in that
	 * order. An exception from any of them skips the rest and hands the ad to runStep. The ad
	 * passed in is returned either way and the result of runStep is not used; on the success path
	 * the ad is completed later from the download callback, not here.
	 */
	@Override
	public AdController process(final AdController ad, final WorkflowContext env) {

		// Any other AdController type throws ClassCastException here, outside the try, so it
		// reaches the caller.
		final VastCreative vast = (VastCreative) ad;
		log.log("VastWorkflow_process_start");

		try {

			final AdCallQuery query = vast.getPostParams();
			// Cleared before loadVast, because loadVast uses it to decide whether a mediation ad
			// may read its preloaded stream.
			wrapped = false;
			// Must run before the overrides and loadVast: it sets the URL on the same query that
			// loadVast reads, and the overrides then add parameters to it.
			setVastKeywords(vast, env);
			setVastKeywordOverrides(vast, query);

			// Recursion depth starts at 1 and counts up with each wrapper followed.
			loadVast(query.getUrl(), vast, env, 1);
			// Runs before setIdInformation, so the template URL uses the zone id the creative had
			// before it is overwritten with "0".
			fetchTemplate(vast, env);
			setIdInformation(vast, env);
			// Only queues downloads; enrichHtml and complete run later from the loader's success
			// callback.
			fetchAssets(vast, env);

		} catch (final Exception e) {
			DebugLog.error("loadDone() failed", e);
			log.log("VastWorkflow_" + "process - exception occured in process fuction: loading failed of vast");
			// Passes the ad to the next configured step, or marks it failed when none is set or
			// that step throws.
			runStep(vast, env);
		}

		log.log("VastWorkflow_process_end");

		return ad;
	}

	/**
	 * Overwrites the creative, campaign and zone ids with "0"; enrichHtml later puts this zone id
	 * into the ^#zone#^ placeholder.
	 */
	private void setIdInformation(VastCreative vast, final WorkflowContext env) {
		log.log("VastWorkflow_"+"setIdInformation -started");
		vast.setCreativeId("0");
		vast.setCampaignId("0");
		vast.setZoneId("0");
		log.log("VastWorkflow_"+"setIdInformation -ended");
	}

	/**
	 * The hash comes from the VAST ad config alone, with both buildHash arguments null, and every
	 * request parameter from PelmeVexService is appended to the template URL by buildUrl.
	 */
	private void fetchTemplate(VastCreative vast, final WorkflowContext env) {
		log.log("VastWorkflow_"+"fetchTemplate_Started");
		final TemplateRequest templateRequest = new TemplateRequest();
		templateRequest.setAdConfig(vast.getVastAd());
		final String hash = templateRequest.buildHash(null, null);
		vast.setTemplateUrl(buildUrl(templateRequest.getUrl(vast.getAppId(), vast.getZoneId()), PelmeVexService.getRequestParameters()));
		vast.setTemplateHash(hash);
		log.log("VastWorkflow_"+"fetchTemplate_Ended");
	}

	/**
	 * Appends key=UTF-8-encoded value and then '&' for each entry, so a non-empty map leaves a
	 * trailing '&': base B with {a: "x y"} gives B?a=x+y& and an empty map gives B?. Keys are not
	 * encoded, and an entry whose encoding throws is left out.
	 */
	private String buildUrl(String baseUrl, Map<String, String> parameters) {
		String url = "";
		for (final Map.Entry<String, String> entry : parameters.entrySet()) {
			try {
				url = url + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
			} catch (final UnsupportedEncodingException e) {
			}
		}
		return baseUrl + "?" + url;
	}

	/**
	 * Points the creative at a local video file under the downloader's base directory and adds it,
	 * plus every asset of the ad's template, to one AssetLoader. If the template is missing, the
	 * loader is never enqueued and the ad goes to the next step.
	 */
	private void fetchAssets(final VastCreative vast, final WorkflowContext env) throws MalformedURLException {

		log.log("VastWorkflow_"+"fetchAssets_Started");
		final AssetDownloader downloader = env.getAssetDownloader();

		final String baseDir = downloader.getBaseDirectory();
		if (baseDir == "") {
			log.log("VastWorkflow_" + "fetchAssets_ hardfailure no base directory");
			// fail only marks the ad failed; the code and message are not stored, and no callbacks
			// or downloads are set up in this branch.
			fail(vast, env, 10, "SD card is not available");
		} else {

			// Success path, and the only route to enrichHtml and so to complete.
			final Callback callback = new Callback() {

				@Override
				public void invoke() {
					DebugLog.log("workflow", "proceeding with enrichhtml vastworkflow!");
                    log.log("VastWorkflow_"+"fetchAssets_start enrichHtml");
					enrichHtml(vast, env);
				}
			};

			// Failure path: skips enrichHtml and hands the ad to the next step.
			final Callback failure = new Callback() {

				@Override
				public void invoke() {

					DebugLog.log("workflow", "workflowFailed, skip  enrichhtml!");
					runStep(vast, env);
					log.log("VastWorkflow_"+"fetchAssets_Failure");
				}
			};

			// One loader collects every download for this ad and holds both callbacks.
			final AssetLoader loader = new AssetLoader(callback, failure);

			// split drops trailing empty strings, so the array is empty only when the media URL is
			// made of slashes alone, e.g. "//"; an empty string still gives one part.
			String[] splitArray = vast.getVastXml().split("/");
			if (splitArray.length < 1) {
				log.log("VastWorkflow_"+"fetchAssets- could not split media file url into parts");
				DebugLog.log("vast", "could not split media file url into parts");
				runStep(vast, env);
			} else {
				// vastXml holds the media URL set by parseVast or parseLiveRail, so the local file
				// name is derived from that URL.
				String fName = AdResponse.toFileName(vast.getVastXml());
				// Names over 160 characters are cut to their first 100 plus ".mp4", so a
				// 200-character name becomes 104 characters.
				if (fName.length() > 160) {
					fName = fName.substring(0, 100) + ".mp4";
				}
				final File f = new File(baseDir, fName);
                // Stored before the download finishes; enrichHtml reads this path for the
                // ^#video#^ placeholder.
                vast.setVideoFile(f);
                DebugLog.log("workflow", "videofile name is: " + f.getAbsolutePath());
                // The video is the first item added to the loader, ahead of the template assets.
                loader.add(new AssetDownload(vast.getVastXml(), f.getAbsolutePath(), 0L));
                Long templateId = vast.getVastAd().getTemplateId();
                AdTemplate template = env.getManifest().getSettings().getTemplate(templateId);
                if (template == null){
                    DebugLog.log("vast", "could not find template for id " + templateId);
                    log.log("VastWorkflow_"+"fetchAssets_-error when retrieving template with id " + templateId);
					// The loader built above is dropped here without being enqueued, so neither
					// callback runs for this ad.
					runStep(vast, env);
                }else{
                    final List<String> assets = template.getAssets();
                    if (assets != null) {
                        for (final String asset : assets) {
                            final String fn = AdResponse.toFileName(asset);
                            final File localFile = new File(baseDir, fn);
                            vast.putVariable(asset, "file://" + localFile.getAbsolutePath());
                            loader.add(new AssetDownload(asset, localFile.getAbsolutePath(), 0L));
                        }
                    }

                    // Enqueued only after every item has been added, so the loader holds the full
                    // list.
                    downloader.enqueue(loader);
                    log.log("VastWorkflow_"+"fetchAssets_End");
                }

			}
		}
	}

	/**
	 * Replaces ^#name#^ placeholders, then the ad variables, then the JavaScript marker. The
	 * carets are escaped because an unescaped ^ is a regex anchor. The ^#name#^ values go through
	 * replaceAll as replacement strings, so any '$' or '\' in them is read as a group reference or
	 * escape; the ad variables and the script are put in literally.
	 */
	public void enrichHtml(final VastCreative vast, final WorkflowContext env) {

		log.log("VastWorkflow_"+"enrichHTML_Started");
		DebugLog.log("vast", "performing enrich html step of the vast ad call process");

		// Each replacement below works on the result of the one before.
		String interstitialHtml = vast.getHtml();

		log.log("VastWorkflow_" + "enrichHTML- replace \\^#zone#\\^");
		// The zone id is "0" at this point, set earlier by setIdInformation.
		interstitialHtml = interstitialHtml.replaceAll("\\^#zone#\\^", vast.getZoneId());

		interstitialHtml = interstitialHtml.replaceAll("\\^#site#\\^", env.getManifest().getSettings().getSite().getId());
		log.log("VastWorkflow_" + "enrichHTML- replace \\^#site#\\^");

		/** replace video placeholder **/

        String filePath = vast.getVideoFile().getAbsolutePath();
        log.log("VastWorkflow_" + "enrichHTML- VideoFile Location: file://" + filePath);
        DebugLog.log("vast", "VideoFile Location: file://" + filePath);
        log.log("VastWorkflow_" + "enrichHTML- replaced \\^#video#\\^ with " + filePath);
        // Needs the video file that fetchAssets set before queueing the download.
        interstitialHtml = interstitialHtml.replaceAll("\\^#video#\\^", "file://" + filePath);

		log.log("VastWorkflow_" + "enrichHTML- replaced \\^#xml_doc#\\^" + vast.getAdId());
		// adId holds the one-line serialized VAST XML from parseVast or parseLiveRail, so the
		// whole document is placed in the page at ^#xml_doc#^.
		interstitialHtml = interstitialHtml.replaceAll("\\^#xml_doc#\\^", vast.getAdId());

		/** additional variable replacement **/
		final Map<String, String> variables = vast.getVariables();
		if (variables != null) {

			final Set<Map.Entry<String, String>> set = variables.entrySet();
			for (final Map.Entry<String, String> entry : set) {
				final String value = entry.getValue();
				// Key and value are literal text, so an asset URL with '.' or '?' matches itself.
				interstitialHtml = interstitialHtml.replace(entry.getKey(), value);
			}
		}

        // The script is inserted last, so any placeholders inside it are left untouched by the
        // replacements above.
        final String js = JsInjector.getInstance().getScript(false);
        log.log("VastWorkflow_" + "enrichHTML- injecting javascripting" +  vast.getAdId());
        interstitialHtml = interstitialHtml.replace("<!--INJECT_JAVASCRIPT-->", js);


		log.log("VastWorkflow_" + "enrichHTML- replacing state object html");
		vast.setHtml(interstitialHtml);

		// Marks the ad finished and reports it to AdManager as processed; a successful run ends
		// here.
		complete(vast, env);
		log.log("VastWorkflow_"+"enrichHTML_Ended");
	}

	/**
	 * Each configured value is resolved as a macro: MacroManager first, then the ad's own macros,
	 * then the raw value. "%RAND%" becomes a random value. A raw value that is empty or still
	 * wrapped in '%' (e.g. "%UA%", or a lone "%") counts as an unresolved macro, and that header
	 * is left out of the caller's map.
	 */
	private void buildHeaders(final Map<String, String> headers, final Map<String, String> map,
            AdController ad) {
        log.log("VastWorkflow_buildHeaders-start building headers from macors");
		for (Map.Entry<String, String> entry : map.entrySet()) {
            String result = MacroManager.getInstance().getValue(entry.getValue());
            if (result != null) {
                    headers.put(entry.getKey(), result);
                } else {
                    result = ad.getMacroValue(entry.getValue());
                    if (result != null) {
                        headers.put(entry.getKey(), result);
                    } else {
                    String val = entry.getValue();
                    if ("%RAND%".equals(val)) {
                        val = MacroManager.randomValue();
                    }

                    int len = val.length();

                    if (len == 0 || (val.charAt(0) == '%' && val.charAt(len - 1) == '%')) {
                        DebugLog.log("vast", "ignoring macro parameter value " + val + " for key "
                                + entry.getKey() + " could not find match");
                    } else {
                        headers.put(entry.getKey(), val);
                    }
                }
            }
        }
        log.log("VastWorkflow_buildHeaders-end building headers from macors");
	}

	/**
	 * Follows wrapper tags recursively, starting with wrappedCount 1. Impressions, tracking and
	 * click tracking are collected from each wrapper and injected into the final document. At most
	 * 7 documents are followed; the 8th is fetched and parsed, then discarded, and the ad fails
	 * over to the next step through process.
	 */
	public void loadVast(final URI uri, final VastCreative vast, final WorkflowContext env, final int wrappedCount)
			throws IOException, URISyntaxException, ParserConfigurationException, TransformerException, SAXException {

		DebugLog.log("vast", "ad call url: " + uri);
		log.log("VastWorkflow_loadVast_Started");
		// Turns off external general and parameter entities when the parser supports those
		// features; an unsupported feature is ignored and parsing goes ahead.
		final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException e) {
			// features not supported by this parser
		}
		final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		InputStream inputStream = null;
		final HashMap<String, String> headers = new HashMap<String, String>();

		// Headers are rebuilt from the ad config at each recursion level, so every wrapper request
		// sends the same set.
		if (vast.getVastAd().getHeaders() != null) {
			buildHeaders(headers, vast.getVastAd().getHeaders(), vast);
		}

		// Only the first request of a mediation ad can use the stream already held by the config;
		// once a wrapper has been followed, or when no stream is held, the URI is fetched as for
		// any other type.
		if (vast.getVastAd().getType().equals("mediation")) {

			if (wrapped || (vast.getVastAd().getStream() == null)) {
				inputStream = env.openStream(uri, headers);
			} else {
				inputStream = vast.getVastAd().getStream();
			}
		} else {
			inputStream = env.openStream(uri, headers);
		}

		final Document xml_doc;
		try {
			xml_doc = dBuilder.parse(new InputSource(inputStream));
		} finally {
			// Closed in finally so a parse error does not leave the stream open; the exception
			// still propagates.
			inputStream.close();
		}
		// normalize merges adjacent text nodes, so getCharDataFromElement sees a URL split across
		// them as one node.
		xml_doc.getDocumentElement().normalize();

		/*
		 * recursive check
		 */
		if (wrappedCount > 7) {
			log.log("VastWorkflow_"+"loadVast - workflow failure wrapper count limit reached");
			throw new RuntimeException("wrapper count limit reached");
		} else {

			/*
			 * recursive expansion of wrapped vast with non liverail vast
			 */
			if (xml_doc.getElementsByTagName("liverail").getLength() > 0) {

				// Any element named liverail switches to the LiveRail format and ends the chain;
				// pixels collected from wrappers are not written into the document on this path.
				parseLiveRail(xml_doc, vast);

			} else {
				// VASTAdTagURL is searched first and VASTAdTagURI only when there is none; the
				// text of the first match is the next URL.
				NodeList adTagUrls = xml_doc.getElementsByTagName("VASTAdTagURL");
				log.log("VastWorkflow_"+"loadVast-get VASTAdTagURL");

				if (adTagUrls.getLength() == 0) {
					adTagUrls = xml_doc.getElementsByTagName("VASTAdTagURI");
				}

				if (adTagUrls.getLength() > 0) {

					final String value = adTagUrls.item(0).getTextContent();

					if (value == null) {
						runStep(vast, env);
					}

					// Adding all Impression elements to state list
					NodeList impList = xml_doc.getElementsByTagName("Impression");
					// Wrapper pixels are stored on the creative, not in this document, so they
					// survive the recursion and can be written into the final inline document.
					String data;
					log.log("VastWorkflow_"+"loadVast-get impression pixels");
					for (int i = 0; i < impList.getLength(); i++) {
						// Elements with no non-blank text yield the empty string and are skipped.
						data = getCharDataFromElement((Element) impList.item(i));
						if (data != "") {
							vast.addImpression(data);
						}
					}

					// Adding all TrackingEvents

					NodeList trackingEventsList = xml_doc.getElementsByTagName("Tracking");
					log.log("VastWorkflow_"+"loadVast-get tracking pixels");
					for (int i = 0; i < trackingEventsList.getLength(); i++) {
						Element tracking = (Element) trackingEventsList.item(i);

						data = getCharDataFromElement(tracking);
						// getAttribute gives an empty string when the event attribute is absent,
						// so such a pixel is stored with an empty event name.
						String event = tracking.getAttribute("event");
						if (data != "") {
							vast.addTrackingEvent(event, data);
						}
					}

					NodeList clickTrackingList = xml_doc.getElementsByTagName("ClickTracking");
					log.log("VastWorkflow_"+"loadVast-get Clicktracking pixels");
					for (int i = 0; i < clickTrackingList.getLength(); i++) {
						data = getCharDataFromElement((Element) clickTrackingList.item(i));
						if (data != "") {
							vast.addClickTracker(data);
						}
					}

					log.log("VastWorkflow_" + "loadVast- calling load vast with wrapper " + wrappedCount + "1");
					// Set before recursing so the next level fetches the wrapper URL instead of
					// reusing a mediation stream.
					wrapped = true;
					// A malformed tag URL makes new URI throw URISyntaxException, which process
					// catches and passes to runStep; the first document is depth 1, its wrapper
					// target depth 2, and so on.
					loadVast(new URI(value), vast, env, wrappedCount + 1);

				} else {

					// Inline document: the pixels gathered from all wrappers above are written
					// into it before parsing.
					log.log("VastWorkflow_"+"loadVast-collect all impressions");
					// Each collected impression goes before the first Impression in document
					// order; since the list is read again each time, later items land in front of
					// earlier ones, so collected A then B end as B, A, original. With no
					// Impression element, the collected ones are dropped.
					for (Impression impression : vast.getImpressions()) {
						Element impressionElement = xml_doc.createElement("Impression");
						impressionElement.appendChild(xml_doc.createCDATASection(impression.getUrl()));
						NodeList nl = xml_doc.getElementsByTagName("Impression");
						if (nl.getLength() > 0) {
							Node parent = nl.item(0).getParentNode();
							parent.insertBefore(impressionElement, nl.item(0));
						}
					}

					log.log("VastWorkflow_"+"loadVast-collection all tracking");
					// Tracking items follow the same rule and keep their event attribute; they are
					// dropped when the document has no Tracking element.
					for (TrackingItem t : vast.getTrackingEvents()) {
						Element trackingElement = xml_doc.createElement("Tracking");
						trackingElement.setAttribute("event", t.getEvent());
						trackingElement.appendChild(xml_doc.createCDATASection(t.getUrl()));
						NodeList nl = xml_doc.getElementsByTagName("Tracking");
						if (nl.getLength() > 0) {
							Node parent = nl.item(0).getParentNode();
							parent.insertBefore(trackingElement, nl.item(0));
						}
					}

					log.log("VastWorkflow_"+"loadVast-collect ClickTracking pixels");
					// Click trackers are appended at the end of the first VideoClicks element
					// instead, so they keep their collected order; without VideoClicks they are
					// dropped.
					for (ClickTrackingItem u : vast.getClickTrackers()) {
						Element clickTrackingElement = xml_doc.createElement("ClickTracking");
						clickTrackingElement.appendChild(xml_doc.createCDATASection(u.getUrl()));
						NodeList nl = xml_doc.getElementsByTagName("VideoClicks");
						if (nl.getLength() > 0) {
							log.log("VastWorkflow_"+"loadVast-collect VideoClick Pixels");
							nl.item(0).appendChild(clickTrackingElement);
						}
					}

					// Media URL selection and serialization run on the document that now includes
					// the injected pixels.
					parseVast(xml_doc, vast);
				}
			}
			log.log("VastWorkflow_"+"loadVast_Ended");
		}
	}

	/**
	 * Looks at lowercase linear elements whose type contains "video" and takes the first nested
	 * url element whose mimetype contains "video/mp4". The inner loop breaks on a match but the
	 * outer one keeps going, so the last matching linear element wins. Throws when nothing
	 * matches.
	 */
	public void parseLiveRail(final Document xml_doc, final VastCreative vast) throws TransformerException {

		log.log("VastWorkflow_"+"parseLiveRail- starting");
		/*
		 * vast is now liverail, this is last vast
		 */
		/*
		 * get the mediafile from creative linear tag with type video and
		 * mimetype video/mp4
		 */
		log.log("VastWorkflow_"+"parseLiveRail- get linear tag from xml ");
		final NodeList linearList = xml_doc.getElementsByTagName("linear");
		String mediafileString = null;

		log.log("VastWorkflow_"+"parseLiveRail- start loop for linear object");
		for (int i = 0; i < linearList.getLength(); i++) {
			final Element el = (Element) linearList.item(i);
			final String type = el.getAttribute("type");

			/*
			 * in case of liverail format, the mediafile is nested, so we need
			 * to get the 'url' elements first.
			 */
			if (type.contains("video")) {
				log.log("VastWorkflow_"+"parseLiveRail- get video list for linear object");
				final NodeList videoList = el.getElementsByTagName("url");

				log.log("VastWorkflow_"+"parseLiveRail- loop through video list and extract video/mp4");
				for (int j = 0; j < videoList.getLength(); j++) {
					final Element video = (Element) videoList.item(j);

					log.log("VastWorkflow_"+"parseLiveRail- check if mimetype is video/mp4");
					if (video.getAttribute("mimetype").contains("video/mp4")) {
						mediafileString = getCharDataFromElement(video);

						log.log("VastWorkflow_"+"parseLiveRail- extracting video url");
						break;
					}
				}
			}
		}

		if (mediafileString == null) {
			log.log("VastWorkflow_"+"parseLiveRail- no video found");
			throw new RuntimeException("no video found!");
		}

		log.log("VastWorkflow_"+"parseLiveRail- set mediafile on state object");
		// vastXml carries the media URL, which fetchAssets then downloads.
		vast.setVastXml(mediafileString);

		// Serializes without indentation or XML declaration, then strips CR and LF so the document
		// fits on one line for the HTML placeholder.
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transf = transformerFactory.newTransformer();

		transf.setOutputProperty(OutputKeys.INDENT, "no");
		transf.setOutputProperty(OutputKeys.METHOD, "xml");
		transf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter sw = new StringWriter();
		final StreamResult sr = new StreamResult(sw);
		final DOMSource domSource = new DOMSource(xml_doc);

		transf.transform(domSource, sr);
		final String xml = sw.getBuffer().toString().replaceAll("\n|\r", "");

		log.log("VastWorkflow_"+"parseLiveRail- ending parseLiveRail");
		vast.setAdId(xml);
	}

	public void parseVast(final Document xml_doc, final VastCreative vast) throws TransformerException {

		log.log("VastWorkflow_"+"parseVAST_Started");
		 final NodeList mediafilesList = xml_doc.getElementsByTagName("MediaFile");
		 log.log("VastWorkflow_"+"parseVAST_ xml_doc.getElementsByTagName(MediaFile)");

		 // Slots follow MediaFile order; only entries whose type contains "mp4" get a value, the
		 // rest stay null.
		 final String[] mediafileString = new String[mediafilesList.getLength()];
		 log.log("VastWorkflow_"+"parseVAST_ get media file list");

		 log.log("VastWorkflow_"+"parseVAST_Started replace [^\\p{Print}] with empty string");
		 for (int i = 0; i < mediafilesList.getLength(); i++) {
			 final Element el = (Element) mediafilesList.item(i);
			 final String type = el.getAttribute("type");

			 /*
			  * remove all non printable characters
			  */
			 if (type.contains("mp4")) {
				 // Removes control characters and then anything outside printable ASCII, so a
				 // non-breaking space or a line break inside the URL is gone before trim.
				 mediafileString[i] = el.getTextContent().replaceAll("\\p{Cntrl}", "").replaceAll("[^\\p{Print}]", "").trim();
			 }
		 }

		 // Throws when the document has no MediaFile element at all, or none of type mp4.
		 if (mediafileString.length == 0) {
			 log.log("VastWorkflow_"+"parseVAST_  no video found in vast");
			 throw new RuntimeException("no video found!");
		 }

		 // first MediaFile of type mp4
		 String mediafile = mediafileString[0];
		 // Example: MediaFile types webm, mp4, mp4 give [null, u2, u3], and u2 is chosen.
		 for (final String candidate : mediafileString) {
			 if (candidate != null) {
				 mediafile = candidate;
				 break;
			 }
		 }
		 // Reached when MediaFile elements exist but none has a type containing "mp4".
		 if (mediafile == null) {
			 throw new RuntimeException("no mp4 video found!");
		 }
		 vast.setVastXml(mediafile);

		 log.log("VastWorkflow_"+"parseVAST_  create xml/properties");
		 // Same one-line serialization as in parseLiveRail.
		 final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		 // Use the factory to create a transformer
		 final Transformer transf = transformerFactory.newTransformer();

		 transf.setOutputProperty(OutputKeys.INDENT, "no");
		 transf.setOutputProperty(OutputKeys.METHOD, "xml");
		 transf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		 final StringWriter sw = new StringWriter();
		 final StreamResult sr = new StreamResult(sw);
		 final DOMSource domSource = new DOMSource(xml_doc);
		 transf.transform(domSource, sr);

		 final String xml = sw.getBuffer().toString().replaceAll("\n|\r", "");

		 log.log("VastWorkflow_"+"parseVAST_  set vast xml = " + xml);
		 vast.setAdId(xml);
		 // Static, so it keeps only the most recent creative to get here.
		 state = vast;

		 log.log("VastWorkflow_"+"parseVAST_Ended");
	}

    /**
     * Resolves keyword overrides the same way as buildHeaders, but into query parameters.
     * This device's additional params are applied afterwards, each value set only when replaceMacros returns
     * non-null. With no VAST config, nothing is added.
     */
    public void setVastKeywordOverrides(
			final VastCreative state, final AdCallQuery query) {

        log.log("VastWorkflow_"+"setVastKeywordOverrides starting");
        final VastAdConfig source = state.getVastAd();

        if (source != null) {
            log.log("VastWorkflow_" + "setVastKeywordOverrides -setting macro overrides from map");
            // Each request arg's value names a macro and is resolved in the same order as in
            // buildHeaders; an unresolved value leaves its key out.
            for (final Map.Entry<String, String> entry : source.getRequestArgs().entrySet()) {
                String result = MacroManager.getInstance().getValue(entry.getValue());
                Log.d("VastWorkflow", "pair ="+entry.getKey()+"="+entry.getValue());
                if (result != null) {
                    query.addParam(entry.getKey(), result);
                } else {
                    // allow macros known to the ad to be read
                    result = state.getMacroValue(entry.getValue());
                    if (result != null) {
                        query.addParam(entry.getKey(), result);
                    } else {
                        
                    String val = entry.getValue();
                    if ("%RAND%".equals(val)) {
                        val = MacroManager.randomValue();
                    }

                    int len = val.length();

                    if (len == 0 || (val.charAt(0) == '%' && val.charAt(len - 1) == '%')) {
                        DebugLog.log("vast", "ignoring macro parameter value " + val + " for key "
                                + entry.getKey() + " could not find match");
                    } else {
                        query.addParam(entry.getKey(), val);
                    }
                }}
            }

            // Groups are added after all request args, in the map's iteration order.
            for (final Map.Entry<String, AdCallParams> mapEntry : source.getAdditionalParams().entrySet()) {
                final Map<String, String> map = mapEntry.getValue().getParameters();

                for (final Map.Entry<String, String> entry : map.entrySet()) {
                    final String key = entry.getKey();
                    final String r = MacroManager.getInstance().replaceMacros(entry.getValue());
                    if (r != null) {
                        query.addParam(key, r);
                    }
                }
            }
            Log.d("VastWorkflow", "VastWorkflow_"+"setVastKeywordOverrides finishing setKeyVastOverrides");
        } else {
            log.log("VastWorkflow_"+"setVastKeywordOverrides vast source is nil");
            DebugLog.log("vast", "warn... cannot map additional vast request args source is null");
        }

	}

	/**
	 * The ad config must be a VastAdConfig or the cast in getVastAd throws. The URL set here is the one process
	 * passes to loadVast.
	 */
	public void setVastKeywords(final VastCreative state, final WorkflowContext env) {

		log.log("VastWorkflow_"+"setVastKeywords started");
		// process calls getPostParams again after this; the URL set here reaches loadVast only if
		// both calls return the same query.
		final AdCallQuery query = state.getPostParams();
		log.log("VastWorkflow_"+"setVastKeywords -finish state.getAdCallQuery");
		final VastAdConfig source = state.getVastAd();
		log.log("VastWorkflow_"+"setVastKeywords -finish state.getVastAd()");


		query.setUrl(source.getAdCallUri());
		log.log("VastWorkflow_"+"setVastKeywords -finish query.setUrl(source.getAdCallUri())");

		log.log("VastWorkflow_"+"setVastKeywords ended");

	}

	/**
	 * Returns the first direct child that is CharacterData (a text, CDATA or comment node) with
	 * non-blank text, untrimmed; nested elements are not searched. A newline text node followed by
	 * a CDATA section yields the CDATA text. With no such child it returns the empty string. It
	 * uses the static log, so a VastWorkflow must have been built first.
	 */
	public static String getCharDataFromElement(final Element e) {

		log.log("VastWorkflow_"+"starting getCharDataFromElement");
		final NodeList children = e.getChildNodes();
		log.log("VastWorkflow_"+"getCharDataFromElement -finish e.getChildNodes()");
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof CharacterData) {
				final CharacterData child = (CharacterData) children.item(i);

				final String s = child.getData();
				if (s != null && s.trim().length() > 0) {
					return child.getData();
				}
			}
		}
		log.log("VastWorkflow_"+"getCharDataFromElement ending getCharDataFromElement");
		return "";
	}

}
