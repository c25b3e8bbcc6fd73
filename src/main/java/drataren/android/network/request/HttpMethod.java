/*
 * HTTP verbs; HttpRequest sends each constant's name as the request method.
 */
package drataren.android.network.request;

enum HttpMethod {
    GET, POST, PUT, DELETE
}
