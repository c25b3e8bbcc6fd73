/*
 * POST request to a URL with optional headers and a body.
 */
package drataren.android.framework.network.request

class PostRequest(url: String, header: Map<String, String?>?, body: String?) : HttpRequest(url, HttpMethod.POST, header) {

    init {
        setBody(body)
    }
}
