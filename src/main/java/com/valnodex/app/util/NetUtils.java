/*
 * Builds the app's POST requests and keeps the session cookie. Each body carries the serialized
 * arguments as a string under req_args, plus a revision number, a request id and an MD5 req_key
 * over HASH_WORD plus those arguments. Any held session is attached as a Cookie header. The
 * session lives in a static field mirrored to the file Config.FH_COOKIE, from which
 * loadSessionCookie restores it. init must run before any serializing method, because both Json
 * fields start null.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.data.Settings;

import java.util.List;
import java.util.Map;

public class NetUtils {

  private static final String HASH_WORD = "REQUEST_SALT_PLACEHOLDER";

  public static Json basicJson;
  public static Json simpleJson;

  public static void init() {
    basicJson = new Json();
    basicJson.setOutputType(JsonWriter.OutputType.json);
    
    simpleJson = new Json();
    // simpleJson writes no class tags. With prototypes off, it writes fields even when they hold
    // default values. Unknown fields are skipped when reading.
    simpleJson.setTypeName(null);
    simpleJson.setUsePrototypes(false);
    simpleJson.setIgnoreUnknownFields(true);
    simpleJson.setOutputType(JsonWriter.OutputType.json);
  }
  
  ////////////////
  //-- Session Cookie
  ///////////////
  private static String session;
  public static void setSession(String newSession) {
    session = newSession;
  }
  public static void cleanupSession() {
    session = null;
  }
  
  /**
   * Reads only the Set-Cookie header. "session=abc; Path=/" splits into session=abc and Path=/,
   * yielding abc, and if several session tokens appear the last one wins. Unlike the map overload,
   * this leaves the static session untouched.
   */
  public static String getSession(Net.HttpResponse response) {
    Gdx.app.debug("Response Header", response.getHeaders().keySet().toString());
    
    String[] tokens = response.getHeader("Set-Cookie").split("; ");
    String session = null;
    for(String token : tokens) {
        String[] keyValuePair = token.split("=");
        Gdx.app.debug("TOKEN", keyValuePair[0]);
        if(keyValuePair[0].equalsIgnoreCase("session")) {
          session = keyValuePair[1];
        }
    }
    return session;
  }
  
  /**
   * Returns the first session value found in any Set-Cookie entry and also stores it in the static
   * session. The header name must match exactly, including case.
   */
  public static String getSession(Map<String, List<String>> respHeaders) {
    Gdx.app.debug("session debug", "parse headers...");
    for (String key : respHeaders.keySet()) {
      Gdx.app.debug("session debug", "key = " + key);
      if (key != null && key.equals("Set-Cookie")) {
        for (String cookie : respHeaders.get(key)) {
          String[] tokens = cookie.split("; ");
          for (String token : tokens) {
            String[] keyValuePair = token.split("=");
            if (keyValuePair[0].equalsIgnoreCase("session")) {
              return session = keyValuePair[1];
            }
          }
        }
      }
    }
    return null;
  }
  
  public static boolean hasSessionCookie() {
    return Config.FH_COOKIE.exists();
  }
  
  public static void setSessionCookie(Map<String, List<String>> respHeaders) {
    setSessionCookie(getSession(respHeaders));
  }
  
  public static void setSessionCookie(Net.HttpResponse response) {
    setSessionCookie(getSession(response));
  }
  
  /**
   * A null cookie clears both the file and the in-memory session. Otherwise the file is rewritten
   * and the memory copy updated, so the two stay in step.
   */
  public static void setSessionCookie(String sessionCookie) {
    if (sessionCookie == null) {
      deleteSessionCookie();
      cleanupSession();
    }else {
      deleteSessionCookie();
      Config.FH_COOKIE.writeString(sessionCookie, false, "UTF-8");
      setSession(sessionCookie);
    }
  }
  
  public static void loadSessionCookie() {
    // Call this only when hasSessionCookie is true, because libGDX throws when reading a missing
    // file.
    String sessionCookie = Config.FH_COOKIE.readString("UTF-8");
    setSession(sessionCookie);
  }
  
  public static void deleteSessionCookie() {
    Config.FH_COOKIE.delete();
  }
  
  //
  // -- Request
  //
  public static Net.HttpRequest createRequest(ObjectMap<String, Object> reqArgsMap) {
    return NetUtils.createRequest(reqArgsMap, Api.REQ_DATA, Api.DATA);
  }
  
  public static Net.HttpRequest createRequest(ObjectMap<String, Object> reqArgsMap, int reqId) {
    return NetUtils.createRequest(reqArgsMap, reqId, Api.DATA);
  }
  
  public static Net.HttpRequest createRequest(ObjectMap<String, Object> reqArgsMap, int reqId, CharSequence url) {
    final String reqArgs = MiscUtils.shrinkJson(simpleJson.toJson(reqArgsMap)); // turns "obj":{"value":val} into "obj":val
    return createRequest(reqArgs, reqId, url);
  }
  
  public static Net.HttpRequest createRequest(String reqArgs, int reqId, CharSequence url) {
    final ObjectMap<String, Object> root = new ObjectMap<String, Object>();
    root.put("req_args", reqArgs);
    Gdx.app.debug("reqArgs", reqArgs);
    // Every builder in this class sends the same fixed rev_id of 1013.
    root.put("rev_id", 1013);
    root.put("req_id", reqId);
    // The key is computed over the exact req_args string placed in the body, so any change to the
    // shrinking or serializing above also changes the key.
    String hash = MiscUtils.hash(HASH_WORD + reqArgs);
    root.put("req_key", hash);
    final String content = MiscUtils.shrinkJson(simpleJson.toJson(root));
    return createRequest(url, content);
  }
  
  public static Net.HttpRequest createRequest(final CharSequence url, final CharSequence content) {
    final Net.HttpRequest r = new Net.HttpRequest("POST");
    // Requests time out after 20000 ms, and the Cookie header is added only while a session is
    // held.
    r.setTimeOut(20000);
    r.setUrl(url.toString());
    r.setContent(content.toString());
    r.setHeader("Content-Type", "application/json");
    if (session != null) {
      r.setHeader("Cookie", "session=" + session);
    }
    return r;
  }
  
  public static Net.HttpRequest settingsRequest(ObjectMap<String, Object> settings) {
    final ObjectMap<String, Object> reqArgsMap = new ObjectMap<String, Object>();
    // Unlike createRequest, the settings map is nested as a JSON string under "settings", and
    // neither reqArgs nor the body passes through shrinkJson.
    reqArgsMap.put("settings", NetUtils.basicJson.toJson(settings));
    final String reqArgs = simpleJson.toJson(reqArgsMap);
    final ObjectMap<String, Object> root = new ObjectMap<String, Object>();
    root.put("req_args", reqArgs);
    root.put("rev_id", 1013);
    root.put("req_id", Api.REQ_SAVE);
    final String hash = MiscUtils.hash(HASH_WORD + reqArgs);
    root.put("req_key", hash);
    final String content = simpleJson.toJson(root);
    return createRequest(Api.POST_SETTINGS, content);
  }
  
  public static Net.HttpRequest saveSettings(Settings settings) {
    // The Settings object itself becomes req_args. Passing Settings.class as the known type keeps
    // basicJson from tagging the root with its class name.
    final String reqArgs = basicJson.toJson(settings, Settings.class);
    final ObjectMap<String, Object> root = new ObjectMap<String, Object>();
    root.put("req_args", reqArgs);
    root.put("rev_id", 1013);
    root.put("req_id", Api.REQ_SAVE);
    final String hash = MiscUtils.hash(HASH_WORD + reqArgs);
    root.put("req_key", hash);
    final String content = simpleJson.toJson(root);
    return createRequest(Api.POST_SETTINGS, content);
  }
  
}
