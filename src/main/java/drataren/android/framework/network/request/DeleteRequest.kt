/*
 * DELETE request to a URL with optional headers and a body.
 */
package drataren.android.framework.network.request

class DeleteRequest(url: String, header: Map<String, String?>?, body: String?) : HttpRequest(url, HttpMethod.DELETE, header) {

    init {
        setBody(body)
    }
}
