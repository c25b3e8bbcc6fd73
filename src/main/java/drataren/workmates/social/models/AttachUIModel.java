/*
 * Carries three flags telling a view whether a GIF, an image or an article is attached. The
 * constructor takes them in that order.
 */
package drataren.workmates.social.models;

public class AttachUIModel{
	public boolean isGifAttached;
	public boolean hasImageAttached;
	public boolean hasArticleAttached;

	public AttachUIModel(boolean isGifAttached, boolean hasImageAttached, boolean hasArticleAttached) {
		this.isGifAttached = isGifAttached;
		this.hasImageAttached = hasImageAttached;
		this.hasArticleAttached = hasArticleAttached;
	}
}
