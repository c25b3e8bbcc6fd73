/*
 * HTTP verbs that the request subclasses pass to HttpRequest's constructor.
 */
package drataren.android.framework.network.request

enum class HttpMethod {
    GET, PUT, POST, DELETE
}
