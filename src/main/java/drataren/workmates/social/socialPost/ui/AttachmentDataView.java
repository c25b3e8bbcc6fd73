/*
 * Wires up the attachment area below the post editor: the action bar, the attached images, the GIF
 * and article previews (through AttachmentViewHolder) and the GIF search panel. Anvil re-renders
 * each of them from the shared PostUIModel. As a DataView, it also subscribes to ArticleStore's
 * articles stream and copies newly loaded article details into the model, but only while the
 * post's current article is still waiting to be parsed. The public show and set methods pass their
 * settings straight through to the action bar, which owns the buttons.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IFunction0;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.TextLinkModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.ui.widget.ArticlePreview;
import drataren.workmates.social.ui.widget.AttachmentActionBar;

import rx.Observable;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachmentDataView extends DataView<ArticleDetails>
{
    private AttachmentActionBar _attachmentActionBar;
    /**
     * Records whether the caller asked for the action bar. It is combined with the mention list
     * flag when rendering.
     */
    private boolean _showMenuView;
    private PostUIModel _model;

    public AttachmentDataView(View view, final PostUIModel model, final ActivityBase activity)
    {

        _model = model;
        _attachmentActionBar = (AttachmentActionBar) findViewById(view, R.id.viewStatusAction);
        _attachmentActionBar.initViewHolder(model, activity);

        AnvilHelper.mount(_attachmentActionBar, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                // The bar stays hidden while the mention list is showing, even after
                // visible(true).
                DSL.visibility(_showMenuView && !_model.isVisibleMentionList);
            }
        });

        AnvilHelper.mount(findViewById(view, R.id.viewStatusActionWrapper), new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                DSL.visibility(!_model.isVisibleMentionList);
            }
        });

        GiphyItemView gifView = (GiphyItemView) findViewById(view, R.id.attachmentGiphyView);
        gifView.setMatchParent();
        final ArticlePreview articlePreview = (ArticlePreview) findViewById(view, R.id.attachmentArticleView);
        // The holder mounts its own render bindings, and no reference to it is kept here.
        new AttachmentViewHolder(findViewById(view, R.id.imageCollectionContainer), gifView, articlePreview, model, activity);

        Anvil.mount(findViewById(view, R.id.giphySearchView), new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                // Runs when the panel's open state changes. The panel is open only when
                // visibleGifSearch is set and the mention list is hidden. Each run rebinds the
                // view and replaces the item click listener.
                DSL.attr(new Anvil.AttrFunc<Boolean>()
                {
                    @Override
                    public void apply(View v, Boolean data, Boolean oldData)
                    {
                        GiphySearchView giphySearchView = (GiphySearchView) v;
                        giphySearchView.bindView(data);
                        giphySearchView.setOnItemClickListener(new Delegate<GifData.GifImageData>()
                        {
                            @Override
                            public void execute(Object sender, GifData.GifImageData arg)
                            {
                                // A GIF can only be picked while the panel is open, so flipping
                                // visibleGifSearch here closes the panel. The picked image then
                                // becomes the model's GIF attachment.
                                model.visibleGifSearch = !model.visibleGifSearch;
                                model.setGifImageData(arg);
                            }
                        });

                        // When the panel opens, the search box takes focus and the keyboard is
                        // shown. Closing the panel through the GIF button hides the keyboard
                        // again.
                        if (data)
                        {
                            giphySearchView.getTextSearch().requestFocus();
                            UIHelper.showKeyboard(activity, giphySearchView.getTextSearch());
                        }
                    }
                }, model.visibleGifSearch && !model.isVisibleMentionList);
            }
        });

        // Check-in is shown for every app type except ORANGE_GEN.
        showCheckIn(UIHelper.getCurrentAppType() != UIHelper.AppType.ORANGE_GEN);
    }

    @Override
    protected Observable<ArticleDetails> createDataSource()
    {
        // This view and GenerateArticleAction both look up ArticleStore through StoreFactory.get.
        return StoreFactory.get(ArticleStore.class).articles;
    }

    @Override
    protected void onDataChanging(ArticleDetails data)
    {
        ApiSocialItem entity = _model.entity;
        // Only a post whose article details are still NotComplete takes the loaded value. If the
        // post has no pending article, or its article is already parsed, the emission is ignored.
        if (entity.articleDetails != null && entity.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete)
        {
            // A null or empty result, such as a failed load that was passed on as null, clears the
            // pending article. Any other result replaces it.
            if (data == null || data.isEmpty())
            {
                _model.setArticleDetails(null);
            } else
            {
                _model.setArticleDetails(data);
            }
        }
    }

    @Override
    protected ActionBase onSyncData()
    {
        // No sync action is run for this view.
        return null;
    }

    public void showPhoto()
    {
        if (_attachmentActionBar != null)
            _attachmentActionBar.showUpload();
    }

    public void visible(boolean show)
    {
        // Stores the flag for the render binding and also applies the visibility at once through
        // ShareHelper.
        _showMenuView = show;
        ShareHelper.INSTANCE.visibleView(_attachmentActionBar, show);
    }

    public void showTag(boolean showTag)
    {
        _attachmentActionBar.showTag(showTag);
    }

    public void showGif(boolean showGif)
    {
        _attachmentActionBar.showGif(showGif);
    }


    public void showCheckIn(boolean showCheckIn)
    {
        _attachmentActionBar.showCheckIn(showCheckIn);
    }

    public void showFeeling(boolean showFeeling)
    {
        _attachmentActionBar.showFeeling(showFeeling);
    }

    public void showSetting(boolean showSetting)
    {
        _attachmentActionBar.showSetting(showSetting);
    }

    public void setFeelingAction(IFunction0<Boolean> action)
    {
        _attachmentActionBar.setFeelingAction(action);
    }

    public void setSettingAction(IAction0 action)
    {
        _attachmentActionBar.setSettingAction(action);
    }

    public void setAttachmentAction(IAction1<List<SelectFileInfo>> action)
    {
        _attachmentActionBar.setAttachmentAction(action);
    }

    public void setLinkAction(IAction1<TextLinkModel> action)
    {
        _attachmentActionBar.setLinkAction(action);
    }

    public void setSelectedLink(IFunction0<TextLinkModel> action)
    {
        _attachmentActionBar.setSelectedLink(action);
    }

    public void disableAttachment(boolean disable)
    {
        _attachmentActionBar.disableAttachment(disable);
    }

    public void highlightAttachment(boolean highlight)
    {
        _attachmentActionBar.highlightAttachment(highlight);
    }
}
