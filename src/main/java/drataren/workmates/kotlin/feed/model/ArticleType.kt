package drataren.workmates.kotlin.feed.model

/**
 * Classifies an article's URL by what it points to, one constant per kind of link.
 */
enum class ArticleType {
    /**
     * Article's URL is a normal website link
     */
    Website,

    /**
     * Article's URL is an image link
     */
    Image,

    /**
     * Article's URL is a youtube video link
     */
    YoutubeVideo,

    /**
     * Article's URL is a vimeo video link
     */
    VimeoVideo,

    /**
     * Article's URL is a vevo video link
     */
    VevoVideo,

    /**
     * Article's URL is a giphy link
     */
    Giphy
}
