// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.view.card.validation.rules

import com.verygoodsecurity.vgscollect.view.card.validation.payment.ChecksumAlgorithm

/** Checks on a text, each with the message that it gives when the text fails it. */
class VGSInfoRule(private val checks: List<Pair<(String) -> Boolean, String>>) {
  internal fun errors(value: String) = checks.filterNot { it.first(value) }.map { it.second }

  class ValidationBuilder {
    private val checks = ArrayList<Pair<(String) -> Boolean, String>>()

    fun setRegex(regex: String, errorMsg: String = "Input does not match its pattern") =
      apply { checks += Pair({ value: String -> Regex(regex).matches(value) }, errorMsg) }

    fun setAllowableMinLength(length: Int, errorMsg: String = "Input is too short") =
      apply { checks += Pair({ value: String -> value.length >= length }, errorMsg) }

    fun setAllowableMaxLength(length: Int, errorMsg: String = "Input is too long") =
      apply { checks += Pair({ value: String -> value.length <= length }, errorMsg) }

    fun build() = VGSInfoRule(checks)
  }
}

/** A card number's minimum length and checksum. */
class PaymentCardNumberRule(private val algorithm: ChecksumAlgorithm?, private val minLength: Int) {
  internal fun errors(digits: String) = listOfNotNull(
    "Card number is too short".takeIf { digits.length < minLength },
    "Card number fails its checksum".takeIf { algorithm?.isValid(digits) == false },
  )

  class ValidationBuilder {
    private var algorithm: ChecksumAlgorithm? = null
    private var minLength = 0

    fun setAlgorithm(algorithm: ChecksumAlgorithm) = apply { this.algorithm = algorithm }
    fun setAllowableMinLength(minValue: Int) = apply { minLength = minValue }
    fun build() = PaymentCardNumberRule(algorithm, minLength)
  }
}
