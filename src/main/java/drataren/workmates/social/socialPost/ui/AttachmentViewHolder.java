/*
 * Renders what is attached to a post being written: a strip of thumbnails for attached photos and
 * videos, a single GIF preview and an article link preview. Each part is an Anvil binding keyed on
 * one model value, so it redraws only when that value changes. Each remove control writes back to
 * the model, and the model then drives the next render.
 */
package drataren.workmates.social.socialPost.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.utils.helper.StringHelper;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.ui.widget.ArticlePreview;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachmentViewHolder
{
    public AttachmentViewHolder(View dataView, GiphyItemView gifView, ArticlePreview articleView, final PostUIModel model, final ActivityBase activity)
    {
        AnvilHelper.mount(dataView, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                // Keyed on the number of attached items, so the strip is rebuilt when an item is
                // added or removed. A change that leaves the count the same does not rebuild it.
                DSL.attr(new Anvil.AttrFunc<Integer>()
                {
                    @Override
                    public void apply(View view, Integer data, Integer oldData)
                    {
                        ViewGroup collectionContainer = (ViewGroup) view;
                        LinearLayout imgContainer = (LinearLayout) collectionContainer.findViewById(R.id.imageCollectionView);
                        // Clears the previous thumbnails, then adds one per attached item, so the
                        // strip follows the model's list.
                        imgContainer.removeAllViews();
                        // Each thumbnail is a 90dp square, converted to pixels for the current
                        // screen.
                        int imageSize = (int) UIHelper.dp2Px(90);
                        for (final ImageFileInfo image : model.getAttachImages())
                        {
                            ImageWrapper imageView = new ImageWrapper(activity);
                            // Sources are tried in this order: the local thumbnail path, then the
                            // local file, then the server resource URL. An item with none of the
                            // three gets no image source.
                            if (!StringHelper.isEmpty(image.thumbnail))
                            {
                                imageView.fromFile(image.thumbnail);
                            } else if (image.file != null)
                            {
                                imageView.fromFile(image.file.getPath());
                            } else if (!StringHelper.isEmpty(image.resourceId))
                            {
                                imageView.fromUrl(WebApiUrl.getResourceUrl(image.resourceId));
                            }
                            imageView.showDuration(image.durationInSecond);
                            imageView.id(image.id)
                                    .isRemovable(true)
                                    .onRemoved((Delegate<String>) (sender, arg) -> {
                                        ((ImageWrapper) sender).dispose();
                                        // Removing an item disposes its view and takes it out of
                                        // the strip, then tells the model to remove it. The lower
                                        // count then makes the binding above rebuild the strip.
                                        collectionContainer.removeView((View) sender);
                                        model.removeImage(arg);
                                    })
                                    .layoutWidth(imageSize)
                                    .layoutHeight(imageSize)
                                    .showPlaceHolder(true)
                                    .showLoadingIndicator(true)
                                    .build();
                            imgContainer.addView(imageView);
                        }
                    }
                }, model.getAttachImages().size());
            }
        });

        // The GIF preview shows its own remove control. Removal fades the view out before the
        // model is cleared.
        gifView.setRemovable(true);
        gifView.setItemRemoveListener(new Delegate<Void>()
        {
            @Override
            public void execute(Object sender, Void arg)
            {
                // A 200ms fade to transparent. The model is cleared only when the fade ends.
                gifView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Alpha is restored so the view is fully opaque the next time a GIF is
                        // attached. Clearing the GIF data makes the binding below hide the view.
                        gifView.setAlpha(1);
                        model.setGifImageData(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
            }
        });

        AnvilHelper.mount(gifView, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                DSL.attr(new Anvil.AttrFunc<GifData.GifImageData>()
                {
                    @Override
                    public void apply(View view, GifData.GifImageData data, GifData.GifImageData oldData)
                    {
                        GiphyItemView giphyItemView = (GiphyItemView) view;
                        // A non-null GIF shows and binds the preview. Null hides it with GONE, so
                        // it takes no space.
                        if (data != null)
                        {
                            giphyItemView.setVisibility(View.VISIBLE);
                            giphyItemView.bindData(data);
                        } else
                        {
                            giphyItemView.setVisibility(View.GONE);
                        }
                    }
                }, model.getGifImageData());
            }
        });

        articleView.onPreviewLinkRemoved(new Delegate<Void>()
        {
            @Override
            public void execute(Object sender, Void arg)
            {
                // Removing the link preview clears the post's article details, which hides the
                // preview on the next render.
                model.setArticleDetails(null);
            }
        });

        AnvilHelper.mount(articleView, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                ArticleDetails articleDetails = model.entity.articleDetails;

                // Visible only when the article exists, has a type, and that type is not Giphy.
                DSL.visibility(articleDetails != null && articleDetails.type != null && articleDetails.type != ArticleDetails.AttachmentType.Giphy);
                DSL.attr(new Anvil.AttrFunc<ArticleDetails>()
                {
                    @Override
                    public void apply(View view, ArticleDetails data, ArticleDetails oldData)
                    {
                        // Binding follows the same Giphy rule. For a null or Giphy value, the last
                        // bound content stays in place while the visibility rule above hides the
                        // view.
                        if (data != null && data.type != ArticleDetails.AttachmentType.Giphy)
                        {
                            articleView.bindData(data);
                        }
                    }
                }, model.entity.articleDetails);
            }
        });


    }
}
