/*
 * A plain set of mutable feature flags with no logic; every flag starts false except showReact,
 * which starts true.
 */
package drataren.workmates.kotlin.feed.ui.holder

class ExtraFeedHolder {
  var isStatic = false
  var hasArticle = false
  var hasBundle = false
  var hasShare = false
  var hasMedia = false
  var showReact = true
  var emptyShare = false
  var hasThankCongrats = false
  var hasGifArticle = false
  var hasAttachment = false
  var isWeatherAlert = false
}
