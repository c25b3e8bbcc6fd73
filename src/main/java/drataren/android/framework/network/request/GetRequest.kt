/*
 * GET request to a URL with optional headers and no body.
 */
package drataren.android.framework.network.request

class GetRequest(url: String, header: Map<String, String?>?) : HttpRequest(url, HttpMethod.GET, header)
