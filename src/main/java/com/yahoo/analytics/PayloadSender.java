/*
 * A Runnable that sends one event batch. It wraps the events and the shared base parameters in one
 * JSON object, optionally URL-encodes, gzips and Base64-encodes it, embeds it in an INSERT query
 * and POSTs that as form field "q". It runs on AnalyticsClient's executor and reads the Tracker's
 * "compress" property and extras when it runs. Failures are only logged, and the batch is not
 * retried.
 */
package com.yahoo.analytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayloadSender implements Runnable
{
  final AnalyticsClient client;
  private final JSONArray events;

  PayloadSender(final AnalyticsClient client, final JSONArray events)
  {
    this.client = client;
    this.events  = events;
  }

  @Override
  public final void run()
  {
    // The resulting shape is {"r":[events],"bp":{base params}}.
    JSONObject outer = new JSONObject();

    try
    {
      outer.put("r", this.events);
      outer.put("bp", this.client.baseParams);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
      return;
    }

    String payload = outer.toString();

    Log.log(payload);

    String compress = AnalyticsClient.tracker.getProperty("compress");

    boolean shouldCompress = compress != null && compress.equals("1");
    boolean isCompressed = shouldCompress;

    // Escaping is only needed without compression, because Base64 text has no quotes. For example,
    // it's becomes it\'s.
    if(!shouldCompress)
    {
      // escape single quotes for the YQL query
      payload = payload.replaceAll("'", "\\\\'");
    }

    if(shouldCompress)
    {
      try
      {
        // On the compressed path the order is URL-encode, then gzip, then Base64.
        payload = URLEncoder.encode(payload, "UTF-8");

        // gzip the encoded payload
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
          int compLev = AnalyticsClient.getCompressionLevel();

          GZIPOutputStream gstream = new GzipLevelStream(this, baos, compLev);
          OutputStream stream = new BufferedOutputStream(gstream, 4096);
          stream.write(payload.getBytes());
          stream.close();

          payload = Base64Encoder.encode(baos.toByteArray());

          if(payload.length() > 0)
          {
            Log.log("payload is now " + payload);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        // Reached when URL encoding throws. The URL then omits the compressed flag.
        isCompressed = false;
      }
    }

    String url = AnalyticsClient.buildServiceUrl(isCompressed);

    Log.log("Sending to " + url);

    HttpPost http = new HttpPost(url);
    http.setHeader("Content-Type", "application/x-www-form-urlencoded");
    http.setHeader("User-Agent", this.client.userAgent);

    // don't forget our cookies
    ArrayList<String> flatArray = new ArrayList<String>();

    // Each extra becomes key=value, and these are joined by Utils.join with ';' into one Cookie
    // header. The header is skipped when there are no extras.
    Map<String, String> extrasTable = AnalyticsClient.tracker.getExtras();

    Set items = extrasTable.entrySet();
    Iterator extrasIt = items.iterator();

    while(extrasIt.hasNext())
    {
      Map.Entry entry = (Map.Entry) extrasIt.next();
      StringBuilder csb = new StringBuilder();
      csb.append(entry.getKey());
      csb.append("=");
      csb.append(entry.getValue());
      flatArray.add(csb.toString());
    }

    String cookieLine = Utils.join(flatArray, ';');

    if(!cookieLine.equals(""))
    {
      http.setHeader("Cookie", cookieLine);
    }

    List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);

    String query = AnalyticsClient.buildTrackQuery(payload);
    Log.log("QUERY: " + query);

    nvps.add(new BasicNameValuePair("q", query));

    try
    {
      // The form entity URL-encodes the query once more for the request body.
      http.setEntity(new UrlEncodedFormEntity(nvps));

      // execute it
      HttpResponse res = this.client.httpClient.execute(http);

      // Reading the body fully consumes the entity, which lets the pooled connection be reused.
      if(res.getEntity() != null)
      {
        Log.log(EntityUtils.toString(res.getEntity()));
      }
    }
    catch(Exception e)
    {
      // Any send or read failure only gets logged, and the batch is dropped.
      Log.log("ERROR: Send to YQL Failed.  Dumping stack.");
      Log.log(e.toString());
    }
  }
}
