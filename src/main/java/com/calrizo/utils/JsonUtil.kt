/*
 * Turns an org.json tree into React Native bridge maps and arrays: toWritableMap and
 * toWritableArray call each other for each nested object or array, so a tree of any depth converts
 * in one call. Booleans, numbers and strings keep their kind, and anything else, such as
 * JSONObject.NULL, becomes null.
 */
package com.calrizo.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Copies every key, with nested objects and arrays; numbers go out as doubles, as JS reads them.
 */
fun JSONObject.toWritableMap(): WritableMap = Arguments.createMap().apply {
  keys().forEach { key ->
    when (val value = get(key)) {
      is JSONObject -> putMap(key, value.toWritableMap())
      is JSONArray -> putArray(key, value.toWritableArray())
      is Boolean -> putBoolean(key, value)
      is Number -> putDouble(key, value.toDouble())
      is String -> putString(key, value)
      else -> putNull(key)
    }
  }
}

/**
 * Keeps element order, and an empty array gives an empty WritableArray.
 */
fun JSONArray.toWritableArray(): WritableArray = Arguments.createArray().apply {
  for (i in 0 until length()) {
    when (val value = get(i)) {
      is JSONObject -> pushMap(value.toWritableMap())
      is JSONArray -> pushArray(value.toWritableArray())
      is Boolean -> pushBoolean(value)
      is Number -> pushDouble(value.toDouble())
      is String -> pushString(value)
      else -> pushNull()
    }
  }
}
