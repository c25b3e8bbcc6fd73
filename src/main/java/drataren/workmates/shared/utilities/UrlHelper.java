package drataren.workmates.shared.utilities;

import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.social.models.ArticleDetails;

import rx.Observable;

public class UrlHelper {
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";

    public static Observable<Boolean> isSafeUrl(final String url) {
        // The URL gets a scheme and is form-encoded before it goes into the endpoint URL. A null
        // response, or an empty error field, counts as safe.
        return NetworkHelper.rx_2.get(ErrorModel.class, WebApiUrl.getLoadArticleDetailsUrl(encodeURL(autoPrefixScheme(url))), new ErrorModel())
                .map(errorModel -> errorModel == null || StringHelper.isEmpty(errorModel.error));
    }

    public static Observable<Boolean> isSafeUrls(final List<String> urls) {
        final List<Observable<Boolean>> observables = new ArrayList<>();
        for (String url : urls)
            observables.add(isSafeUrl(url));

        // With no links, one true is emitted and the stream completes.
        if (observables.isEmpty()) {
            return Observable.create(subscriber -> {
                subscriber.onNext(true);
                subscriber.onCompleted();
            });
        } else {
            // combineLatest emits only after every source has emitted. The result is true only
            // when all answers are true.
            return Observable.combineLatest(observables, args -> {
                boolean isSafe = true;
                for (Object arg : args)
                    isSafe = isSafe && (Boolean) arg;
                return isSafe;
            });
        }
    }

    public static Observable<Boolean> isSafeContent(String content) {
        final List<String> urls = extractLinks(content);
        return isSafeUrls(urls);
    }

    public static Observable<ArticleDetails> generateObsLoadArticleDetails(final String articleUrl) {
        final String url = autoPrefixScheme(articleUrl);
        return NetworkHelper.rx_2.get(WebApiUrl.getLoadArticleDetailsUrl(URLEncoder.encode(url)))
                .map(result -> {
                    if (result != null && result.isSuccess()) {
                        ArticleDetails details = JsonHelper.deSerialize(ArticleDetails.class, result.data, null);
                        if (details != null) {
                            // An image attachment with no image URL uses its article URL as the
                            // image.
                            if (details.imageUrl == null && details.type == ArticleDetails.AttachmentType.Image)
                                details.imageUrl = details.articleUrl;
                        }

                        return details;
                    }

                    // show error view
                    if (result != null && result.isNotFound()) {
                        // When the article is not found, a Website placeholder marked NotComplete
                        // carries the prefixed URL; any other failure gives null.
                        return new ArticleDetails(url, ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete);
                    }

                    return null;
                });
    }

    public static String autoPrefixScheme(final String url) {
        if (StringHelper.isEmpty(url))
            return url;

        if (!StringHelper.containsIgnoreCase(url, HTTP_SCHEME) && !StringHelper.containsIgnoreCase(url, HTTPS_SCHEME) && !url.contains("://"))
            return HTTP_SCHEME + url;
        else
            return url;
    }

    public static List<String> extractLinks(final String source) {
        if (StringHelper.isEmpty(source))
            return new ArrayList<>();

        List<String> urls = new ArrayList<>();
        // The text is lowercased before matching, so links come back all lowercase, paths
        // included: "Example.com/Page" gives "example.com/page".
        Matcher matcher = Patterns.WEB_URL.matcher(source.toLowerCase());
        while (matcher.find())
            urls.add(matcher.group().trim().toLowerCase());
        return urls;
    }

    public static String getDisplayUrl(final String url) {
        if (StringHelper.isEmpty(url))
            return null;

        final Uri uri = Uri.parse(Uri.decode(url));
        if (uri == null || StringHelper.isEmpty(uri.getHost()))
            return url;

        return uri.getHost();
    }

    public static boolean equals(final String articleUrl1, final String articleUrl2) {
        return StringHelper.equals(normalizeUrl(articleUrl1), normalizeUrl(articleUrl2));
    }

    public static String encodeURL(String urlString) {
        try {
            return URLEncoder.encode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return urlString;
        }
    }

    private static String normalizeUrl(final String url) {
        if (StringHelper.isEmpty(url))
            return url;

        String normalizeUrl = url;
        if (url.startsWith(HTTP_SCHEME))
            normalizeUrl = url.replaceFirst(HTTP_SCHEME, "");

        if (url.startsWith(HTTPS_SCHEME))
            normalizeUrl = url.replaceFirst(HTTPS_SCHEME, "");

        // remove / slash at the end of the string
        if (!normalizeUrl.isEmpty() && normalizeUrl.endsWith("/"))
            normalizeUrl = normalizeUrl.substring(0, normalizeUrl.length() - 1);

        return normalizeUrl;
    }
}
