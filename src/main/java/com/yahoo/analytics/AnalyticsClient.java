/*
 * Collects device and app details once into a shared JSON parameter block and a user-agent string,
 * then hands event batches to a thread pool that POSTs them over HTTP. The static block reads
 * everything through the Tracker singleton, so Tracker.getInstance() must already hold a context
 * when this class loads. The single instance owns one executor and one thread-safe HTTP client,
 * which every PayloadSender task shares. The static helpers build the query text, service URL and
 * compression level that PayloadSender reads on each send, and putParam adds keys to the shared
 * block.
 */
package com.yahoo.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class AnalyticsClient
{
  private ThreadPoolExecutor executor = null;
  private LinkedBlockingQueue queue = null;
  public HttpClient httpClient = null;
  static Tracker tracker = null;
  private ClientConnectionManager connectionManager = null;
  /**
   * Sent with every batch as the "bp" field: filled once in the static block, then extended by
   * putParam.
   */
  static JSONObject baseParams = null;
  static String userAgent = null;

  /**
   * Runs on class load. A JSONException stops the filling at that point, which leaves a partial
   * block and can leave userAgent null; any other exception surfaces as
   * ExceptionInInitializerError.
   */
  static
  {
    baseParams = new JSONObject();

    try
    {
      tracker = Tracker.getInstance();

      baseParams.put("_v", "1.10");
      baseParams.put("_pl", "5");

      String ywaProjectId = tracker.getProperty("ywaprjid");
      // Added only when Utils.isInteger accepts the property; otherwise the key is left out.
      if(ywaProjectId != null && Utils.isInteger(ywaProjectId))
      {
        baseParams.put("_ywa", ywaProjectId);
      }

      TelephonyManager tm = (TelephonyManager) tracker.context.getSystemService(Context.TELEPHONY_SERVICE);

      String carrier = tm.getNetworkOperatorName();
      // Only null is filtered, so an empty operator name is still sent.
      if(carrier != null)
      {
        baseParams.put("_cr", carrier);
      }

      // Null only when hashing fails inside getDeviceIdHash.
      String deviceId = getDeviceIdHash(tracker);
      if(deviceId != null)
      {
        baseParams.put("_di", deviceId);
      }

      final Context context = Tracker.getInstance().context;
      String appVersion = tracker.getProperty("appvers");

      // An explicit "appvers" property takes precedence over the version name read from the
      // package.
      if(appVersion == null)
      {
        appVersion = Utils.getVersionName(context);
      }

      baseParams.put("_av", appVersion);

      String appName = tracker.getProperty("appname");

      if(appName == null)
      {
        // Falls back to the app's "app_name" string resource, looked up by name. With a default of
        // null, getText returns null when the resource is missing, so appName and "_an" can end up
        // null.
        Resources applicationResources = context.getResources();
        CharSequence ret = applicationResources.getText(applicationResources.getIdentifier("app_name", "string", context.getPackageName()), null);
        appName = ret == null ? null : ret.toString();
      }

      baseParams.put("_an", appName);

      // device stuff
      if(Build.MANUFACTURER != null)
      {
        baseParams.put("_dm", Build.MANUFACTURER);
      }

      String deviceOS;

      // Prefers Build.PRODUCT and falls back to Build.DEVICE only when PRODUCT is null.
      if(Build.PRODUCT != null)
      {
        deviceOS = Build.PRODUCT;
      }
      else
      {
        deviceOS = Build.DEVICE;
      }

      if(deviceOS != null)
      {
        baseParams.put("_dl", deviceOS);
      }

      // Example: app "Foo", version "2.0", release "2.3.3", product "sdk" and SDK_INT 10 give
      // ExampleMobile/1.0 (Foo; 2.0); (Linux; U; Android 2.3.3; sdk Build/GINGERBREAD_MR1);
      StringBuilder sb = new StringBuilder();
      sb.append("ExampleMobile/1.0 (");
      sb.append(appName);
      sb.append("; ");
      sb.append(appVersion);
      sb.append("); (Linux; U; Android ");
      sb.append(Build.VERSION.RELEASE);
      sb.append("; ");
      sb.append(Build.PRODUCT);
      sb.append(" Build/");

      // Levels above HONEYCOMB_MR2 come out as "Unknown", except CUR_DEVELOPMENT.
      switch(Build.VERSION.SDK_INT)
      {
        case Build.VERSION_CODES.BASE:
          sb.append("BASE");
          break;
        case Build.VERSION_CODES.BASE_1_1:
          sb.append("BASE_1_1");
          break;
        case Build.VERSION_CODES.CUPCAKE:
          sb.append("CUPCAKE");
          break;
        case Build.VERSION_CODES.DONUT:
          sb.append("DONUT");
          break;
        case Build.VERSION_CODES.ECLAIR:
          sb.append("ECLAIR");
          break;
        case Build.VERSION_CODES.ECLAIR_0_1:
          sb.append("ECLAIR_0_1");
          break;
        case Build.VERSION_CODES.ECLAIR_MR1:
          sb.append("ECLAIR_MR1");
          break;
        case Build.VERSION_CODES.FROYO:
          sb.append("FROYO");
          break;
        case Build.VERSION_CODES.GINGERBREAD:
          sb.append("GINGERBREAD");
          break;
        case Build.VERSION_CODES.GINGERBREAD_MR1:
          sb.append("GINGERBREAD_MR1");
          break;
        case Build.VERSION_CODES.HONEYCOMB:
          sb.append("HONEYCOMB");
          break;
        case Build.VERSION_CODES.HONEYCOMB_MR1:
          sb.append("HONEYCOMB_MR1");
          break;
        case Build.VERSION_CODES.HONEYCOMB_MR2:
          sb.append("HONEYCOMB_MR2");
          break;
        case Build.VERSION_CODES.CUR_DEVELOPMENT:
          sb.append("CUR_DEVELOPMENT");
          break;
        default:
          sb.append("Unknown");
          break;
      }

      sb.append(");");

      userAgent = sb.toString();

      // build our device label

      StringBuilder devicesb = new StringBuilder();

      // The label is the manufacturer, a space, then the model. When MANUFACTURER is null the
      // label is empty even if MODEL is set, and a null MODEL leaves a trailing space.
      if(Build.MANUFACTURER != null)
      {
        devicesb.append(Build.MANUFACTURER);
        devicesb.append(" ");

        if(Build.MODEL != null)
        {
          devicesb.append(Build.MODEL);
        }
      }

      baseParams.put("_dv", devicesb.toString());
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
  }

  public AnalyticsClient()
  {
    queue = new LinkedBlockingQueue();
    // The queue is unbounded, so it never rejects a task. ThreadPoolExecutor starts threads beyond
    // the core size only on rejection, so one thread runs the batches in submission order.
    executor = new ThreadPoolExecutor(1, 3, 90, TimeUnit.SECONDS, queue);

    // setup our connection manager
    HttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httpParams, "utf-8");
    HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
    // Disables Expect: 100-continue, so the POST body goes out without waiting for an interim
    // response.
    httpParams.setBooleanParameter("http.protocol.expect-continue", false);

    SchemeRegistry registry = new SchemeRegistry();
    // Only plain http on port 80 is registered, which matches the scheme that buildServiceUrl
    // always produces.
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    // The thread-safe manager lets pool threads share httpClient.
    connectionManager = new ThreadSafeClientConnManager(httpParams, registry);
    httpClient = new DefaultHttpClient(connectionManager, httpParams);
  }

  /**
   * Static initializers run in textual order, so this is built after the block above and
   * getInstance never returns null.
   */
  private static AnalyticsClient instance = new AnalyticsClient();

  public static AnalyticsClient getInstance()
  {
    return instance;
  }

  private static String orEmpty(final String str)
  {
    return str == null ? "" : str;
  }

  /**
   * Concatenates the telephony device ID and ANDROID_ID, with each null turned into "", hashes the
   * result with SHA-1 and returns 40 lowercase hex characters. It returns null only when getting
   * the digest or encoding the bytes throws.
   */
  private static String getDeviceIdHash(final Tracker tracker)
  {
    String pseudoId = Settings.Secure.getString(tracker.context.getContentResolver(), Settings.Secure.ANDROID_ID);

    TelephonyManager tm = (TelephonyManager) tracker.context.getSystemService(Context.TELEPHONY_SERVICE);

    String deviceId = orEmpty(tm.getDeviceId()) + orEmpty(pseudoId);
    String did = null;

    if(deviceId != null)
    {
      // hash it
      MessageDigest md = null;

      try
      {
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 uses one byte per char, so the char count passed as the length covers every
        // encoded byte.
        md.update(deviceId.getBytes("iso-8859-1"), 0, deviceId.length());
      }
      catch(Exception e)
      {
        return did;
      }

      byte[] sha1hash = md.digest();
      Formatter formatter = new Formatter();
      for(byte b : sha1hash)
      {
        // For a byte argument, %x prints the unsigned 8-bit value, so -1 becomes "ff" and 10
        // becomes "0a".
        formatter.format("%02x", b);
      }

      did = formatter.toString();
    }

    return did;
  }

  /**
   * Wraps the payload in single quotes inside an INSERT statement, so the caller must supply text
   * without bare quotes: PayloadSender escapes them, and Base64 output has none. For example,
   * {"r":[]} becomes INSERT INTO data.track (trackdata) VALUES ('{"r":[]}').
   */
  static String buildTrackQuery(String payload)
  {
    // now we need to build a new payload for YQL
    StringBuilder postContents = new StringBuilder();
    postContents.append("INSERT INTO data.track (trackdata) VALUES (");
    postContents.append("'");
    postContents.append(payload);
    postContents.append("'");
    postContents.append(")");

    return postContents.toString();
  }

  /**
   * The "devmode" property picks the host. When unset, the value becomes the PROD name. STAGING
   * and DEBUG switch the host and add the debug and diagnostics flags. Any other value keeps the
   * default host without debug flags but is still sent as yhlEnv.
   */
  static String buildServiceUrl(boolean isCompressed)
  {
    StringBuilder sb = new StringBuilder();

    String devmode = null;
    boolean isDebug = false;
    String yqlHost = "analytics.query.example";

    // for debugging set devMode to "DEBUG"
    devmode = Tracker.getInstance().getProperty("devmode");

    if(devmode == null)
    {
      devmode = Environment.PROD.toString();
    }
    else if(devmode.equals(Environment.STAGING.toString()))
    {
      isDebug = true;
      yqlHost = "gamma.analytics.query.example";
    }
    else if(devmode.equals(Environment.DEBUG.toString()))
    {
      isDebug = true;
      yqlHost = "nightly.internal.query.example";
    }

    sb.append("http://");
    sb.append(yqlHost);
    sb.append("/v1/public/yql?format=json");

    if(isDebug)
    {
      sb.append("&debug=true&diagnostics=true");
    }

    if(isCompressed)
    {
      sb.append("&yhlCompressed=true");
    }

    sb.append("&yhlEnv=" + devmode);

    return sb.toString();
  }

  /**
   * Adds or replaces a key in the shared block, so it affects every batch serialized afterwards.
   */
  static public void putParam(String name, Integer value)
  {
    try
    {
      baseParams.put(name, value);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * "comp_best" maps to BEST_COMPRESSION (9) and "comp_fast" to BEST_SPEED (1). An unset property
   * or any other value keeps DEFAULT_COMPRESSION (-1).
   */
  static int getCompressionLevel()
  {
    String levelName = tracker.getProperty("complev");
    int compLev = Deflater.DEFAULT_COMPRESSION;

    if(levelName != null)
    {
      if(levelName.equals("comp_best"))
      {
        compLev = Deflater.BEST_COMPRESSION;
      }
      else if(levelName.equals("comp_fast"))
      {
        compLev = Deflater.BEST_SPEED;
      }
    }

    return compLev;
  }

  /**
   * Always returns true, because sending happens later on a pool thread. The array is serialized
   * only when the task runs, so changes made before then are included.
   */
  final public boolean sendAsync(final JSONArray events)
  {
    executor.execute(new PayloadSender(this, events));
    return true;
  }
}
