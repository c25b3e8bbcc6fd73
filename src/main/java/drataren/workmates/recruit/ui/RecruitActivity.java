/*
 * Hosts a jobs list and an applicants list in one content area and switches between them from a
 * menu that slides down under the header. Started without a job id, it shows all applicants with a
 * title drop-down for switching. Started with a job id through startActivity(context, jobId,
 * title), it shows that job's applicants, hides the drop-down, and keeps the title in step with
 * the matching job in the recruit store. Header search and filter actions go to whichever fragment
 * is current. _showJob and _isShowMenu are flipped rather than set, so callers check them before
 * toggling or switching.
 */
package drataren.workmates.recruit.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class RecruitActivity extends SettingsObserverActivity {
    private View _menuContentView;
    private View _menuView;
    private HomeHeaderView _headerView;
    private TextView _txtJob;
    private TextView _txtApplicant;
    /**
     * Starts true even though applicants are shown first. The first _switchFragment flips it to
     * false, and only after that call does it match the shown list.
     */
    private boolean _showJob = true;

    private ApplicantFragment _applicantFragment;
    private JobFragment _jobFragment;
    private PagingListFragment _currentFragment;

    private boolean _isShowMenu;
    private String _jobId;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.activity_recruit);
        // The "$jobId" and "$title" keys match those written by startActivity. The value is null
        // when the activity is started without a job.
        _jobId = getIntent().getStringExtra("$jobId");
        _txtJob = (TextView) findViewById(R.id.txtJob);
        _menuView = findViewById(R.id.menuView);
        _headerView = (HomeHeaderView) findViewById(R.id.headerView);
        _txtApplicant = (TextView) findViewById(R.id.txtApplicant);
        _menuContentView = findViewById(R.id.menuContentView);

        _headerView.showMenu(true);
        _headerView.showSearch(true);
        _headerView.setMenuIcon(R.drawable.ic_arrow_back);
        // The literal title is temporary; _switchFragment replaces it with the string resource in
        // this mode.
        if(StringHelper.isEmpty(_jobId))
        {
            _headerView.setTitle("Applicants");
            _headerView.showHeaderDropDown(true);
        }
        else
        {
            _headerView.showHeaderDropDown(false);
            _headerView.setTitle(getIntent().getStringExtra("$title"));
        }

        _applicantFragment = new ApplicantFragment();
        // The applicant fragment gets the job id, possibly null, to scope its list. The job
        // fragment is created either way but is reached only through the menu.
        _applicantFragment.setJobId(_jobId);
        _jobFragment = new JobFragment();

        _initEvent();
        _switchFragment(_applicantFragment, _txtApplicant);
    }

    @Override
    public void onBackPressedCallback()
    {
        // Back first closes an open menu instead of finishing.
        if (_isShowMenu) {
            _toggleMenu(0);
            return;
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                settingsSubscriber,
                new SubscriptionInfo<Job>() {
                    @Override
                    protected Observable<Job> createDataSource() {
                        // With no job id there is no title to track, so no data source is built.
                        if(StringHelper.isEmpty(_jobId))
                            return null;

                        RecruitStore store = StoreFactory.get(RecruitStore.class);
                        return store == null ? null : store.obsJobs.map(new Func1<DetectState<Job>, Job>() {
                            @Override
                            public Job call(DetectState<Job> state) {
                                Job job = null;
                                if(state == null)
                                    return job;

                                // Search results are checked before the main list, and the first
                                // job with a matching id wins. If none matches, null is returned
                                // and onDataChanging leaves the title unchanged.
                                if(state.searchData != null)
                                {
                                    for(Job jb : state.searchData)
                                    {
                                        if(StringHelper.equals(jb.id, _jobId))
                                        {
                                            job = jb;
                                            break;
                                        }
                                    }
                                }
                                if(job == null && state.mainData != null)
                                {
                                    for(Job jb : state.mainData)
                                    {
                                        if(StringHelper.equals(jb.id, _jobId))
                                        {
                                            job = jb;
                                            break;
                                        }
                                    }
                                }
                                return job;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(Job data) {
                        if(data != null)
                            _headerView.setTitle(RecruitHelper.getJobApplicantTitle(RecruitActivity.this, data));
                    }
                }
        };
    }

    private void _initEvent() {
        _headerView.setMenuClickAction(new Action0() {
            @Override
            public void call() {
                if (_isShowMenu) {
                    _toggleMenu(0);
                    return;
                }
                finish();
            }
        });
        _headerView.setBackSearchClickAction(new Action0() {
            @Override
            public void call() {
                if (_currentFragment != null) {
                    _currentFragment.showFilter(false);
                }
            }
        });
        _headerView.setSearchClickAction(new Action0() {
            @Override
            public void call() {
                if (_currentFragment != null) {
                    _currentFragment.showFilter(true);
                }
            }
        });
        _headerView.setTitleClickAction(new Action0() {
            @Override
            public void call() {
                _toggleMenu(0);
            }
        });
        _headerView.setSearchChangedAction(new Action1<String>() {
            @Override
            public void call(String query) {
                if (_currentFragment != null) {
                    _currentFragment.executeSearch(query);
                }
            }
        });
        _txtJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes after a 100 ms delay. Tapping the entry that is already shown
                // only closes the menu.
                _toggleMenu(100);
                if (_showJob) return;
                _switchFragment(_jobFragment, _txtJob);
            }
        });
        _txtApplicant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _toggleMenu(100);
                if (!_showJob) return;
                _switchFragment(_applicantFragment, _txtApplicant);
            }
        });
        // Tapping the backdrop closes the menu only while it is open.
        _menuContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_isShowMenu) return;
                _toggleMenu(0);
            }
        });
    }

    /**
     * The state is flipped first and the animation follows the new state. Opening slides the menu
     * to translationY 0 and fades the backdrop to alpha 1. Closing slides the menu up by its own
     * height and fades the backdrop to 0, then makes it INVISIBLE so it stops taking taps. Both
     * animations run 300 ms after the delay.
     */
    private void _toggleMenu(int delay) {
        _isShowMenu = !_isShowMenu;
        _menuView.animate()
                .setStartDelay(delay)
                .translationY(_isShowMenu ? 0 : -_menuView.getHeight())
                .setDuration(300)
                .start();
        _menuContentView.animate()
                .setStartDelay(delay)
                .alpha(_isShowMenu ? 1f : 0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        _menuContentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!_isShowMenu) {
                            _menuContentView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * _showJob is toggled, not assigned, so this may be called only to change to the other
     * fragment. The menu click handlers guard for that.
     */
    private void _switchFragment(PagingListFragment fragment, TextView txtSelect) {
        _showJob = !_showJob;
        _currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, fragment).commit();

        // Menu styling and the title are updated only in the all-jobs mode; with a job id the
        // title stays the job's.
        if(StringHelper.isEmpty(_jobId))
        {
            _txtJob.setTypeface(Typeface.DEFAULT);
            _txtApplicant.setTypeface(Typeface.DEFAULT);
            txtSelect.setTypeface(Typeface.DEFAULT_BOLD);
            // After the flip, true means the jobs list is now shown.
            _headerView.setTitle(getString(_showJob ? R.string.Jobs : R.string.Applicants));
            // The selected entry gets the selected end icon and the other entry the unselected
            // one, compared by text view identity.
            if(txtSelect != _txtJob)
            {
                _txtJob.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_job, 0, R.drawable.ic_unselected, 0);
                _txtApplicant.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applicant, 0, R.drawable.ic_selected, 0);
            }
            else
            {
                _txtJob.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_job, 0, R.drawable.ic_selected, 0);
                _txtApplicant.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applicant, 0, R.drawable.ic_unselected, 0);
            }
        }

    }

    /**
     * With no extras, the activity opens in all-applicants mode with the switch menu.
     */
    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, RecruitActivity.class));
    }

    /**
     * The title is shown at once, and the job-store subscription may later replace it.
     */
    public static void startActivity(Context context, String jobId, String title)
    {
        Intent intent = new Intent(context, RecruitActivity.class);
        intent.putExtra("$jobId", jobId);
        intent.putExtra("$title", title);
        context.startActivity(intent);
    }
}
