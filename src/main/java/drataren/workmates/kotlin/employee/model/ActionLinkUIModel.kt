/*
 * Pairs an ActionLink with an icon value and its display text.
 */
package drataren.workmates.kotlin.employee.model

class ActionLinkUIModel(val icon: Int, val text: String, val link: ActionLink)
