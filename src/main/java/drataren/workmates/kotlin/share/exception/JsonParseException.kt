/*
 * Exception with no fields, message or cause, signalling a JSON parsing failure.
 */
package drataren.workmates.kotlin.share.exception

class JsonParseException: Exception() {
}
