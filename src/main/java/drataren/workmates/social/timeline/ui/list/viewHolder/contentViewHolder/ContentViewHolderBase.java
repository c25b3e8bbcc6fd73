/*
 * Base for the content section of a timeline item: a subclass is constructed, then init attaches
 * its views to the parent, with this class recording the context, and onBindData fills them for
 * each item. Display flags such as showRequest, isShowContent and isStatic are set through the
 * setters and read by subclasses during binding. The constructor stores nothing.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.functions.Action1;

public abstract class ContentViewHolderBase<T extends SocialItem> {
    protected Context context;

    protected boolean showRequest;

    protected boolean isExternalSource;

    protected boolean isFromHomePage;

    protected boolean isShowContent;

    protected boolean isStatic;

    protected Action1<Integer> scrollAction;

    public ContentViewHolderBase(ViewGroup parent) {
    }

    public void init(ViewGroup parent) {
        this.context = parent.getContext();
    }

    public void setShowRequest(boolean showRequest) {
        this.showRequest = showRequest;
    }

    public void setFromHomePage(boolean fromHomePage) {
        isFromHomePage = fromHomePage;
    }

    public void setFromExternalSource(boolean fromExternalSource) {
        isExternalSource = fromExternalSource;
    }

    public void setScrollAction(Action1<Integer> scrollAction) {
        this.scrollAction = scrollAction;
    }

    /**
     * Generic lookup with an unchecked cast, so the caller's variable type decides V; a wrong type
     * throws ClassCastException at the call site.
     */
    protected <V extends View> V findViewById(View root, int id) {
        return (V) root.findViewById(id);
    }

    public abstract void onBindData(SocialItemUIModel<T> uiModel);

    public void showDetail(boolean isShowContent) {
        this.isShowContent = isShowContent;
    }

    public void setStaticPost(boolean isStaticPost) {
        this.isStatic = isStaticPost;
    }

    /**
     * Does nothing by default; subclasses may override it to size their views.
     */
    public void setFixedSize(int width, int height) {

    }
}
