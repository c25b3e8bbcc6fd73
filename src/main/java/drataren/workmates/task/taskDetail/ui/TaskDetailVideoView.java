/*
 * Task detail section that shows a clickable thumbnail for a task's video link. bindData starts a
 * GenerateArticleAction for the task's video URL. bindVideo receives article details, keeps them
 * only when their URL matches the task, loads the thumbnail and hides the loading indicator when
 * loading ends. It then wires a click that opens the article URL through ShareHelper and shows the
 * play icon.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.RadiusImageView;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.task.taskList.models.Task;

public class TaskDetailVideoView extends TaskDetailView
{

    private final LoadingIndicator _loadingIndicator;
    private final RadiusImageView _videoThumbnail;
    private final ImageView _imgPlay;
    /**
     * Reads _videoInfo at click time; it is attached only after bindVideo has stored matching
     * details, so _videoInfo is set when it runs.
     */
    private final View.OnClickListener _onVideoThumbnailClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ShareHelper.INSTANCE.processURL(v.getContext(), _videoInfo.articleUrl);
        }
    };

    /**
     * Null until bindVideo receives details whose articleUrl equals the task's videoUrl.
     */
    private ArticleDetails _videoInfo;

    public TaskDetailVideoView(Context context)
    {
        this(context, null);
    }

    public TaskDetailVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskDetailVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.task_detail_video_view, this);
        _loadingIndicator = view.findViewById(R.id.loadingIndicator);
        _videoThumbnail = view.findViewById(R.id.videoThumbnail);
        _imgPlay = view.findViewById(R.id.imgPlay);
        // Rounds the thumbnail corners by 4dp, converted to pixels for this screen.
        _videoThumbnail.setRadius(UIHelper.convertDpToPx(getResources(), 4));
    }

    @Override
    public void bindData(Task task, boolean isServiceDone)
    {
        // Nothing is requested for an empty URL; the action's result is not handled here, and
        // bindVideo receives article details separately.
        if (!StringHelper.isEmpty(task.videoUrl))
            new GenerateArticleAction(task.videoUrl).start();

    }

    @Override
    public void bindVideo(Task task, ArticleDetails articleDetails)
    {
        // Stored only when the details match this task.
        if (StringHelper.equals(articleDetails.articleUrl, task.videoUrl))
            _videoInfo = articleDetails;
        // For example, a matching URL with an empty imageUrl still stores _videoInfo, but loads no
        // thumbnail, attaches no click and keeps the play icon invisible.
        boolean isValidArticleDetails = StringHelper.equals(articleDetails.articleUrl, task.videoUrl);
        // only treat the video as valid when a thumbnail image is available
        isValidArticleDetails = isValidArticleDetails && !StringHelper.isEmpty(articleDetails.imageUrl);

        if (isValidArticleDetails)
        {
            // The indicator is hidden in the load callback whatever the result is.
            ImageHelper.loadImage(_videoThumbnail, articleDetails.imageUrl, 0, (result, imageView) -> _loadingIndicator.hideIndicator());
            _videoThumbnail.setOnClickListener(_onVideoThumbnailClickListener);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        _imgPlay.setVisibility(isValidArticleDetails ? View.VISIBLE : View.INVISIBLE);
    }
}
