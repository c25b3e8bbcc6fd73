/*
 * Builds the row of post-composer buttons (image upload, tag people, feeling, GIF, check-in, link,
 * attach file and setting) and routes their results to callbacks supplied by the host.
 * initViewHolder must be called after construction: it stores the post model and activity, wires
 * the per-button view holders and finds the link and attach buttons, so the link, attachment and
 * upload features work only after it. The link button asks _funcLink for the current text
 * selection and edits or removes a link through dialogs before passing a TextLinkModel to the link
 * action, and the attach button passes the selected files to the attachment action.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IFunction0;
import drataren.android.framework.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.AnnouncementDialog;
import drataren.workmates.kotlin.share.dialog.AttachmentDialog;
import drataren.workmates.kotlin.share.dialog.BottomActionDialog;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.TextLinkModel;
import drataren.workmates.social.socialPost.ui.AttachGifViewHolder;
import drataren.workmates.social.socialPost.ui.AttachImageViewHolder;
import drataren.workmates.social.socialPost.ui.CheckInViewHolder;
import drataren.workmates.social.socialPost.ui.FeelingViewHolder;
import drataren.workmates.social.socialPost.ui.TagPeopleViewHolder;

public class AttachmentActionBar extends LinearLayout {

    private View _container;
    private FeelingViewHolder _feelingViewHolder;
    private IAction0 _settingAction;
    private ImageView _imgSetting;

    private PostUIModel _model;
    private ActivityBase _activity;
    private IAction1<List<SelectFileInfo>> _attachmentAction;
    private IAction1<TextLinkModel> _linkAction;
    private TransformImage _btnLink;
    private IFunction0<TextLinkModel> _funcLink;
    private TransformImage _btnAttach;

    public AttachmentActionBar(Context context) {
        super(context);
        _init(context);
    }

    public AttachmentActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public AttachmentActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    private void _init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root returns this view, so _container is the bar itself and
        // lookups search the inflated layout.
        _container = inflater.inflate(R.layout.attachmen_options_layout, this);

        _imgSetting = (ImageView) _container.findViewById(R.id.btnSetting);
        // The setting button works without initViewHolder and calls the setting action only when
        // one is set.
        _imgSetting.setOnClickListener((view) -> {
            if (_settingAction != null){
                _settingAction.call();
            }
        });
    }

    /**
     * Opens the link editor prefilled with the model's text and url. On apply, an empty display
     * text falls back to the url, and the original selection range and spans are carried over so
     * the receiver knows which text to link. E.g. a url entered with no text yields a text equal
     * to that url.
     */
    private void _openLinkDialog(TextLinkModel linkModel){
        AnnouncementDialog dialog = new AnnouncementDialog(_activity);
        dialog.setApplyAction(() -> {
            if(_linkAction != null){
                TextLinkModel linkSelection = new TextLinkModel();

                String displayText = dialog.getText();
                linkSelection.text = StringHelper.INSTANCE.isEmpty(displayText) ? dialog.getUrl() : displayText;
                linkSelection.url = dialog.getUrl();
                linkSelection.spans = linkModel.spans;
                linkSelection.selectEnd = linkModel.selectEnd;
                linkSelection.selectStart = linkModel.selectStart;

                _linkAction.call(linkSelection);
            }
        });
        dialog.setDisplayText(linkModel.text);
        dialog.setUrl(linkModel.url);
        dialog.showLink(true);
        dialog.validate();
        dialog.show();
    }

    public void initViewHolder(PostUIModel model, ActivityBase activity){
        _model = model;
        _activity = activity;

        // Only the feeling holder is kept in a field, for later use by setFeelingAction.
        new AttachImageViewHolder(_activity, _container.findViewById(R.id.imgUpload), model);
        new TagPeopleViewHolder(_activity, _container.findViewById(R.id.btnTagPeople), model, false);
        _feelingViewHolder = new FeelingViewHolder(_activity, _container.findViewById(R.id.btnFeeling), model, false);
        new AttachGifViewHolder(_container.findViewById(R.id.btnAttachGif), model);
        new CheckInViewHolder(_activity, _container.findViewById(R.id.btnCheckin), model, false);

        _btnLink = (TransformImage)_container.findViewById(R.id.btnLink);
        _btnAttach = (TransformImage)_container.findViewById(R.id.btnAttach);
        // With no supplier, or no selection model from it, the click does nothing.
        _btnLink.setOnClickListener(view -> {
            TextLinkModel linkModel = _funcLink != null ? _funcLink.call() : null;
            if(linkModel == null){
                return;
            }

            // A selection holding exactly one span offers edit or remove, while zero or several
            // spans go straight to the link editor. Remove sends a model that carries the
            // selection and spans but has no text or url set.
            if(linkModel.spans != null && linkModel.spans.size() == 1){
                BottomActionDialog dialog = new BottomActionDialog(_activity);
                dialog.addActionTypes(BottomActionDialog.ActionType.EDIT_LINK, BottomActionDialog.ActionType.REMOVE_LINK);
                dialog.setAction((actionType) -> {
                    if(actionType == BottomActionDialog.ActionType.REMOVE_LINK){
                        TextLinkModel linkSelection = new TextLinkModel();
                        linkSelection.selectStart = linkModel.selectStart;
                        linkSelection.selectEnd = linkModel.selectEnd;
                        linkSelection.spans = linkModel.spans;
                        _linkAction.call(linkSelection);
                    }
                    else {
                        _openLinkDialog(linkModel);
                    }
                });

                dialog.show();
                return;
            }

            _openLinkDialog(linkModel);
        });
        _btnAttach.setOnClickListener(view -> {
            AttachmentDialog dialog = new AttachmentDialog(_activity);
            dialog.setSelectFileAction((files) -> {
                if(_attachmentAction != null){
                    // The files are copied into a new list before being handed on.
                    _attachmentAction.call(new ArrayList<SelectFileInfo>(files));
                }
            });
            dialog.show();
        });
    }

    /**
     * Opens the photo and video picker for the post's attachments, clearing the GIF search flag
     * first; it does nothing before initViewHolder sets the model.
     */
    public void showUpload(){
        if(_model == null){
            return;
        }

        _model.visibleGifSearch = false;
        CameraDialog dialog = new CameraDialog(_activity,false, false, false);
        // At most 10 attachments in total: with 3 already attached, the picker allows 7 more.
        dialog.setMaxSelectSize(10 - _model.getAttachImages().size());
        dialog.setSelectType(CameraDialog.SelectType.PHOTO_VIDEO);
        dialog.setSelectAction(selectFileInfos -> {
            if (selectFileInfos == null) {
                return;
            }

            ArrayList<SelectFileInfo> selectFiles = new ArrayList<>(selectFileInfos);
            // Selected files are converted to images and added to the model directly, not through
            // the attachment action.
            _model.addAttachImages(CameraHelper.toImageList(selectFiles));

        });
        dialog.show();
    }

    public void showTag(boolean visible){
        UIHelper.setVisibility(_container.findViewById(R.id.btnTagPeople), visible);
    }

    public void showGif(boolean visible){
        UIHelper.setVisibility(_container.findViewById(R.id.btnAttachGif), visible);
    }

    public void showCheckIn(boolean visible){
        UIHelper.setVisibility(_container.findViewById(R.id.btnCheckin), visible);
    }

    public void showFeeling(boolean visible){
        UIHelper.setVisibility(_container.findViewById(R.id.btnFeeling), visible);
    }

    public void showSetting(boolean visible){
        UIHelper.setVisibility(_imgSetting, visible);
    }

    public void setSettingAction(IAction0 action){
        _settingAction = action;
    }

    /**
     * Has no effect before initViewHolder, since the feeling holder is created there.
     */
    public void setFeelingAction(IFunction0<Boolean> action){
        if (_feelingViewHolder != null){
            _feelingViewHolder.setClickAction(action);
        }
    }

    public void setAttachmentAction(IAction1<List<SelectFileInfo>> action){
        _attachmentAction = action;
    }

    public void setLinkAction(IAction1<TextLinkModel> action){
        _linkAction = action;
    }

    public void setSelectedLink(IFunction0<TextLinkModel> action){
        _funcLink = action;
    }

    /**
     * This method and the next two use the attach button found in initViewHolder.
     */
    public void showAttachment(boolean visible){
        ShareHelper.INSTANCE.visibleView(_btnAttach, visible);
    }

    public void disableAttachment(boolean disable){
        ShareHelper.INSTANCE.disableView(_btnAttach, disable);
    }

    public void highlightAttachment(boolean isHighlight){
        // The color is null when highlighting is off and colorPrimary when it is on, and it is
        // passed to the attach button as its transform color.
        Integer color = !isHighlight ? null : ShareHelper.INSTANCE.getColor(_container.getContext(), R.color.colorPrimary);
        _btnAttach.setTransformColor(color);
    }
}
