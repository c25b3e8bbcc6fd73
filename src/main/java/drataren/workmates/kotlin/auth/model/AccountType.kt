/*
 * The two account kinds, EMAIL and PHONE.
 */
package drataren.workmates.kotlin.auth.model

enum class AccountType {
    EMAIL, PHONE
}
