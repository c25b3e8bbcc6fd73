/*
 * PUT request to a URL with optional headers and a body.
 */
package drataren.android.framework.network.request

class PutRequest(url: String, header: Map<String, String?>?, body: String?) : HttpRequest(url, HttpMethod.PUT, header) {

    init {
        setBody(body)
    }
}
