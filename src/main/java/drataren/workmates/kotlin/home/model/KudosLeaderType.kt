/*
 * Names the three medal tiers used for kudos leaders.
 */
package drataren.workmates.kotlin.home.model

enum class KudosLeaderType {
    GOLD, SILVER, BRONZE
}
