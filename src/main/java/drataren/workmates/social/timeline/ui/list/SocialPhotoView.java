/*
 * Shows up to five media tiles of a social post in a fixed grid and opens a gallery or video
 * screen when a tile is tapped. Either bindData overload records the post's ids and where images
 * come from, then calls bindMedia. bindMedia inflates one child view and one PhotoHolder per tile
 * and keeps them in the same order. onMeasure picks the height, _onLayout splits the children into
 * a first and a second group, and _layout positions them. Each holder is bound to its tile's final
 * pixel size, so the image loads at that size, and the click listener maps a tile's child index
 * back to its holder.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.media.AnimateImageView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.gallery.VideoActivity;

import rx.functions.Action0;

public class SocialPhotoView extends FrameLayout {
    private boolean _isSync;
    private String _groupId;
    private boolean _isResourceUrl;
    private String _socialId;
    private final int MAX_SIZE = 5; //max 5 holders
    /**
     * Index i matches child view i for tiles below MAX_SIZE; bindMedia rebuilds it, and layout and
     * clicks read it.
     */
    private final List<PhotoHolder> _holders = new ArrayList<>();
    private final int _minHeight;
    private final int _marginSize;
    private final int _placeHolderColor;
    /**
     * Total media count, which can exceed the number of tiles; the overflow tile's click uses it.
     */
    private int _mediaCount;
    /**
     * When set, any tile tap runs this instead of opening the gallery or video.
     */
    private Action0 _detailAction;

    public SocialPhotoView(Context context) {
        this(context, null);
    }

    public SocialPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SocialPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pixel sizes are fixed at construction: a 50dp lower bound for single-image height and a
        // 2dp gap between tiles.
        _minHeight = UIHelper.convertDpToPx(this,50);
        _marginSize = UIHelper.convertDpToPx(this,2);
        _placeHolderColor = getResources().getColor(R.color.line_separate_color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Default height matches the five-tile layout, a row of two squares over a row of three
        // plus one gap. With width 1000 and a 2px gap: 998/2=499, 996/3=332, and 499+332+2=833,
        // exactly the height _layout needs for five tiles.
        int height = (width - _marginSize)/2 + (width - _marginSize*2)/3 + _marginSize;
        PhotoHolder holder = null;
        if(_holders.size() == 1){
            holder = _holders.get(0);
        }
        // Only a single tile with known dimensions follows its own aspect ratio; sizes of 0 keep
        // the default grid height.
        if(holder != null && holder.getWidth()>0 && holder.getHeight()>0){
            float widthHeightRatio = (float)holder.getHeight() / (float)holder.getWidth(); // 6:8 ==> 9:12=1.33
            height = (int)(widthHeightRatio * width) ;
            height = Math.max(height, _minHeight);
            // Example at width 1000: an 800x600 image gives 750, and a 1000x3000 image gives 3000,
            // capped to 1333 so the view is never taller than 3:4 portrait.
            int maxHeight = (int)(width / 0.75f);//ratio 4:3
            height = Math.min(height, maxHeight);
        }

        // Both specs are forced to EXACTLY, so the parent's mode is ignored and the FrameLayout
        // measures its children against this size.
        int realWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int realHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(realWidthSpec, realHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        _onLayout(l,t,r,b);
    }

    /**
     * Runs before removeAllViews so old images are released from ImageView children.
     */
    private void _disposeViews(){
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child instanceof ImageView){
                ImageView imageView = (ImageView)child;
                imageView.setImageDrawable( null );
                imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Children past index 4 get the fifth tile's bounds and sit under it; bindMedia alone never
     * adds more than five.
     */
    private void _layoutRemainView(){
        int childCount = getChildCount();
        if (childCount > MAX_SIZE) {
            View lastVisibleChild = getChildAt(4);
            for (int i = MAX_SIZE; i < childCount; i++) {
                View child = getChildAt(i);
                child.layout(lastVisibleChild.getLeft(), lastVisibleChild.getTop(), lastVisibleChild.getRight(), lastVisibleChild.getBottom());
            }
        }
    }

    private void _onLayout(int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if(childCount == 0) return;

        List<View> digitsFirstGroup = new ArrayList<>();

        List<View> digitsSecondGroup = new ArrayList<>();

        boolean isLayoutVertical = true;
        // Group layouts: 1 or 2 children share one row; 3 or 4 put child 0 large on the left with
        // the rest stacked in a right column; 5 or more put children 0-1 on top and 2-4 in a
        // bottom row, the only vertical case.
        switch (childCount){
            case 1:
                isLayoutVertical = false;
                _addToGroup(digitsFirstGroup,0,1);
                break;
            case 2:
                isLayoutVertical = false;
                _addToGroup(digitsFirstGroup,0,2);
                break;
            case 3: // one on digitsFirst | two on digitsSecond
                isLayoutVertical = false;
                _addToGroup(digitsFirstGroup,0,1);
                _addToGroup(digitsSecondGroup,1,3);
                break;
            case 4:
                isLayoutVertical = false;
                _addToGroup(digitsFirstGroup,0,1);
                _addToGroup(digitsSecondGroup,1,4);
                break;
            default:
                _addToGroup(digitsFirstGroup,0,2);
                _addToGroup(digitsSecondGroup,2,5);
                break;
        }
        _layout(l,t,r,b,isLayoutVertical,digitsFirstGroup,digitsSecondGroup);
        _layoutRemainView();
    }

    private void _addToGroup(List<View> group, int from, int to){
        // If the range runs past the child count, nothing is added, so the group stays empty
        // rather than partly filled.
        if(group == null || to > getChildCount())return;
        for (int i = from; i < to; i++){
            group.add(getChildAt(i));
        }
    }

    /**
     * pos is the holder index, which equals the child index here. Binding happens on every layout
     * pass, with the tile's final width and height as the image target size.
     */
    private void _layoutView(int pos, View child, int l, int t, int r, int b){
        if(child == null)return;
        child.layout(l, t, r, b);
        child.invalidate();
        if(pos > -1 && pos < _holders.size()){
            PhotoHolder holder = _holders.get(pos);
            if(holder != null)
                holder.bindData(_isResourceUrl, _placeHolderColor,r - l, b - t);
        }
    }

    /**
     * The second group is laid out first because it takes space away: vertically it takes a bottom
     * row and reduces gH, horizontally a right column and reduces gW. The first group then fills
     * what is left.
     */
    private void _layout(int l, int t, int r, int b, boolean isLayoutVertical, List<View> digitsFirstGroup, List<View> digitsSecondGroup) {
        int width = r - l;
        int height = b - t;

        int firstSize = digitsFirstGroup != null ? digitsFirstGroup.size() : 0;
        int secondSize = digitsSecondGroup != null ? digitsSecondGroup.size() : 0;

        int visibleIndex = 0;
        int itemWidth = 0;

        int gW = width;
        int gH = height;

        //part: second group, its holders follow the first group's holders
        if(secondSize > 0){
            visibleIndex = firstSize;
            if(isLayoutVertical) {
                // Second-group tiles are squares: the width is split evenly minus gaps, and the
                // same value is used as the height.
                itemWidth = (gW - (secondSize - 1) * _marginSize) / secondSize;
                gH = gH - itemWidth - _marginSize; //reset for next group

                for (int i = 0; i < secondSize; i++) {
                    int childLeft = l + i * itemWidth + i*_marginSize;
                    int childRight = childLeft + itemWidth;
                    int childTop = b - itemWidth;
                    int childBottom = b ;

                    View child = digitsSecondGroup.get(i);
                    _layoutView(visibleIndex,child,childLeft,childTop,childRight,childBottom);
                    visibleIndex ++;
                }
            } else {
                // Here the column's height is split. With three children at 1000x833 and 2px gaps,
                // secondSize is 2, so the squares are (833-2)/2=415 and gW becomes 1000-415-2=583
                // for child 0.
                itemWidth = (gH - (secondSize - 1)* _marginSize) / secondSize;
                gW = gW - itemWidth - _marginSize; //reset for next group

                for (int i = 0; i < secondSize; i++) {
                    int childLeft = r - itemWidth;
                    int childRight = r ;
                    int childTop = t + i * itemWidth + i * _marginSize;
                    int childBottom = childTop + itemWidth;

                    View child = digitsSecondGroup.get(i);
                    _layoutView(visibleIndex,child,childLeft,childTop,childRight,childBottom);
                    visibleIndex ++;
                }
            }
        }

        //part: first group
        if(firstSize > 0){
            // First-group children are holders 0 to firstSize-1, so the index restarts.
            visibleIndex = 0;
            // First-group tiles share gW side by side and take the full remaining gH, so a single
            // tile fills the whole leftover area.
            itemWidth = (gW - (firstSize -1)* _marginSize) / firstSize;
            int childLeft = l;
            int childRight = l + itemWidth ;
            for (int i = 0; i < firstSize; i++) {
                int childTop = t ;
                int childBottom = t + gH ;
                View child = digitsFirstGroup.get(i);
                _layoutView(visibleIndex, child,childLeft,childTop,childRight,childBottom);
                childLeft += itemWidth + _marginSize;
                childRight += itemWidth + _marginSize;
                visibleIndex++;
            }
        }
    }

    /**
     * Rebuilds all tiles from scratch; an empty or null list leaves no children and _mediaCount at
     * 0.
     */
    public void bindMedia(List<SocialMedia> medias){
        _disposeViews();
        removeAllViews();
        _holders.clear();

        if(CollectionHelper.isEmpty(medias)){
            _mediaCount = 0;
            return;
        }
        _mediaCount = medias.size();
        int numberVisible = _mediaCount;
        int holderPosition = 0;
        for (SocialMedia media: medias) {
            holderPosition ++;
            // Only the first MAX_SIZE media get tiles; the rest are counted in _mediaCount only.
            if(holderPosition > MAX_SIZE)break;
            // The fifth tile gets a "+N" overlay when there are more media; with 8 media it shows
            // +3.
            boolean isMaxVisible = holderPosition == MAX_SIZE && numberVisible > MAX_SIZE;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.social_media_view, this, false);
            view.setOnClickListener(_onViewClick);
            addView(view);
            // A thumbnail marks the media as a video: the tile shows the thumbnail and keeps
            // resourceId for playback. Otherwise resourceId is the image and there is no video.
            boolean hasThumbnail = !StringHelper.isEmpty(media.thumbnailResourceId);
            String imgId = hasThumbnail ? media.thumbnailResourceId : media.resourceId;
            String videoResId = hasThumbnail ?  media.resourceId : null;
            PhotoHolder holder = new PhotoHolder(view,imgId, videoResId);
            // Missing dimensions become 0, which makes onMeasure use the grid height.
            holder.setSize(media.resourceWidth != null ? media.resourceWidth : 0, media.resourceHeight != null ? media.resourceHeight : 0);
            holder.setCountText(isMaxVisible, numberVisible, MAX_SIZE);
            holder.setDuration(media.durationInSeconds);
            _holders.add(holder);
        }
    }

    /**
     * Both bindData overloads overwrite this flag, so it only takes effect when called after
     * bindData.
     */
    public void setIsResourceUrl(boolean isResourceUrl) {
        this._isResourceUrl = isResourceUrl;
    }

    public void setShowDetailAction(Action0 detailAction){
        _detailAction = detailAction;
    }

    public void bindData(TextSocialItem textViewMessageItem){
        _groupId = textViewMessageItem.groupId;
        _isSync = textViewMessageItem.isSynchronized();
        _socialId = textViewMessageItem.getIdOrTempId();
        // Synchronized items load images through an API URL, and unsynced ones from local files.
        _isResourceUrl = textViewMessageItem.isSynchronized();
        bindMedia(textViewMessageItem.media);
    }

    public void bindData(FeedItem feed){
        _socialId = feed.getId();
        _isSync = feed.isSynced();
        _groupId = feed.getGroupId();
        _isResourceUrl = feed.isSynced();
        // Unsynced feeds are identified by their temporary id, which the gallery then receives as
        // the social id.
        if(!_isSync){
            _socialId = feed.getTmpId();
        }
        bindMedia(feed.getMedia());
    }

    /**
     * Holds one tile's views and the ids to load or play; the stored width and height are the
     * media's own dimensions, not the tile's.
     */
    private static class PhotoHolder{
        private final String _resourceId;
        private final String _videoResId;
        private final View _loadingView;
        private final AnimateImageView _imgView;
        private final TextView _txtCount;
        private final View _countView;
        private final TextView _txtDuration;
        private int _width;
        private int _height;
        public PhotoHolder(View view, String resourceId, String videoResId){
            _resourceId = resourceId;
            _videoResId = videoResId;
            _imgView = view.findViewById(R.id.imgImage);
            _txtCount = view.findViewById(R.id.txtCount);
            _countView = view.findViewById(R.id.countView);
            _txtDuration = view.findViewById(R.id.txtDuration);
            _loadingView = view.findViewById(R.id.loadingView);
        }

        public String getVideoResId(){
            return _videoResId;
        }

        public void setDuration(Double duration){
            _txtDuration.setText(ShareHelper.getDurationText(duration));
            UIHelper.setVisibility(_txtDuration,duration != null && duration > 0);
        }

        public void setSize(int width, int height){
            _width = width;
            _height = height;
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }

        /**
         * Only the overflow tile gets text and a dimmed background; on other tiles both are
         * cleared.
         */
        public void setCountText(boolean isMaxVisible, int numberVisible, int maxSize){
            UIHelper.setVisibility(_txtCount, isMaxVisible);
            if(isMaxVisible){
                int countItem = numberVisible - maxSize;
                _txtCount.setText(String.format("+%s", countItem));
                _countView.setBackgroundColor(UIHelper.getColor(_countView.getContext(),R.color.black50percent));
            } else {
                _txtCount.setText(null);
                _countView.setBackground(null);
            }
        }

        /**
         * Shows the spinner and the placeholder color, then loads the image at the target size.
         * The callback hides the spinner whether or not loading failed. An empty resource id
         * starts no load, so the spinner stays visible.
         */
        public void bindData(boolean isResourceUrl, int placeHolderColor,int targetWidth, int targetHeight){
            _loadingView.setVisibility(VISIBLE);
            _imgView.setBackgroundColor(placeHolderColor);
            if(!StringHelper.isEmpty(_resourceId)){
                // Ids containing "/" are loaded as file paths even when isResourceUrl is set;
                // other ids are resolved to an API URL.
                if(isResourceUrl && !_resourceId.contains("/")) {
                    ImageHelper.loadImageFromApi(_imgView, WebApiUrl.getResourceUrl(_resourceId), targetWidth, targetHeight, (response, e) -> {
                        _loadingView.setVisibility(GONE);
                    });
                } else  {
                    ImageHelper.loadImageFromFile(_imgView, _resourceId, targetWidth, targetHeight, (response, e) -> {
                        _loadingView.setVisibility(GONE);
                    });
                }
            }
        }
    }

    /**
     * Order matters: a detail action wins, then the overflow tile opens the gallery, then a video
     * tile opens the player, and otherwise the gallery opens at the tapped position.
     */
    private final OnClickListener _onViewClick = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if(_detailAction != null){
                _detailAction.call();
                return;
            }
            int holderSize = _holders.size();
            int position = indexOfChild(v);
            // Children beyond the fifth share its bounds, so their taps count as taps on the fifth
            // tile.
            if(position >= MAX_SIZE){
                position = MAX_SIZE - 1;
            }
            // With more media than tiles, for example 8, tapping the fifth tile opens the gallery
            // at index 4 even if that media is a video.
            if(position == MAX_SIZE - 1 && position+1 < _mediaCount) {
                GalleryActivity.startActivity(getContext(),_groupId,_socialId, position, null);
                return;
            }

            if(position > -1 && position < holderSize) {
                PhotoHolder holder = _holders.get(position);
                String videoResId = holder != null ? holder.getVideoResId() : null;
                if (!StringHelper.isEmpty(videoResId)) {
                    VideoActivity.startActivity(getContext(), videoResId);
                    return;
                }
            }
            // Also reached for an index with no holder; the position is passed on unchanged.
            GalleryActivity.startActivity(getContext(),_groupId,_socialId, position, null);
        }
    };
}
