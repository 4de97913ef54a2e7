package com.calrizo.utils

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * An event that reaches JS under the given name, with the given payload as its data.
 */
class VgsCollectEvent(
  surfaceId: Int,
  viewId: Int,
  private val name: String,
  private val payload: WritableMap?
) : Event<VgsCollectEvent>(surfaceId, viewId) {
  override fun getEventName(): String = name

  override fun getEventData(): WritableMap? = payload
}
