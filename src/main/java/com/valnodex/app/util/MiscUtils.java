/*
 * Small helpers for optional JSON reads, MD5 hex hashing and compacting libGDX JSON output before
 * it goes into network requests.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.security.MessageDigest;

public class MiscUtils {

  public static Integer optInteger(JsonValue jv, String col, int defaultValue, boolean useDefaultIfNull) {
    // A key present with JSON null gives defaultValue, or null when useDefaultIfNull is false. A
    // missing key gives defaultValue through getInt's fallback. Otherwise the stored int is
    // returned.
    return jv.has(col) && jv.get(col).isNull() ? (useDefaultIfNull ? Integer.valueOf(defaultValue) : null) : Integer.valueOf(jv.getInt(col, defaultValue));
  }
  
  public static Double optDouble(JsonValue jv, String key) {
    Double d = null;
    try {
      d = jv.getDouble(key);
    } catch (Exception e) {}
    return d;
  }
  
  public static Integer optInt(JsonValue jv, String key) {
    Integer d = null;
    try {
      d = jv.getInt(key);
    } catch (Exception e) {}
    return d;
  }
  
  public static String hash(String text) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
      md.update(text.getBytes("UTF-8"));
    } catch (Exception e) {
      // If MD5 or UTF-8 is unavailable, the input comes back unhashed.
      return text;
    }
    byte byteData[] = md.digest();

    // convert the bytes to hex format
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < byteData.length; i++) {
     // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so byte 0x0a
     // becomes "0a" rather than "a".
     sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }
  
  public static String shrinkJson(String json) {
    // Unwraps libGDX value wrappers. {"a":{"value":5},"b":{"value":6}} first loses each :{"value"
    // and becomes {"a":5},"b":6}}. Then }, turns into , and }} into }, giving {"a":5,"b":6}.
    return json.replaceAll("\\:\\{\"value\"", "").replaceAll("\\},", "\\,").replaceAll("\\}\\}", "\\}") ;
  }
  
  public static String mapToJson(ObjectMap<String, Object> map) {
    return map == null ? null : shrinkJson(NetUtils.simpleJson.toJson(map));
  }
  
}
