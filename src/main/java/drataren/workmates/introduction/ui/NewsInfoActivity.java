/*
 * Shows either a fixed about page or one news article in a web view, chosen by whether a news id
 * arrived in the launch intent. For an article, it looks the id up in the news list cached by
 * IntroductionStore. It then renders the article's date header and HTML content through the shared
 * article template and keeps the article's link. The header's back button closes the screen. Its
 * add button appears as a share icon for articles only and shares the kept link. Callers launch
 * the screen through startActivity, which puts the id under the private extra key.
 */
package drataren.workmates.introduction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.introduction.model.NewsModel;
import drataren.workmates.introduction.store.IntroductionStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.functions.Action0;

public class NewsInfoActivity extends ProcessActivity {
    /**
     * Intent extra key; startActivity writes the id under it and onCreateContentView reads it
     * back.
     */
    private final static String _newIdKey = "$newId";

    private LoadingIndicator _indLoading;
    private WebView _wvPrivacy;
    private BackHeaderView _headerView;
    private String _newsId;
    private String _shareLink;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {

            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.activity_web_info);

        _newsId = getIntent().getStringExtra(_newIdKey);

        // A missing or empty id selects the about page; any non-empty id selects article mode,
        // even if the store has no item with that id.
        final boolean isAboutType = StringHelper.isEmpty(_newsId);

        _wvPrivacy = (WebView) findViewById(R.id.wvPrivacy);
        _indLoading = (LoadingIndicator) findViewById(R.id.indLoading);
        _headerView = (BackHeaderView) findViewById(R.id.headerView);

        _headerView.setTitle(isAboutType ? "About Contoso" : "News Details");

        // The share button is turned on only in article mode.
        if (!isAboutType) {
            _headerView.showAdd(true);
            _headerView.setAddIcon(R.drawable.ic_share);
        }

        _indLoading.hideIndicator();

        _wvPrivacy.setBackgroundColor(getResources().getColor(R.color.background_sub_color));

        // About mode builds the page from fixed HTML strings, using the same address as both the
        // link text and the link target.
        if (isAboutType) {
            final String title = "<h1>A Name You Can Trust</h1>";
            final String body = "<p>Contoso entered the North American forklift market over 50 years ago and has manufactured over 700,000 forklifts on U.S. soil. Contoso has been the top selling forklift brand in the U.S. since 2002. Contoso forklifts, based in Springfield, is a full-service manufacturer and distributor of high-quality forklifts, reach trucks, order pickers, pallet jacks, container handlers, scissor lifts, tow tractors, AGVs, and other automated material handling solutions. Built on a reputation of excellence, Contoso remains popular due to its quality, durability, reliability and overall value (QDRV). Contoso\u2019s world-renowned Contoso Production System (CPS) results in expertly engineered material handling equipment built on years of manufacturing insight and is the hallmark of all Contoso forklift manufacturing facilities.<p>";
            final String link = String.format("<p>Have we aroused your interest? Visit us at: <a href=\"%s\">%s</a></p>", "https://www.contoso-forklifts.example", "https://www.contoso-forklifts.example");

            String content = UIHelper.getArticleTemplate(title, body, link);

            WebRequestHelper.loadDataToWebView(_wvPrivacy, content);
        } else {

            // instance() may return null, and the cached list may also be null; either case leaves
            // selectedModel null.
            IntroductionStore store = IntroductionStore.instance();
            NewsModel selectedModel = null;
            List<NewsModel> model = store == null ? null : store.getNewsModel();

            if (model != null) {
                for (NewsModel item : model) {
                    // Linear search: the first item whose id equals the requested id wins, so
                    // duplicate ids resolve to the earliest entry.
                    if (StringHelper.equals(item.id, _newsId)) {
                        selectedModel = item;
                        break;
                    }
                }
            }

            // If no item matched, the web view gets no content and _shareLink stays null, so the
            // share action below does nothing.
            if (selectedModel != null) {

                _shareLink = selectedModel.link;

                // The header line reads POSTED ON followed by the date in MMM dd, yyyy form,
                // uppercased and drawn in the app's text color; no extra link block is passed to
                // the template.
                String title = "<p style=\"color:" + UIHelper.getTextColor() + ";\">POSTED ON " + DateTimeHelper.format(selectedModel.date, "MMM dd, yyyy").toUpperCase() + "</strong>";
                String content = UIHelper.getArticleTemplate(title, selectedModel.content, null);

                WebRequestHelper.loadDataToWebView(_wvPrivacy, content);
            }
        }

        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });

        _headerView.setAddAction(new Action0() {
            @Override
            public void call() {
                // Sharing is skipped when the link is null or empty; this covers the about page,
                // unmatched ids and articles that have no link.
                if (!StringHelper.isEmpty(_shareLink)) {

                    ShareHelper.share(NewsInfoActivity.this, _shareLink, null);
                }
            }
        });
    }

    /**
     * Passing a null or empty newsId opens the about page.
     */
    public static void startActivity(Context context, String newsId) {
        Intent intent = new Intent(context, NewsInfoActivity.class);
        intent.putExtra(_newIdKey, newsId);

        context.startActivity(intent);
    }
}
