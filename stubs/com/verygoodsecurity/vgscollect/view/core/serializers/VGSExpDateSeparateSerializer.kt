// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.view.core.serializers

/** Sends an expiration date as its month and its year, under these names. */
class VGSExpDateSeparateSerializer(val monthName: String, val yearName: String)
