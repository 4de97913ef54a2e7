// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.view.card.validation.payment

enum class ChecksumAlgorithm {
  LUHN;

  /** Luhn: from the right, every second digit doubled (less 9 above 9); the sum ends in 0. */
  internal fun isValid(digits: String) = digits.reversed().withIndex().sumOf { (i, c) ->
    val d = (c - '0') * (i % 2 + 1)
    if (d > 9) d - 9 else d
  } % 10 == 0
}
