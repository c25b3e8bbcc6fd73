/*
 * Stateless serializable class that carries no data of its own.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

class EmptyModel : Serializable
