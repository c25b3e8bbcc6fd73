/*
 * Collects static UI helpers used across the app: theme colors keyed to an app type, dp/pixel
 * scaling, keyboard and status-bar control, RecyclerView spacing, clickable link spans, HTML pages
 * filled from asset templates, and a family of dialogs. initialize must run first with an
 * application context, because dark-mode detection, resource and string lookups and asset reading
 * all go through that stored context and fall back to false, null or empty without it. Static
 * fields track the single progress, privacy, terms, account-terminated and mandatory-completion
 * dialogs so repeated calls do not stack them, and ignoreAppLink reads those same fields. A small
 * instance form wraps one root view for find-by-id-and-set shortcuts.
 */
package drataren.workmates.shared.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.permission.PermissionManager;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.helper.LogHelper;
import drataren.android.utils.thread.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.span.TextClickableSpan;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import drataren.workmates.setting.ui.PrivacyPolicyDialog;
import drataren.workmates.setting.ui.TermConditionDialog;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.communication.BuiltinApp;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.IndexModel;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.AlphabetIndexBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class UIHelper
{
    /**
     * Selects per-build branding: getPrimaryColor maps each constant to an accent color, and
     * several feature switches further down compare the current type against it.
     */
    public enum AppType
    {
        HR_CLOUD, TOYOTA, HIGH5, TOYOTA_lIFT, BASTIAN, MANE, BENFIELD, MORSELIFE, ARM_STRONG, INTERIM_HC, FORTE_COM, TOYOTA_PRO_LIFT, PLZ, ORANGE_GEN
    }

    /**
     * Set once by initialize; every static method that reads resources, configuration, strings or
     * assets goes through it and returns a default while it is null.
     */
    private static Context _application;
    /**
     * Root view searched by the instance helpers; when it is null most of them return null or do
     * nothing.
     */
    private View _view;
    /**
     * Time in epoch milliseconds of the last accepted click, shared by every caller of
     * validClickTime, so the debounce is global rather than per view.
     */
    private static long _clickTime = 0;
    /**
     * Non-null while a privacy policy dialog is tracked; cleared by its dismiss listener and read
     * by getPolicyDialogView, showTermConditionDialog and ignoreAppLink.
     */
    private static Dialog _privacyDialog;
    /**
     * Non-null while a terms dialog is tracked; cleared on dismiss and read by getPolicyDialogView
     * and ignoreAppLink.
     */
    private static Dialog _termConditionDialog;
    /**
     * Holds the one account-terminated dialog; while non-null, new requests return without showing
     * another.
     */
    private static ConfirmDialog _accountTerminatedDialog;
    /**
     * True from the moment the mandatory-completion dialog is created until it is dismissed;
     * blocks a second one and makes ignoreAppLink return true.
     */
    private static boolean _showMandatoryDialog;
    public static final String MIME_TYPE = "text/html; charset=UTF-8;";
    /**
     * Stays null if the font asset failed to load, so callers of getJournalTypeface must accept
     * null.
     */
    private static Typeface _journalTf;

    /**
     * Stores the context first, then loads the journal font; any failure while loading the font is
     * swallowed, so initialization still completes and the typeface simply stays null.
     */
    public static void initialize(Context context)
    {
        _application = context;

        try
        {
            _journalTf = Typeface.createFromAsset(context.getAssets(), "fonts/journal.ttf");
        }
        catch (Throwable ignored)
        { }
    }

    public static Context getApplicationContext() {
        return _application;
    }

    /**
     * Opens the app's store page through ShareHelper; if that call throws for any reason the
     * fallback action runs instead, so the action must be non-null whenever opening can fail.
     */
    public static void openApp(Context context, final IAction0 appNotFoundAction) {
        try {
            ShareHelper.INSTANCE.openInChrome(context, "https://play.google.com/store/apps/details?id=drataren.workmates");
        } catch (Throwable ex) {
            appNotFoundAction.call();
        }
    }

    /**
     * Primary color (dark/bright)
     * @return the color for a given app type. If the app type is not found, use the Teal app color
     * @param darkMode dark mode
     */
    public static String getPrimaryColor(boolean darkMode)
    {
        // getCurrentAppType returns HR_CLOUD, which has no case below, so the default color is the
        // one returned; a null type is mapped to that same default.
        AppType appType = getCurrentAppType();
        String color = "";

        if(appType == null) appType = AppType.HR_CLOUD;

        switch (appType)
        {
            case INTERIM_HC:
                color = "#D81C3E";
                break;

            case BASTIAN:
                color = "#0079C1";
                break;

            case PLZ:
            case HIGH5:
            case MORSELIFE:
                color = "#0176C2";
                break;

            case MANE:
            case BENFIELD:
                color = "#178352";
                break;

            case ARM_STRONG:
                // Only this one app type has a distinct dark-mode shade; every other branch
                // ignores darkMode.
                color = darkMode ? "#1763d3" : "#0C326A";
                break;

            case TOYOTA:
            case TOYOTA_lIFT:
            case TOYOTA_PRO_LIFT:
                color = "#F37A3A";
                break;

            case FORTE_COM:
                color = "#5DAB9B";
                break;

            case ORANGE_GEN:
                color = "#f15a22";
                break;

            default:
                color = "#42B5C4";
                break;
        }

        return color;
    }

    /**
     * Fixed to HR_CLOUD, so every check on the app type in this class takes the HR_CLOUD path or
     * the default branch.
     */
    public static AppType getCurrentAppType() {
        return AppType.HR_CLOUD;
    }

    /**
     * The theme text color
     */
    public static String getTextColor() {
        // Follows isDarkMode, so it returns the light-mode gray until initialize has stored a
        // context.
        return isDarkMode() ? "#FFFFFF" : "#757575";
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Wraps a root view for the id-based instance helpers; a null view turns most of them into
     * no-ops that return null.
     */
    public UIHelper(View view) {
        _view = view;
    }

    public static boolean isDarkMode() {
        if (_application == null) return false;
        // Masks uiMode down to its night bits and tests for night-yes, so an undefined night
        // setting and night-no both count as light mode.
        return (_application.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public TextView setTextView(int id, Object value) {
        if (_view== null) return null;
        TextView view = (TextView)_view.findViewById(id);
        // A null value becomes an empty string; anything else is shown via String.valueOf, so
        // numbers and other objects render through their toString.
        view.setText(value== null ? "" : String.valueOf(value));
        return view;
    }

    public ImageView setPeopleImageView(int id, String picture){
        if (_view== null) return null;
        return setPeopleImageView((ImageView)_view.findViewById(id), picture);
    }

    public ImageView setPeopleImageView(int id, String picture, boolean blur){
        ImageView view = (ImageView)_view.findViewById(id);
        return setPeopleImageView(view, picture, blur);
    }

    public static ImageView setPeopleImageView(ImageView imageView, String picture){
        if (imageView== null) return imageView;
        // This overload turns blur on; a null image view is returned at once without loading
        // anything.
        return setPeopleImageView(imageView, picture, true);
    }

    public static ImageView setPeopleImageView(ImageView imageView, String url, boolean blur){
        // An empty URL gets the unknown-profile drawable and any other URL the regular profile
        // placeholder, both passed to ImageHelper as the placeholder image.
        ImageHelper.loadImage(imageView, url, StringHelper.isEmpty(url) ? R.drawable.profile_unknown : R.drawable.profile_place_holder, blur);
        return imageView;
    }

    public static void setPeopleImageView(ImageView imageView, String url, final Delegate<Object> finishDelegate){
        // Always uses the regular placeholder with blur on; finishDelegate is forwarded to
        // ImageHelper.loadImage with null in the argument slot before it.
        ImageHelper.loadImage(imageView, url, R.drawable.profile_place_holder, true, null, finishDelegate);
    }

    /**
     * Sets a drawable resource on the child found by id; does nothing without a root view.
     */
    public void setImageView(int id, int resId) {
        if (_view== null) return;
        ImageView imageView = (ImageView)_view.findViewById(id);
        imageView.setImageResource(resId);
    }

    public void setPhone(int id, String phone){
        // Formats through StringHelper.getPhoneNumber; a null phone shows as empty text.
        setTextView(id, phone == null ? "" : StringHelper.getPhoneNumber(phone));
    }

    public static void setVisibility(View view, boolean visible){
        if (view == null) return;
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space; a null
        // view is ignored.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static Resources getResources() {
        return _application == null ? null : _application.getResources();
    }

    /**
     * Accepts a click only if at least 700 ms have passed since the last accepted one, and
     * rejected clicks do not move the window. Example: accepted at 1000, a call at 1500 returns
     * false and keeps 1000, a call at 1800 returns true and stores 1800.
     */
    public static boolean validClickTime(){
        long currentTime = System.currentTimeMillis();
        if(currentTime - _clickTime < 700)
            return false;
        _clickTime = currentTime;
        return true;
    }

    public static void hideKeyboard(View input){
        if(input != null)
            hideKeyboard(input.getContext(), input);
    }

    public static void hideKeyboard(Context context, View input){
        // Detached views are skipped because they have no window token from which to hide the
        // keyboard.
        if(input == null || context == null || !input.isAttachedToWindow()) return;
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View input){
        if(context == null || input == null) return;
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(input, 0);
    }

    public View setHidden(int id, boolean hidden){
        if (_view== null) return null;
        return setHidden(_view.findViewById(id), hidden);
    }

    /**
     * False when there is no root view, no child with that id, or the child is INVISIBLE or GONE.
     */
    public boolean isVisible(int id){
        View view = _view== null ? null : _view.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * hidden=true maps to GONE and false to VISIBLE; a null view is returned unchanged.
     */
    public View setHidden(View view, boolean hidden){
        if (view != null) view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibility(int id,  boolean visible)
    {
        // Inverts visible and delegates to setHidden, so hiding here also uses GONE.
        return _view== null ? null : setHidden(_view.findViewById(id), !visible);
    }

    /**
     * Each argument is read as dp and scaled to pixels by convertPxToDp before it is applied, then
     * a layout pass is requested so the new margins take effect; the view's layout params must be
     * MarginLayoutParams or the cast throws.
     */
    public static View setMargin(View view, int left, int top, int right, int bottom){
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        params.setMargins(
                convertPxToDp(view, left),
                convertPxToDp(view, top),
                convertPxToDp(view, right),
                convertPxToDp(view, bottom));
        view.requestLayout();
        return view;
    }

    /**
     * Uses the view's own display metrics, so the result follows that view's screen density.
     */
    public static int convertPxToDp(View view, int pxValue){
        return convertPxToDp(view.getResources().getDisplayMetrics(), pxValue);
    }

    /**
     * convert dp unit to Px
     */
    public static int convertDpToPx(View context, int dpValue){
        return convertDpToPx(context.getResources(), dpValue);
    }

    /**
     * convert dp unit to Px
     */
    public static int convertDpToPx(Resources res, int dpValue){
        // Truncates toward zero: 3 dp at density 1.5 gives 4.5 and returns 4, while
        // convertPxToDp(DisplayMetrics, 3) rounds the same product to 5.
        return (int) (dpValue * res.getDisplayMetrics().density);
    }

    /**
     * convert dp unit to Px
     */
    public static float convertDpToPx(Resources res, float dpValue){
        // The float form keeps the fraction, e.g. 3f at density 1.5 returns 4.5f.
        return dpValue * res.getDisplayMetrics().density;
    }

    /**
     * scales the value as a dip unit with the given display metrics
     */
    public static int convertPxToDp(DisplayMetrics displayMetrics, int pxValue){
        // Zero short-circuits without reading the metrics.
        if(pxValue == 0) return 0;
        // applyDimension with the DIP unit multiplies by density, so the input is read as dp and
        // the result is pixels, rounded; 50 at density 2.5 gives 125.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue, displayMetrics));
    }

    /**
     * Rebuilds the view's text with clickable spans in two passes: every email match calls
     * BuiltinApp.email with that address, then URL matches call ShareHelper.processURL. Both link
     * kinds use the primary color. The custom touch listener is installed because it is what fires
     * these spans when the text is tapped, and focus is turned off on the view.
     */
    public static void createLinkTag(final TextView textView) {
        CharSequence text = textView.getText();
        // Empty text leaves the view untouched, including its touch listener.
        if (StringHelper.isEmpty(text)) return;
        final Context context = textView.getContext();
        SpannableStringBuilder message = new SpannableStringBuilder(text);
        Matcher m = ShareHelper.INSTANCE.emailPattern().matcher(message);
        int textColor = ShareHelper.INSTANCE.getColor(context, R.color.colorPrimary);

        while (m.find()){
            final String email = m.group();
            int start = m.start();
            ClickableSpan span = new TextClickableSpan(textColor, Typeface.DEFAULT, view -> BuiltinApp.email(context, email));
            message.setSpan(span, start, start + email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        m = PatternHelper.URL_REGEX.matcher(message);
        while (m.find()) {
            String url = m.group();
            // The span covers the full match, but the handler receives the link with one trailing
            // slash removed; for a match ending in '/' the slash stays inside the clickable range
            // yet is not part of the processed link.
            String link = m.group().replaceAll( "/$", "") ;
            if (link == null) continue;

            int start = m.start();
            // FeedHelper.checkSpan inspects the builder, which already holds the email spans, and
            // decides whether this range may take a link; a false result skips the match.
            if(!FeedHelper.INSTANCE.checkSpan(start, url.length() + start, message)) continue;
            //Do not create link when it just in the mention group
            if(start != 0 && text.charAt(start - 1) == '@') continue;

            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ShareHelper.INSTANCE.processURL(context, link);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // Base link styling is applied first, then the underline is removed and the
                    // color forced to the primary color so URL links look like the email links.
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                    paint.setColor(textColor);
                }
            };

            message.setSpan(span, start, start + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Spans are fired by this listener's onTouch, so without it the links would not respond to
        // taps.
        textView.setOnTouchListener(UIHelper.customTouchForMentionSpan);
        textView.setText(message);
        textView.setFocusable(false);
    }

    /**
     * Bolds each '#' followed by one or more word characters, e.g. '#team_1' in 'hi #team_1!',
     * while a lone '#' stays plain; SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at a tag's start
     * take the bold style but not text inserted at its end.
     */
    private static void _updateTagAppearance(SpannableStringBuilder strBuilder) {
        Pattern tagPattern = Pattern.compile("#\\w+");
        Matcher m = tagPattern.matcher(strBuilder);

        while (m.find()) {
            strBuilder.setSpan(new StyleSpan(Typeface.BOLD),m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Drops everything before the first '+', or keeps the whole string when there is none because
     * indexOf's -1 is clamped to 0, then deletes every space-zero pair. Example: 'Tel +1 0123 456'
     * becomes '+1123 456'. Empty input returns an empty string.
     */
    public static String phoneNumberFormat (String phoneNumber) {
        if (StringHelper.isEmpty(phoneNumber)) return "";
        int start = Math.max(phoneNumber.indexOf("+"), 0);
        return phoneNumber.substring(start).replace(" 0", "");
    }

    /**
     * Reads a static int field by name from the given class, such as a generated resource class;
     * for a static field getInt ignores its argument. A missing name or any access error prints
     * the stack trace and returns 0.
     */
    public static int getResourceId(String name, Class<?> drawable) {
        try {
            Field field = drawable.getDeclaredField(name);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * System bar background drawing must be enabled and translucency cleared for setStatusBarColor
     * to take effect; color is an ARGB value, not a resource id. A null window is ignored.
     */
    public static void updateStatusBarColor(Window window, int color) {
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Fills a Point from the default display's size, with x as width and y as height in pixels.
     */
    public static Point getWindowSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        return size;
    }

    public static int getWindowWidthSize(Context context){
        Point windowSize = getWindowSize(context);
        return windowSize.x;
    }

    public static int getWindowHeightSize(Context context){
        Point windowSize = getWindowSize(context);
        return windowSize.y;
    }

    public static int getTextWidth(String label, Paint paint) {
        // Measures the whole label and truncates the float width to an int.
        return (int) paint.measureText(label, 0, label.length());
    }

    public static Typeface createTypeFace(int style) {
        return Typeface.defaultFromStyle(style);
    }

    // Create Spacing
    public static RecyclerView.ItemDecoration createItemDecoration(final int space){
            // Only the bottom offset is set, so each item, including the last, gets space pixels
            // below it and nothing on other sides.
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = space;
                }
            };
    }

    /**
     * Spreads space across colSize columns by integer division so every column ends up the same
     * total width. With includeEdge, outer edges and the first row's top also get space; without
     * it only the gaps between cells do. Example, colSize 3, space 12, includeEdge: left/right
     * offsets are 12/4, 8/8, 4/12; without edge 0/8, 4/4, 8/0, and rows after the first get top
     * 12.
     */
    public static RecyclerView.ItemDecoration createItemDecoration(final int colSize, final int space, final boolean includeEdge) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view); // item position
                int column = position % colSize; // item column

                if (includeEdge) {
                    outRect.left = space - column * space / colSize;
                    outRect.right = (column + 1) * space / colSize;

                    if (position < colSize) { // top edge
                        outRect.top = space;
                    }
                    outRect.bottom = space;
                } else {
                    outRect.left = column * space / colSize;
                    outRect.right = space - (column + 1) * space / colSize;
                    if (position >= colSize) {
                        outRect.top = space;
                    }
                }
            }
        };
    }

    public static void setStatusBarColor(Activity activity, final int color) {
        // Takes a color resource id, resolves it through ContextCompat and passes the resolved
        // ARGB value on.
        setRealStatusBarColor(activity, ContextCompat.getColor(activity, color));
    }

    /**
     * Same steps as updateStatusBarColor, but reached from an activity; a null activity or window
     * is ignored.
     */
    public static void setRealStatusBarColor(Activity activity, int color) {
        if (activity == null) return;
        Window window = activity.getWindow();

        if(window == null) return;

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Returns exactly what NetworkMessageHelper.isShowOffline reports.
     */
    public static boolean isShowOffline(){

        if(NetworkMessageHelper.isShowOffline())
            return true;
        else
            return false;
    }

    /**
     * The toolbar must be installed as the support action bar before getSupportActionBar is read,
     * since that is what makes the call return the toolbar's action bar.
     */
    public static void setDefaultToolbarStyle(AppCompatActivity activity, Toolbar toolbar, String title, boolean hasBack) {
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(hasBack);
    }

    /**
     * Does nothing when the animator is missing or is not a SimpleItemAnimator, since only that
     * class exposes the change-animation switch; turning it off stops the cross-fade on item
     * changes.
     */
    public static void setRecyclerSupportsChangeAnimations(RecyclerView recyclerView, boolean support) {
        if(recyclerView == null || !(recyclerView.getItemAnimator() instanceof SimpleItemAnimator))
            return;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(support);
    }

    public static int getScrollFABHeight(View view) {
        // 50 is read as dp and returned in pixels through convertPxToDp's density scaling.
        return UIHelper.convertPxToDp(view, 50);
    }

    /**
     * Walks the tree depth-first, recursing into nested groups and zeroing the padding of every
     * TextView found; a null or empty layout returns at once.
     */
    public static void removeTextViewPadding(ViewGroup layout) {
        int count = layout == null ? 0 : layout.getChildCount();

        if(count == 0)
            return;

        for (int i = 0; i < count; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                removeTextViewPadding((ViewGroup) view);
            }
            else if (view instanceof TextView) {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    public static void bindAlphabetIndexBar(AlphabetIndexBar view, List<IndexModel> letterIndex) {
        if(view == null) {
            return;
        }

        // Cleared first so repeated binds replace rather than append; a null list leaves the bar
        // empty.
        view.clear();

        if(letterIndex != null) {
            for (IndexModel indexModel : letterIndex) {
                view.addIndex(indexModel.text, indexModel.index);
            }
        }
    }

    /**
     * A fresh Paint each call keeps callers' paints untouched; null text measures as 0 and the
     * width is truncated to an int.
     */
    public static int measureTextWidth(String text, float textSize, Typeface typeface) {
        if (text == null) {
            return 0;
        }

        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    /**
     * Only MarginLayoutParams are changed and others are ignored; no layout is requested here, so
     * the caller must reapply the params or request layout.
     */
    public static void setLayoutMarginTop(ViewGroup.LayoutParams layoutParams, int marginTop) {
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
            marginLayoutParams.topMargin = marginTop;
        }
    }

    public static Typeface getJournalTypeface() {
        return _journalTf;
    }

    /**
     * Only changes alpha, 1 for enabled and 0.5 for disabled; the view's enabled state and click
     * handling are left as they are.
     */
    public static void enableUIView(View targetView, boolean enable) {
        if(targetView == null)
            return;

        float alpha = enable ? 1f : 0.5f;
        targetView.setAlpha(alpha);
    }

    /**
     * Lighten or darken argb color
     * @param factor multiplier for each color channel: 1.0 keeps the original color,
     *               below 1.0 darkens and above 1.0 lightens it (channels are capped at 255)
     * @return argb color
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        // Alpha is kept; each channel is rounded after scaling and capped at 255. Example: r=100,
        // g=200, b=50 with factor 1.5 gives 150, 255 (from 300) and 75.
        return Color.argb(a, Math.min(r,255), Math.min(g,255), Math.min(b,255));
    }

    /**
     * Averages the RGB of the top rows on a background thread and posts the result to the UI
     * thread. Rows 0 through limitRow inclusive are read because the loop breaks only once y
     * exceeds limitRow; a negative limitRow reads nothing. Alpha is ignored and the result is
     * opaque. Example: two pixels with red 200 and 100 average to red 150. A null bitmap returns
     * without calling action.
     */
    public static void getAverageColor(final Bitmap bmp, final int limitRow, final Action1<Integer> action) {
        if (bmp == null) {
            return;
        }

        ThreadHelper.start(() -> {
            // The copy gives getPixel an ARGB_8888 bitmap separate from the caller's one.
            Bitmap b = bmp.copy(Bitmap.Config.ARGB_8888, true);

            int avgPixelCount = 0;
            int red = 0;
            int green = 0;
            int blue = 0;

            for (int y = 0; y < b.getHeight(); y++) {
                if(y > limitRow) break;
                for (int x = 0; x < b.getWidth(); x++) {
                    int pixel = b.getPixel(x, y);
                    red += Color.red(pixel);
                    blue += Color.blue(pixel);
                    green += Color.green(pixel);
                    avgPixelCount++;
                }
            }

            // With no pixels read the sums stay 0, so the reported color is black.
            if (avgPixelCount > 0) {
                red /= avgPixelCount;
                green /= avgPixelCount;
                blue /= avgPixelCount;
            }

            final int color = Color.rgb(red, green, blue);

            // The callback runs on the UI thread, so action may update views directly.
            ThreadHelper.runUiThread(() -> action.call(color));
        });
    }

    /**
     * Shortcut that uses the custom confirmation layout, the default main label, a hidden sub
     * button and no cancel callback.
     */
    public static void showAccountTerminatedDialogLogout(Activity activity, String msg,
                                                        final Delegate<Boolean> confirmActionCallback) {
        showAccountTerminatedDialog(activity, msg, null, null, R.layout.confirmation_dialog_custom,
                confirmActionCallback, null);
    }

    /**
     * Shows at most one non-cancelable account dialog at a time. Nothing is shown while the
     * passcode screen is active, and the UI-thread block returns if a dialog is already tracked.
     * The dialog is attached to ApplicationState's current activity; the given activity only
     * supplies the UI thread and the sign-out label. Any non-zero res_layout selects the custom
     * confirmation layout and zero the default one.
     */
    public static void showAccountTerminatedDialog(final Activity activity, final String msg,
                                                   final String mainBtnLabel, final String subBtnLabel,
                                                   final int res_layout, final Delegate<Boolean> confirmActionCallback,
                                                   final Delegate<Boolean> cancelActionCallback) {
        if(activity == null) {
            return;
        }

        if (EnterPassCodeActivity.isActive) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_accountTerminatedDialog != null) return;
                _accountTerminatedDialog = res_layout == 0 ?
                        new ConfirmDialog(ApplicationState.getCurrentActivity(), R.drawable.gray_attention, msg, activity.getString(R.string.sign_out)) :
                        new ConfirmDialog(ApplicationState.getCurrentActivity(), R.layout.confirmation_dialog_custom, R.drawable.gray_attention, msg, activity.getString(R.string.sign_out));

                if(!StringHelper.isEmpty(mainBtnLabel)) _accountTerminatedDialog.mainBtnLabel(mainBtnLabel);
                if(!StringHelper.isEmpty(subBtnLabel)) _accountTerminatedDialog.subBtnLabel(subBtnLabel);
                else _accountTerminatedDialog.hideSubBtn();
                _accountTerminatedDialog.setCancelable(false);

                // A true result calls confirmActionCallback and false calls cancelActionCallback,
                // each with null as the first argument when that callback is present; errors on
                // the result stream are only logged.
                Observable<Boolean> dialogResult = _accountTerminatedDialog.showForResult();
                LogHelper logHelper = LogHelper.INSTANCE;
                dialogResult.subscribe(isCorfirmed -> {
                    if(isCorfirmed && confirmActionCallback != null) {
                        confirmActionCallback.execute(null, isCorfirmed);
                    }
                    else if(!isCorfirmed && cancelActionCallback != null) {
                        cancelActionCallback.execute(null, isCorfirmed);
                    }
                }, error-> {
                    logHelper.error(error);
                });

                // Clearing the field on dismiss is what lets a later call show a new dialog;
                // without it every later call would return early.
                _accountTerminatedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _accountTerminatedDialog = null;
                    }
                });
            }
        });
    }


    /**
     * Posts to the given activity's UI thread but builds the dialog on ApplicationState's current
     * activity; when that is null nothing is shown.
     */
    public static void showForceUpdateDialog(Activity activity) {
        Runnable runable = new Runnable()
        {
            @Override
            public void run()
            {
                Dialog dialog = getForceUpdateDialog(ApplicationState.getCurrentActivity());

                if (dialog != null) {
                    dialog.show();
                }
            }
        };

        activity.runOnUiThread(runable);
    }

    /**
     * Full-screen, non-cancelable dialog whose only exit is the store button, which opens the
     * store page and then dismisses. The message string is formatted with the app name as its one
     * argument. A null context returns null.
     */
    public static Dialog getForceUpdateDialog(final Context context)
    {
        if (context == null) return null;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(R.layout.dialog_force_updates);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtText);
        if (txtMessage != null)
        {
            String targetString = context.getResources().getString(R.string.app_name);
            String format = context.getString(R.string.force_upgrade_message);
            txtMessage.setText(String.format(format, targetString));
        }

        View btnOk = dialog.findViewById(R.id.btnGoToPlayStore);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openAppOnPlayStore(context);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns null for a null context; otherwise shows the shared progress dialog with empty
     * texts.
     */
    public static Dialog showProgress(Context context) {
        if (context == null) return null;
        return showProgress(context, "", "");
    }

    /**
     * Builds the store page address from the fixed package name and opens it through ShareHelper.
     */
    public static void openAppOnPlayStore(Context context) {
        final String appPackageName = "drataren.workmates";

        String targetUrl = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
        ShareHelper.INSTANCE.openInChrome(context, targetUrl);
    }

    /**
     * Only one progress dialog is tracked; showProgress replaces it and hideProgress clears it.
     */
    private static Dialog _progressDialog;
    public static Dialog showProgress(Context context, String message, String title) {
        // Dismisses any earlier progress dialog first, so back-to-back calls never leave an
        // untracked one on screen.
        hideProgress();

        _progressDialog = new Dialog(context);
        Window window = _progressDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        _progressDialog.setContentView(R.layout.dialog_process);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and back are both blocked, so hideProgress is the only way the dialog
        // closes.
        _progressDialog.setCanceledOnTouchOutside(false);

        _progressDialog.setCancelable(false);
        _progressDialog.show();
        return _progressDialog;
    }

    public static void hideProgress() {
        // Dismiss errors are swallowed and the field is nulled either way, so this can be called
        // when no dialog exists or the dialog has already gone.
        try {
            if (_progressDialog != null && _progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
        _progressDialog = null;
    }

    public static void showToastMessage(Context context, String message) {
        // Long-duration toast.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Themed discard-changes prompt with Keep as the negative button and Discard as the positive
     * one; it is created but not shown.
     */
    public static AlertDialog getFormDirtyDlg(Context context, int themeId, DialogInterface.OnClickListener keepListener, DialogInterface.OnClickListener discardListener) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, themeId))
                .setTitle(context.getString(R.string.Discard_Changes))
                .setMessage(context.getString(R.string.You_have_unsaved_changes))
                .setNegativeButton(context.getString(R.string.Keep), keepListener)
                .setPositiveButton(context.getString(R.string.Discard), discardListener)
                .create();
    }

    public static android.app.AlertDialog getFormDirtyDlg1(Context context, int themeId) {
        return getFormDirtyDlg1(context, themeId, null, null);
    }

    /**
     * Same strings and button roles as getFormDirtyDlg, but built by the framework UIHelper and
     * returned as a platform AlertDialog; the two-argument form passes null listeners.
     */
    public static android.app.AlertDialog getFormDirtyDlg1(Context context, int themeId, DialogInterface.OnClickListener keepListener, DialogInterface.OnClickListener discardListener) {
        return drataren.android.utils.ui.UIHelper.getFormDirtyDlg(context, themeId,
                keepListener, discardListener,
                context.getString(R.string.Discard_Changes),
                context.getString(R.string.You_have_unsaved_changes),
                context.getString(R.string.Keep),
                context.getString(R.string.Discard));
    }

    /**
     * The outer check avoids posting when a dialog is already tracked, and the check inside the
     * runnable catches two posts queued before either ran. Nothing shows while the passcode screen
     * is active. The stored app-link URL is cleared when the dialog is created, and the field is
     * reset on dismiss.
     */
    public static void showPrivacyPolicyDialog(final Activity activity, final boolean optional, final boolean isTest) {
        if(activity == null || _privacyDialog != null) return;
        if (EnterPassCodeActivity.isActive) return;

        activity.runOnUiThread(() -> {
            if (_privacyDialog != null) return;
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, optional);
            AppLinkActivity.Companion.setAppLinkUrl(null);
            _privacyDialog = dialog;
            dialog.setTest(isTest);
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> _privacyDialog = null);
        });
    }

    /**
     * Mirrors showPrivacyPolicyDialog, but its early check reads the privacy field, so no terms
     * dialog is queued while a privacy dialog is tracked; the inner check on the terms field
     * prevents a second terms dialog.
     */
    public static void showTermConditionDialog(final Activity activity, final boolean isTest) {
        if(activity == null || _privacyDialog != null) return;
        if (EnterPassCodeActivity.isActive) return;

        activity.runOnUiThread(() -> {
            if (_termConditionDialog != null) return;
            TermConditionDialog dialog = new TermConditionDialog(activity);
            AppLinkActivity.Companion.setAppLinkUrl(null);
            _termConditionDialog = dialog;
            dialog.setTest(isTest);
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> _termConditionDialog = null);
        });
    }

    /**
     * Returns the root view of whichever policy dialog is showing, checking privacy before terms;
     * null when neither is visible.
     */
    public static View getPolicyDialogView() {
        if (_privacyDialog != null && _privacyDialog.isShowing()) return _privacyDialog.getWindow().getDecorView().getRootView();
        if (_termConditionDialog != null && _termConditionDialog.isShowing()) return _termConditionDialog.getWindow().getDecorView().getRootView();
        return null;
    }

    /**
     * Sizes one buffer from available(), fills it with a single read and decodes it with the
     * platform default charset; returns an empty string before initialize, or after printing the
     * trace on an IOException.
     */
    public static String getTextFromAssetFile(String assetFileName){
        if (_application== null) return "";

        String text = "";

        try {
            InputStream is = _application.getAssets().open(assetFileName);

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            text = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /*{{version}}: model.version,
     {{date}}: model.publishedDate,
     {{content}}: model.content,
     {{Version}}: localizedAppStringId 'Version',
     {{Published_Date}}: localizedAppStringId 'Published_Date',
     {{color}}: styleColor,
     {{background}}: styleBgColor,
     {{lineColor}}: lineColor
     {{label-color}}: UI.labelColor
     */
    public static String getPolicyTemplate(Context context, PolicyModel model){
        // A null model gives an empty page.
        if(model == null)
            return "";

        boolean darkmode = isDarkMode();

        // An empty template, such as before initialize, yields an empty result because no
        // placeholder is found.
        StringBuilder body = new StringBuilder(getTextFromAssetFile("policy_template.html"));

        List<Pair<String, String>> replaceWords = new ArrayList<>();
        replaceWords.add(new Pair<>("{{content}}", model.content));
        replaceWords.add(new Pair<>("{{color}}", darkmode ? "white" : "black"));
        replaceWords.add(new Pair<>("{{background}}", darkmode ? "#212121" : "white"));
        replaceWords.add(new Pair<>("{{Version}}", context.getString(R.string.Version)));
        replaceWords.add(new Pair<>("{{lineColor}}", darkmode ? "#424242" : "#E0E0E0"));
        replaceWords.add(new Pair<>("{{label-color}}",  getPrimaryColor(darkmode)));
        replaceWords.add(new Pair<>("{{Published_Date}}", context.getString(R.string.Published_Date)));
        // A version of 0 is inserted as empty text rather than '0'.
        replaceWords.add(new Pair<>("{{version}}", model.version != 0 ? String.valueOf(model.version) : ""));
        // Month abbreviation, two-digit day and four-digit year, separated as in the pattern.
        replaceWords.add(new Pair<>("{{date}}", DateTimeHelper.format(model.publishedDate, "MMM dd, yyyy")));

        // Each placeholder is replaced only at its first occurrence, in list order; lookups are
        // case-sensitive, so {{Version}} (the label) and {{version}} (the number) are separate
        // slots. A placeholder missing from the template is skipped.
        for (Pair<String, String> pair : replaceWords) {
            int index = body.indexOf(pair.first);
            if(index < 0) continue;
            body.replace(index,
                    index + pair.first.length(), pair.second);
        }

        return body.toString();
    }

    /**
     * Concatenates the non-empty head, content and foot, then fills the article template;
     * String.replace substitutes every occurrence, and because content goes in first, placeholder
     * text inside it is also replaced by the later calls. The text color follows getTextColor and
     * the accent follows getPrimaryColor.
     */
    public static String getArticleTemplate(String headString, String content, String footString) {
        boolean darkmode = isDarkMode();
        StringBuilder textBuilder = new StringBuilder();
        if (!StringHelper.isEmpty(headString)) textBuilder.append(headString);
        if (!StringHelper.isEmpty(content)) textBuilder.append(content);
        if (!StringHelper.isEmpty(footString)) textBuilder.append(footString);

        return UIHelper.getTextFromAssetFile("article_template.html")
                .replace("{{content}}", textBuilder.toString())

                .replace("{{color}}",  getTextColor())

                .replace("{{accent}}", getPrimaryColor(darkmode))

                .replace("{{background}}", darkmode ? "#212121" : "white");
    }

    /**
     * Shows the shared progress dialog without returning it; close it with hideProgress.
     */
    public static void showWorkingProgress(Context context){
        showProgress(context,"", "");
    }

    /**
     * The flag is checked before posting and again on the UI thread, where it is set, so only one
     * dialog exists until dismissal resets it. Whatever value the dialog emits, the task is marked
     * viewed through TaskHelper, and onSuccess, if present, receives that call's data; onError is
     * passed straight to TaskHelper. While the flag is set ignoreAppLink returns true.
     */
    public static void showMarkMandatoryViewed(final Context context, String userName, final Action1<Boolean> onSuccess, final Action1<Throwable> onError) {
        if (_showMandatoryDialog) return;

        ThreadHelper.runUiThread(() -> {
            if (_showMandatoryDialog) return;
            _showMandatoryDialog = true;

            ConfirmDialog dialog = new ConfirmDialog(context, R.drawable.img_hand,
                    String.format(context.getString(R.string.Congratulations_name), userName),
                    String.format(context.getString(R.string.Enter_app_name), context.getString(R.string.app_name)));

            dialog.subMsg(String.format(context.getString(R.string.You_can_now_enter_app_name), context.getString(R.string.app_name)));
            dialog.setCancelable(false);
            dialog.boldContent();
            dialog.hideSubBtn();

            dialog.showForResult().subscribe(next -> {
                TaskHelper.markMandatoryViewed(context, data -> {
                    if (onSuccess != null) onSuccess.call(data);
                }, onError);

            }, error -> {
                LogHelper.INSTANCE.error(error);
            });

            dialog.setOnDismissListener(dialog1 -> _showMandatoryDialog = false);
        });
    }

    /**
     * Non-cancelable notice with a single OK button and a deleted-post sub message; action, if
     * present, runs on any emitted result.
     */
    public static void showNotFoundDialog(Context context, final Action0 action) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.drawable.attention_small, context.getString(R.string.post_not_found), context.getString(R.string.ok))
                .hideSubBtn()
                .subMsg(context.getString(R.string.post_has_been_deleted_message));

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showForResult().subscribe(result -> {
            if (action != null) {
                action.call();
            }
        });
    }

    /**
     * Non-cancelable not-allowed notice with a single OK button; action, if present, runs on any
     * emitted result.
     */
    public static void showPermissionDialog(Context context, final Action0 action) {
        ConfirmDialog dialog = new ConfirmDialog(context,
                R.drawable.attention_small, context.getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action),
                context.getString(R.string.ok))
                .hideSubBtn();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showForResult().subscribe(new Action1<Boolean>() {
            public void call(Boolean result) {
                if (action != null) {
                    action.call();
                }

            }
        });
    }

    /**
     * Derives each view's visibility from the four flags. Example: loading false, done true, empty
     * true, syncing false shows only the placeholder, hides the rest and finishes the loading
     * animation. pbLoading is visible only while neither loading nor done, but its animation is
     * started whenever done is false, even while it is hidden.
     */
    public static void updateSyncUI(boolean loading, boolean done, boolean empty, boolean syncing,
                                    LoadingLayout pbLoading, View contentEmptyView,
                                    View tvPlaceHolder, View rlMessageArea, View piLoading) {
        setVisibility(rlMessageArea, !loading && !empty && syncing);

        setVisibility(tvPlaceHolder, !loading && done && empty);
        setVisibility(contentEmptyView, !loading && done && !empty);

        setVisibility(piLoading, syncing && empty);
        setVisibility(pbLoading, !loading && !done);

        if(pbLoading != null) {
            if(done) {
                pbLoading.finishAnimation();
            }
            else {
                pbLoading.startAnimation();
            }
        }
    }

    /**
     * extra padding to textview from images or link...
     * NOTE: the padding adds up if we call this method for many times
     * @param textView the target textview
     * @param leftPadding the left padding (in pixel)
     * @param topPadding the top padding (in pixel)
     */
    public static void setExtraPadding(View textView, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        if(textView == null) {
            return;
        }

        textView.setPadding(textView.getPaddingLeft() + leftPadding,
                textView.getPaddingTop() + topPadding,
                textView.getPaddingRight() + rightPadding,
                textView.getPaddingBottom() + bottomPadding);
    }

    /**
     * Returns length spaces; zero or a negative length gives an empty string.
     */
    public static String getEmptyString(int length) {
        StringBuilder builder = new StringBuilder();
        int i = 0;

        while(i < length) {
            builder.append(" ");
            i += 1;
        }

        return builder.toString();
    }

    /**
     * Fills the view with textLength spaces so it takes about that width, then draws the loading
     * background behind them; removeLoadingText undoes both.
     */
    public static void setLoadingText(TextView textView, int textLength) {
        if(textView == null) {
            return;
        }

        textView.setText(getEmptyString(textLength));
        textView.setBackgroundResource(R.drawable.loading_background);
    }

    public static void removeLoadingText(TextView textView) {
        if(textView == null) {
            return;
        }

        textView.setText(null);
        textView.setBackground(null);
    }

    /**
     * Maps the touch point to a text offset: total padding is subtracted and scroll added to reach
     * layout coordinates, then the layout picks the line and the offset within it. A DOWN on a
     * span returns true to claim the gesture so the matching UP reaches this listener, and UP
     * calls the first span's onClick. Other actions and touches off any span return false so the
     * view's own handling continues. Spans are read from a new Spannable built over the current
     * text.
     */
    public static TextView.OnTouchListener customTouchForMentionSpan = new TextView.OnTouchListener() {

        // Intercept all touch events received by text view
        // and if it is detected, text span property is fired
        // programatically.
        public boolean onTouch(View v, MotionEvent ev) {

            // We set the object which is currently touched
            TextView mentionText = (TextView) v;
            CharSequence text = mentionText.getText();
            Spannable mentionText2 = Spannable.Factory.getInstance().newSpannable(text);

            // Only handle press and release events
            int action = ev.getAction();
            if (action != MotionEvent.ACTION_UP &&action!=MotionEvent.ACTION_DOWN) {return false;}

            // Find word for corresponding coordinates
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Remove any padding from X and Y
            x -= mentionText.getTotalPaddingLeft();
            y -= mentionText.getTotalPaddingTop();

            // Get Graphic related stuff
            x += mentionText.getScrollX();
            y += mentionText.getScrollY();
            Layout layout = mentionText.getLayout();
            int line_nearby = layout.getLineForVertical(y);
            int offset_nearby = layout.getOffsetForHorizontal(line_nearby,x);

            ClickableSpan[] link = mentionText2.getSpans(offset_nearby,offset_nearby, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(mentionText);
                }
                return true;
            }
            return false;

        }

    };

    /**
     * Tints each non-null compound drawable in the left, top, right, bottom slots with the given
     * color.
     */
    public static void changeDrawablesColor(TextView textView, int color) {
        if(textView == null) {
            return;
        }

        for(Drawable drawable: textView.getCompoundDrawables()) {
            if(drawable == null) {
                continue;
            }

            drawable.setTint(color);
        }
    }

    /**
     * Null before initialize.
     */
    public static String getResString(int resId) {
        return _application == null ? null : _application.getString(resId);
    }

    /**
     * True for all app types but one, so with getCurrentAppType fixed it returns true;
     * showFullProfile below uses the same test.
     */
    public static boolean isShareFileApp(){
        return getCurrentAppType() != AppType.FORTE_COM;
    }

    public static boolean showFullProfile() {
        return getCurrentAppType() != AppType.FORTE_COM;
    }

    /**
     * Does nothing unless the activity is an ActivityBase and the file is non-null. With
     * permission the file is saved at once; otherwise a rationale dialog leads to the request, or
     * the request runs directly. The save result is toasted on the main thread, and a denied
     * request ends without a message.
     */
    public static void saveFileToPublicDir(Activity activity, File file) {
        if(activity != null && file != null && activity instanceof ActivityBase){
            final String[] readPermissions;
            ActivityBase activityBase = (ActivityBase) activity;
            // Android 13 and later use CameraHelper's read permissions; older versions ask for the
            // external storage read and write pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readPermissions = CameraHelper.getReadPermissions();
            } else {
                readPermissions = new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            }

            if(PermissionManager.checkPermissions(activityBase, readPermissions)) {
                boolean success = ImageHelper.saveImageToPublicDir(activity, file);
                drataren.android.framework.helper.ThreadHelper.INSTANCE.runMain(() -> {
                    if (success) {
                        Toast.makeText(activity, activity.getString(R.string.Photo_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.generic_error_msg), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                if (PermissionManager.checkRequestRationale(activityBase, readPermissions)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(activityBase, R.style.AlertDialogTheme));
                    builder.setMessage(activityBase.getString(R.string.Access_to_your_photo_library_is_required));
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> PermissionManager.runRequestPermissions(activityBase, readPermissions)
                            .subscribe(isGranted -> {
                                if (!isGranted) return;
                                boolean success = ImageHelper.saveImageToPublicDir(activity, file);
                                drataren.android.framework.helper.ThreadHelper.INSTANCE.runMain(() -> {
                                    if (success) {
                                        Toast.makeText(activity, activity.getString(R.string.Photo_saved), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.generic_error_msg), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }));

                    builder.show();
                } else {
                    PermissionManager.runRequestPermissions(activityBase, readPermissions)
                            .subscribe(isGranted -> {
                                if (!isGranted) return;
                                boolean success = ImageHelper.saveImageToPublicDir(activity, file);
                                drataren.android.framework.helper.ThreadHelper.INSTANCE.runMain(() -> {
                                    if (success) {
                                        Toast.makeText(activity, activity.getString(R.string.Photo_saved), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.generic_error_msg), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            });
                }
            }
        }
    }

    /**
     * Phone login is offered for exactly three app types.
     */
    public static boolean hasPhoneLogin(AppType appType) {
        return appType == AppType.HR_CLOUD || appType == AppType.INTERIM_HC || appType == AppType.FORTE_COM;
    }

    /**
     * True for two app types; with getCurrentAppType fixed it returns false.
     */
    public static boolean isEUServer() {
        AppType appType = getCurrentAppType();
        return appType == AppType.FORTE_COM || appType == AppType.ORANGE_GEN;
    }

    public static boolean showChannelBar(){
        return getCurrentAppType() != AppType.ORANGE_GEN;
    }

    /**
     * Hands the download to the system DownloadManager, forwarding the WebView cookies for the URL
     * and the user agent so the server sees the same session. The file name is guessed from the
     * URL, content disposition and mime type, the file is saved under public Downloads, and a
     * notification shows on completion. Any throw is logged and write-storage permission is
     * requested with request code 900.
     */
    public static void downloadFromWeb(Activity activity, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            //Getting the download request
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String cookies = CookieManager.getInstance().getCookie(url);
            request.setMimeType(mimetype);
            request.addRequestHeader("cookie", cookies);
            request.setDescription("Downloading file...");
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            Toast.makeText(activity,"Downloading File",Toast.LENGTH_LONG).show();

        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
            PermissionHelper.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", "Write a download file to external storage", 900);
        }
    }

    /**
     * True while a privacy, terms or mandatory-completion dialog is tracked, or while the
     * mandatory task screen is showing.
     */
    public static boolean ignoreAppLink() {
        return _privacyDialog != null || _termConditionDialog != null || _showMandatoryDialog || MandatoryTaskActivity.isShowing;
    }
}
