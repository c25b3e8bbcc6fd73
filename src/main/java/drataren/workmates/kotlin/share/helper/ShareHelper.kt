/*
 * Collects helpers shared across the app's screens: view visibility and enablement, text spans for
 * highlights, links and sizes, locale-aware formatting of numbers, hours and file sizes, file
 * icons, opening and sharing files, and Rx wrappers that run network calls off the main thread and
 * report back on it. Two pieces of object state are shared by every caller: prevTime, which
 * debounces clicks through validClick and click, and feelingMap, which is filled once from
 * resources. URL handling starts at processURL, which normalises the URL and then hands it either
 * to AuthHelper for app links or to processLink. processLink sends hash-style feed and
 * bundled-post routes to native screens, and everything else to openInAppCustomUrl or an external
 * browser. Network helpers pair UIHelper.showProgress with hideProgress on both the success and
 * error paths, and most of them return silently when NetworkMessageHelper reports offline.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.icu.text.MessageFormat
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.lang.reflect.Type
import java.net.URLDecoder
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.io.copyTo
import kotlin.math.abs
import kotlin.math.floor
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.StoreConfig
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.EntityBase
import drataren.android.framework.fragment.GridLayoutManagerWrapper
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.function.IFunction0
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.FileHelper
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.auth.model.AppLinkModel
import drataren.workmates.kotlin.auth.model.AppLinkType
import drataren.workmates.kotlin.auth.store.AuthHelper
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.share.model.FilterModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.share.span.TextClickableSpan
import drataren.workmates.kotlin.task.store.TaskHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.activity.InAppBrowserActivity
import drataren.workmates.shared.ui.activity.ProcessActivity
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.shared.utilities.WebRequestHelper
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity
import drataren.workmates.task.taskList.models.constants.ApplicationType
import pl.droidsonroids.gif.GifDrawable

object ShareHelper {
    /**
     * Time of the last accepted click, shared by every caller of validClick. It starts at object
     * load, so a click within the first second after ShareHelper is first touched is rejected.
     */
    private var prevTime = System.currentTimeMillis()
    /**
     * Cache filled by getFeelingMap on first use; nothing here clears it.
     */
    private val feelingMap = HashMap<String, String>()

    /**
     * Shows a disabled view at half opacity; a null view is ignored. enableView and setAlphaView
     * use the same 1.0/0.5 alpha rule.
     */
    fun disableView(view: View?, value: Boolean) {
        if (view != null) {
            view.isEnabled = value
            view.alpha = if (value) 1.0f else 0.5f
        }
    }

    /**
     * Resolves the color resource through getColor first, so the hex string reflects the context's
     * theme and configuration.
     */
    fun getHexColor(context: Context, id: Int): String {
        return StringHelper.toHexColor(getColor(context, id))
    }

    fun getHexColor(color: Int): String {
        return StringHelper.toHexColor(color)
    }

    /**
     * Copies a rectangle pixel by pixel, with r and b as exclusive edges. Example: l=10, t=20,
     * r=110, b=70 gives a 100×50 bitmap whose (0,0) is source pixel (10,20). Negative origins,
     * inverted edges, an empty rectangle or one past the source bounds all return null instead of
     * throwing.
     */
    fun cropBitmap(l: Int, t: Int, r: Int, b: Int, bitmap: Bitmap): Bitmap? {
        if (l < 0 || t < 0 || r < l || b < t) {
            return null
        }
        val width = r - l
        val height = b - t
        val bWidth = bitmap.width
        val bHeight = bitmap.height
        if (width < 1 || height < 1 || r > bWidth || b > bHeight) {
            return null
        }
        val dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Source coordinates are offset by (l, t); the bounds check above guarantees x+l < r ≤
        // bWidth and y+t < b ≤ bHeight, so getPixel never goes out of range.
        for (y in 0 until height) {
            for (x in 0 until width) {
                dest.setPixel(x, y, bitmap.getPixel(x + l, y + t))
            }
        }
        return dest
    }

    /**
     * Builds a data URI from the Base64 text of toBase64; a null bitmap yields the bare prefix
     * with no payload.
     */
    fun getImageGifBase64(bitmap: Bitmap?): String {
        return if (bitmap == null) {
            return "data:image/gif;base64,"
        } else "data:image/gif;base64," + ShareHelper.toBase64(bitmap)
    }

    /**
     * Builds a uniform scale-then-translate matrix that maps a crop (l,t,r,b) of a bw×bh bitmap
     * onto a w×h target and puts the crop's top-left at (el, et). Each axis first scales bitmap to
     * target. When the crop is narrower than the bitmap on that axis, it scales up further by
     * bitmap/crop so the crop alone fills the target.
     */
    fun getMatrix(w: Int, h: Int, bw: Int, bh: Int, l: Int, t: Int, r: Int, b: Int, el: Int, et: Int): Matrix {
        val width = r - l
        val height = b - t
        val matrix = Matrix()
        var scaleW = w.toFloat() / bw
        var scaleH = h.toFloat() / bh
        if (1 <= width && width < bw)
            scaleW *= bw.toFloat() / width
        if (1 <= height && height < bh)
            scaleH *= bh.toFloat() / height
        // The larger factor wins so both axes are covered. Worked example: w=h=100, bw=200,
        // bh=100, crop 0,0,100,100 gives scaleW = 0.5 × (200/100) = 1.0 and scaleH = 1.0 (the crop
        // height equals bh, so no boost), so scale = 1.0.
        val scale = scaleW.coerceAtLeast(scaleH)
        matrix.setScale(scale, scale)
        // Translation is applied after scaling, so the crop origin is scaled first and then moved
        // to (el, et). With scale 2, l=10 and el=0, the x shift is -20.
        matrix.postTranslate(el - l * scale, et - t * scale)
        return matrix
    }

    /**
     * Produces a thumbnail data URI for a video frame: the frame, a translucent overlay over its
     * whole area, and a white play triangle centred on it. A null bitmap yields only the data URI
     * prefix.
     */
    fun getVideoThumbnailBase64(context: Context, bitmap: Bitmap?): String {
        return if (bitmap == null) {
            return "data:image/gif;base64,"
        } else {
            val paint = Paint()
            val path = Path()
            val width = bitmap.width
            val height = bitmap.height
            val linePaint = Paint()
            val resource = context.resources
            val iconWidth = UIHelper.convertDpToPx(resource, 36)
            // The triangle is sized from iconWidth: if iconWidth is 72px, triangleWidth is 36. The
            // path then runs horizontally from centre-36 to a tip at centre+18, and vertically ±36
            // around the centre.
            val triangleWidth = iconWidth / 2f
            paint.color = getColor(context, R.color.black50)
            linePaint.color = getColor(context, R.color.white)
            val centerX = width / 2f
            val centerY = height / 2f
            val bitmapDrawable = BitmapDrawable(resource, bitmap)
            // Draws onto a fresh ARGB_8888 bitmap of the frame's size, so the input bitmap is left
            // untouched.
            val thumbnail = Bitmap.createBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
            path.moveTo(centerX - triangleWidth, centerY - triangleWidth)
            path.lineTo(centerX + triangleWidth * 0.5f, centerY)
            path.lineTo(centerX - triangleWidth, centerY + triangleWidth)
            path.lineTo(centerX - triangleWidth, centerY - triangleWidth)
            path.close()
            // Drawing order matters: the frame first, then the overlay rectangle over everything,
            // then the triangle on top so it is not shaded.
            val canvas = Canvas(thumbnail)
            bitmapDrawable.setBounds(0, 0, width, height)
            bitmapDrawable.draw(canvas)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            canvas.drawPath(path, linePaint)
            getImageGifBase64(thumbnail)
        }
    }

    /**
     * Returns length spaces; zero or a negative length gives an empty string. setLoadingText uses
     * it as a placeholder of matching width.
     */
    private fun getEmptyString(length: Int): String {
        val builder = StringBuilder()
        for (i in 0 until length) {
            builder.append(" ")
        }
        return builder.toString()
    }

    /**
     * Intercepts every navigation inside the WebView and routes it through processURL. Returning
     * true means the WebView itself never loads the target, so links open wherever processURL
     * decides.
     */
    fun webViewClickURL(context: Context, webView: WebView?) {
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                processURL(context, request?.url?.toString())
                return true
            }
        }
    }

    /**
     * Sets or overwrites the Accept-Language header in the given map with the tag from
     * getCountryLanguage, for example en-US for any unlisted language.
     */
    fun addAcceptLanguage(map: HashMap<String, String>) {
        val key = "Accept-Language"
        val language = getCountryLanguage()
        map.put(key, language)
    }

    fun enableView(view: View?, enable: Boolean) {
        if (view != null) {
            view.isEnabled = enable
            view.alpha = if (enable) 1f else 0.5f
        }
    }

    /**
     * Maps positional placeholders %1$s through %4$s to their index. Any other text, including
     * %5$s or a plain %s, gives 0.
     */
    fun getStringFormatIndex(value: String): Int {
        return when (value) {
            "%1\$s" -> 1
            "%2\$s" -> 2
            "%3\$s" -> 3
            "%4\$s" -> 4
            else -> 0
        }
    }

    /**
     * Bolds the whole text; null becomes an empty spannable. INCLUSIVE_EXCLUSIVE means text
     * inserted later at the start also takes the style.
     */
    fun buildBoldSpan(text: CharSequence?): CharSequence {
        val string = SpannableString(text ?: "")
        string.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            string.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return string
    }

    /**
     * size is read as dip because the second AbsoluteSizeSpan argument is true, so 14 renders like
     * 14dp rather than 14 raw pixels.
     */
    fun buildSizeSpan(text: CharSequence?, size: Int): CharSequence {
        val string = SpannableString(text ?: "")
        string.setSpan(
            AbsoluteSizeSpan(size, true),
            0,
            string.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return string
    }

    /**
     * Gives the page to request next. LATEST always restarts at page 0; otherwise it is the number
     * of full pages already held. Example: 45 items with pageSize 20 gives floor(2.25) = 2, the
     * third page.
     */
    fun calPagIndex(syncType: SyncType, totalSize: Int, pageSize: Int): Int {
        if (syncType == SyncType.LATEST) {
            return 0
        }
        val rs = totalSize.toDouble().div(pageSize)
        return floor(rs).toInt()
    }

    /**
     * Derives the (page, date) pair for a sync request from cached data. MORE fills only the page,
     * from the size of the list that matches the active filter. CHANGED fills only the date, from
     * the matching last-sync timestamp. LATEST leaves both at (0, null), and so does a null data.
     */
    fun <T : Any> calPagingModel(
        type: SyncType,
        pageSize: Int,
        filter: FilterModel,
        data: MapFilterData<T>?,
        calFunc: IFunction1<in Map<String, T>?, Int?>? = null
    ): Pair<Int, Date?> {
        if (data == null) {
            return Pair(0, null)
        }
        var page = 0
        var date: Date? = null
        val people = filter.id
        // The list is chosen as follows. A person's search list is used when the filter targets a
        // person and that person's cached search used the same code. The global search list is
        // used when the filter code equals data.code. The main list is used in every other case,
        // including a search whose cached code differs.
        if (type == SyncType.MORE) {
            var list = data.main
            if (filter.isSearch) {
                if (people != null) {
                    val searchPeople = data.searchList[people]
                    if (searchPeople != null && filter.code == searchPeople.code) {
                        list = data.searchList[filter.id]?.search ?: HashMap()
                    }
                } else if (filter.code == data.code) {
                    list = data.search
                }
            }
            // calFunc lets a caller count items differently from the map size; when calFunc is
            // null or returns null, the raw size is used.
            val totalSize = calFunc?.call(list) ?: list.size
            page = calPagIndex(type, totalSize, pageSize)
        }
        // Uses the same selection rules as the MORE branch, but picks lastDate, the global
        // lastSearchDate, or the person's lastSearchDate.
        if (type == SyncType.CHANGED) {
            date = data.lastDate
            if (filter.isSearch) {
                if (people != null) {
                    val searchPeople = data.searchList[people]
                    if (searchPeople != null && filter.code == searchPeople.code) {
                        val peopleModel = data.searchList[filter.id]
                        if (peopleModel != null) {
                            date = peopleModel.lastSearchDate
                        }
                    }
                } else if (filter.code == data.code) {
                    date = data.lastSearchDate
                }
            }
        }
        return Pair(page, date)
    }

    /**
     * Counts only a mobile or Wi-Fi active network. A null manager, no active network, or another
     * type such as ethernet returns false.
     */
    fun isNetworkAvailable(cm: ConnectivityManager?): Boolean {
        val activeNetwork = cm?.activeNetworkInfo
        val type = activeNetwork?.type
        return (type == ConnectivityManager.TYPE_MOBILE) || (type == ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Indexes entities by id. Entries with a null id are dropped, and a later entry with a
     * duplicate id replaces the earlier one. A null list gives an empty map.
     */
    fun <T : EntityBase<String>> toEntityMap(list: List<T>?): Map<String, T> {
        val map = HashMap<String, T>()
        if (list != null) {
            list.forEach {
                if (it.id != null) {
                    map[it.id!!] = it
                }
            }
        }
        return map
    }

    /**
     * Zero-pads single digits: 5 gives "05", 45 stays "45".
     */
    private fun getTimeText(value: Int): String {
        return String.format("%s%s", if (value < 10) "0" else "", value.toString())
    }

    /**
     * Moves a value stored under the literal key "null" to a real null key. The cast requires the
     * runtime map object to implement MutableMap; otherwise it throws ClassCastException.
     */
    fun <T> updateMapNullValue(map: ImmutableMap<String, T>) {
        val value = map["null"]
        if (value != null) {
            (map as MutableMap<String?, T>).put(null, value)
            map.remove("null")
        }
    }

    /**
     * Appends the count in brackets only when it is at least 1: ("Tasks", 3) gives "Tasks (3)",
     * and ("Tasks", 0) gives "Tasks".
     */
    fun getFilterMenuText(text: String?, number: Int): String? {
        return if (number < 1) text else String.format("%s (%s)", text, number.toString())
    }

    /**
     * Returns 0, meaning no drawable, for a null type. The when is an exhaustive expression over
     * ApplicationType, so a new enum entry will not compile until it gets an icon here.
     */
    fun getApplicationIcon(type: ApplicationType?): Int {
        return if (type == null) 0 else when (type) {
            ApplicationType.ON_BOARD -> R.drawable.appicon_onboard
            ApplicationType.OFF_BOARD -> R.drawable.appicon_offboard
            ApplicationType.PEOPLE -> R.drawable.appicon_people
            ApplicationType.KUDOS -> R.drawable.appicon_kudos
            ApplicationType.ASSETS -> R.drawable.appicon_assets
            ApplicationType.TIME_OFF -> R.drawable.app_icon_time_off
            ApplicationType.PE -> R.drawable.appicon_pe
            ApplicationType.BENEFITS -> R.drawable.appicon_benefits
        }
    }

    /**
     * Takes the first locale of the app resources' configuration, falling back to Locale.US when
     * resources or the locale list are unavailable or empty.
     */
    fun getCurrentLocale(): Locale {
        val config = UIHelper.getResources()?.configuration
        val locs = config?.locales
        return if (locs == null || locs.isEmpty) Locale.US else locs[0]
    }

    /**
     * Maps the UI language to the tag sent to the server. Only the listed languages pass through;
     * everything else, English included, becomes en-US. Serbian uses the Montenegro tag only when
     * the country is ME, so sr with country RS, or with no country, gives sr-Latn-RS.
     */
    fun getCountryLanguage(): String {
        val locale = getCurrentLocale()
        val language = when (locale.language) {
            "el" -> "el-GR"
            "uk" -> "uk-UA"
            "hr" -> "hr-HR"
            "sl" -> "sl-SI"
            "sr" -> {
                if (locale.country == "ME") {
                    "sr-Latn-ME"
                } else {
                    "sr-Latn-RS"
                }
            }
            "bs" -> "bs-Latn-BA"
            else -> "en-US"
        }
        return language
    }

    /**
     * Uses ICU's ordinal rule for the current locale (in English, 2 gives "2nd"); any failure
     * falls back to the bare number.
     */
    fun toOrdinal(number: Int): String {
        return try {
            MessageFormat("{0,ordinal}", getCurrentLocale()).format(arrayOf(number))
        } catch (e: Throwable) {
            number.toString()
        }
    }

    /**
     * Returns false only for the Montenegrin tag from getCountryLanguage; every other tag counts
     * as valid.
     */
    fun validTranslateLanguage(): Boolean {
        return getCountryLanguage() != "sr-Latn-ME"
    }

    /**
     * Logs and swallows failures, including a missing system service or a registration error. Pair
     * it with unregisterNetworkCallback using the same callback object.
     */
    fun registerNetworkCallback(context: Context?, callback: ConnectivityManager.NetworkCallback) {
        try {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.registerDefaultNetworkCallback(callback)
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Logs and swallows errors such as unregistering a callback that was never registered, so
     * teardown code can call it without a guard.
     */
    fun unregisterNetworkCallback(context: Context?, callback: ConnectivityManager.NetworkCallback) {
        try {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.unregisterNetworkCallback(callback)
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Adds a plus to counts above 100 while keeping the number: 150 gives "150+", and 100 gives
     * "100".
     */
    fun getNotifyNumberText(count: Int): String {
        val value = count.toString()
        return if (count > 100) "$value+" else value
    }

    /**
     * Caps the badge at "99+": 99 stays "99", while 100 and above show "99+".
     */
    fun getBadgeText(count: Int): String {
        val value = count.toString()
        return if (count > 99) "99+" else value
    }

    /**
     * Picks the singular resource only for exactly 1; 0 and negative numbers use the plural one.
     */
    fun getResStringId(number: Int, single: Int, plural: Int): Int {
        return if (number == 1) single else plural
    }

    /**
     * A zero id returns an empty string. Any other id goes straight to Resources, which throws
     * NotFoundException for an unknown id.
     */
    fun getString(view: View, resId: Int): String {
        return if (resId == 0) "" else view.resources.getString(resId)
    }

    /**
     * Any lookup failure returns an empty string instead of throwing, so a caller cannot tell a
     * missing resource from an empty one.
     */
    fun getString(context: Context, resId: Int): String {
        return try {
            context.getString(resId)
        } catch (e: Throwable) {
            ""
        }
    }

    fun getString(resources: Resources, resId: Int): String {
        return try {
            resources.getString(resId)
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Converts a dimension resource to whole pixels, rounding as Resources.getDimensionPixelSize
     * does.
     */
    fun getDimension(context: Context, id: Int): Int {
        return context.resources.getDimensionPixelSize(id)
    }

    /**
     * Groups digits in threes with the default locale's separator: 1234567 gives "1,234,567" in an
     * English locale.
     */
    fun formatNumber(value: Int): String {
        return DecimalFormat("#,###").format(value)
    }

    /**
     * Returns the same list when it is short enough; otherwise a subList view, so later changes to
     * the source list show through it.
     */
    fun <T> getListWithMaxSize(list: ArrayList<T>, maxSize: Int): List<T> {
        return if (list.size <= maxSize) list else list.subList(0, maxSize)
    }

    /**
     * Compares only ids, position by position. Lists with the same ids in a different order count
     * as different, and changes to item content are not detected.
     */
    fun <T> isSameList(oldList: List<EntityBase<T>>, newList: List<EntityBase<T>>): Boolean {
        if (oldList.size != newList.size) {
            return false
        }
        var result = true
        for ((i, oldItem) in oldList.withIndex()) {
            val newItem = newList[i]
            if (oldItem.id != newItem.id) {
                result = false
                break
            }
        }
        return result
    }

    /**
     * visibleView hides with GONE, so the view gives up its space; invisibleView uses INVISIBLE,
     * so the layout keeps its slot.
     */
    fun visibleView(view: View?, value: Boolean) {
        view?.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun invisibleView(view: View?, value: Boolean) {
        view?.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    /**
     * invisible wins over visible: (true, true) gives INVISIBLE, and GONE results only when both
     * are false.
     */
    fun visibleView(view: View?, visible: Boolean, invisible: Boolean) {
        view?.visibility = if (invisible) View.INVISIBLE else if (visible) View.VISIBLE else View.GONE
    }

    fun isVisibleView(view: View?): Boolean {
        return view?.visibility == View.VISIBLE
    }

    /**
     * On API 28 and later, decodes through ImageDecoder, which returns an animated drawable for
     * GIF data; older versions use GifDrawable.
     */
    fun getGifDrawable(resources: Resources, resId: Int): Drawable {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(resources, resId)
            ImageDecoder.decodeDrawable(source)
        } else {
            GifDrawable(resources, resId)
        }
    }

    /**
     * Replaces any existing layout manager; a null RecyclerView is ignored.
     */
    fun setGridLayoutRecyclerView(recyclerView: RecyclerView?, columnSize: Int) {
        recyclerView ?: return
        recyclerView.layoutManager = GridLayoutManagerWrapper(recyclerView.context, columnSize)
    }

    /**
     * Deletes both the original file and the cropped copy referenced by the info; a null info does
     * nothing.
     */
    fun deleteFileInfo(info: ApiFileInfo?) {
        info ?: return
        FileHelper.delete(info.path)
        FileHelper.delete(info.cropPath)
    }

    /**
     * Builds a preview of text with each search word highlighted. The search string is split on
     * spaces into quoted alternatives matched case-insensitively. Each match must start the text
     * or follow a non-word character, so "wor" is highlighted in "Hello world" but not in "sword".
     * Null or empty text returns null, and an empty search returns an unhighlighted copy.
     */
    fun searchSpan(
        text: CharSequence?,
        search: String?,
        color: Int,
        replace: Boolean
    ): SpannableStringBuilder? {
        if (text.isNullOrEmpty()) {
            return null
        }
        val builder = SpannableStringBuilder()
        if (search.isNullOrEmpty()) {
            builder.append(text)
            return builder
        }
        // group() includes the single leading separator character, while group(1) is only the
        // word; both are used below.
        val pattern = Pattern.compile("(?:^|[\\W\b])(" + search
            .split(' ')
            .joinToString("|") { Pattern.quote(it) } + ")", Pattern.CASE_INSENSITIVE)
        var index = 0
        var subIndex = -1
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val word = matcher.group() ?: continue
            // Finds the match again from index onward, ignoring case, so the gap before it can be
            // copied. Example: for text "Hello world" and search "wor", the match is " wor" and
            // newIndex is 5. "Hello" is copied, then the space, then "wor" highlighted, and index
            // moves to 9.
            val newIndex = text.indexOf(word, index, true)
            if (newIndex > index) {
                // Only the first gap is shortened to the last 20 characters before the match
                if (replace && subIndex < 0 && newIndex > 20) {
                    builder.append("...")
                    val value = text
                        .subSequence(newIndex - 20, newIndex)
                        .toString().replace("\n", " ")
                    builder.append(value)
                    subIndex = newIndex
                } else {
                    // Newlines in copied gaps become spaces so the preview stays on one line; the
                    // tail after the last match is copied unchanged.
                    val value = text
                        .subSequence(index, newIndex)
                        .toString().replace("\n", " ")
                    builder.append(value)
                }
            }
            val subWord = matcher.group(1) ?: ""
            // A separator character that came before the word is appended plain, outside the
            // highlight.
            val subIndex2 = word.indexOf(subWord)
            if (subIndex2 > 0) {
                val value = word.substring(0, subIndex2)
                builder.append(value)
            }
            val span = SpannableString(subWord)
            val highlight = BackgroundColorSpan(color)
            span.setSpan(highlight, 0, subWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(span)
            // Moving past the whole match keeps the next indexOf from finding the same occurrence
            // again.
            index = newIndex + word.length
        }
        if (index < text.length) {
            val word = text.subSequence(index, text.length).toString()
            builder.append(word)
        }
        return builder
    }

    /**
     * Highlights in place every non-overlapping, case-insensitive occurrence of the whole query,
     * spaces included. Offsets are found in a lowercased copy and applied to the original builder.
     */
    fun buildSearchSpan(builder: SpannableStringBuilder, search: String?, color: Int) {
        // The empty check also guards the loop: an empty query would match at every index with
        // zero length and never advance.
        if (StringHelper.isEmpty(search)) {
            return
        }
        val query = StringHelper.toLowerCase(search)
        val text = StringHelper.toLowerCase(builder.toString())
        text ?: return
        query ?: return
        var index = text.indexOf(query)
        var highlight: BackgroundColorSpan
        while (index > -1) {
            highlight = BackgroundColorSpan(color)
            builder.setSpan(
                highlight,
                index,
                index + query.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            index = text.indexOf(query, index + query.length)
        }
    }

    /**
     * Sets every state view from four flags. Example: with no data, not synced, online and not
     * searching, only the loading holder shows. The same while offline shows the no-internet view
     * and toggles loading on without making it visible. The list is visible whenever data exists,
     * whatever the other flags are.
     */
    fun updateSyncUI(
        hasData: Boolean,
        isSynced: Boolean,
        isSearch: Boolean,
        isOnline: Boolean,
        loading: LoadingHolder?,
        recyclerView: View,
        emptyView: View?,
        emptySearchView: View?,
        internetView: View?,
        offlineView: View?,
        messageView: View?
    ) {
        visibleView(emptySearchView, !hasData && isSynced && isSearch)
        visibleView(internetView, !hasData && !isSearch && !isOnline)
        visibleView(emptyView, !hasData && isSynced && !isSearch)
        visibleView(messageView, !isOnline && isSearch)
        visibleView(offlineView, !isOnline && isSearch)
        visibleView(recyclerView, hasData)
        loading?.toggleLoading(!hasData && !isSynced)
        loading?.setVisible(!hasData && !isSynced && isOnline)
    }

    /**
     * Returns true when every non-null word occurs in the lowercased value. An empty or null list,
     * or a null value, counts as a match. A list holding only nulls returns false, since contain
     * keeps its initial value.
     */
    fun searchByWords(list: List<String?>?, value: String?): Boolean {
        if (list.isNullOrEmpty() || value == null) {
            return true
        }
        val text = StringHelper.toLowerCase(value)
        var contain = false
        for (search in list) {
            if (search == null) {
                continue
            }
            contain = text?.contains(search) ?: false
            if (!contain) {
                break
            }
        }
        return contain
    }

    /**
     * ContextCompat resolves the color against the context's theme where the API level supports
     * it.
     */
    fun getColor(context: Context, color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    fun getDrawable(context: Context, drawable: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawable)
    }

    /**
     * Debounce shared by all callers: a click within 1000 ms of the previous accepted one is
     * rejected, even on a different view. With abs, a clock moved back by more than a second still
     * lets the next click through.
     */
    fun validClick(): Boolean {
        val current = System.currentTimeMillis()
        if (abs(current - prevTime) < 1000) {
            return false
        }
        prevTime = current
        return true
    }

    /**
     * Splits minutes into hours and minutes: 125 gives "2H 05M" with showText and "02:05" without.
     * Hours do not wrap, so 1500 gives "25:00".
     */
    fun getHourString(minute: Int, showText: Boolean = false): String {
        val hour = minute / 60
        val rs = if (showText) {
            String.format("%sH %sM", hour.toString(), getTimeText(minute % 60))
        } else {
            String.format("%s:%s", getTimeText(hour), getTimeText(minute % 60))
        }
        return rs
    }

    /**
     * In 12-hour mode, hour 0 becomes 12, hours 13 to 23 become 1 to 11, and DateHelper's suffix
     * for the minute value is appended. Example: 780 in 12-hour mode gives "01:00" followed by
     * that suffix. In 24-hour mode the suffix is empty.
     */
    fun getHourOrdinalString(minute: Int, is24Format: Boolean): String {
        var hour = minute / 60
        val ordinal = if (is24Format) "" else DateHelper.getOrdinalString(minute)
        if (!is24Format) {
            if (hour == 0) {
                hour = 12
            } else if (hour > 12) {
                hour -= 12
            }
        }
        return String.format("%s:%s %s", getTimeText(hour), getTimeText(minute % 60), ordinal)
    }

    /**
     * Posts data and, on a 2xx or 3xx code, calls action with null to signal success. Any other
     * code parses the body as an ErrorModel and shows its message, or the generic error text, in a
     * snackbar; action is not called then. Offline mode returns before showing progress, so
     * nothing is called at all.
     */
    fun executePost(
        context: Context,
        url: String,
        data: String?,
        action: IAction1<in ErrorModel?>
    ) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        // The request is built on a background thread and subscribed on a new thread. Results come
        // back on the main thread, where hideProgress and the UI calls must run.
        ThreadHelper.runBackground {
            val obs = NetworkHelper.obsPost(url, data)
            obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    UIHelper.hideProgress()
                    val httpCode = it.code
                    if (httpCode >= 200 && httpCode < 400) {
                        action.call(null)
                    } else {
                        // The date format is DateHelper's ISO 8601 pattern, so date fields in
                        // error bodies parse. A null or empty body yields a null model and
                        // therefore the generic message.
                        val gson = GsonBuilder().setDateFormat(DateHelper.getIso8601StringDate()).create()
                        val model = gson.fromJson(it.data, ErrorModel::class.java)
                        var message = model?.errorMessage
                        if (StringHelper.isEmpty(message)) {
                            message = context.getString(R.string.generic_error_msg)
                        }
                        SnackBarMessage.showError(message)
                    }
                }, {
                    UIHelper.hideProgress()
                    LogHelper.error(it)
                    // Transport failures show a network message through NetworkMessageHelper;
                    // action is not called.
                    NetworkMessageHelper.showUnknownException(context, it)
                })
        }
    }

    /**
     * Typed variant. On success it deserializes the body into T with the given reflective type and
     * calls action(result, null); an error code calls action(null, errorModel). Transport failures
     * only show a message, so action is not called.
     */
    fun <T> executePost(
        context: Context,
        url: String,
        data: String?,
        type: Type,
        action: IAction2<in T?, in ErrorModel?>
    ) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        ThreadHelper.runBackground {
            val obs = NetworkHelper.obsPost(url, data)
            obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    UIHelper.hideProgress()
                    val httpCode = it.code
                    if (httpCode >= 200 && httpCode < 400) {
                        val task = GsonHelper.fromJson<T>(it.data, type)
                        action.call(task, null)
                    } else {
                        val gson = GsonBuilder().setDateFormat(DateHelper.getIso8601StringDate()).create()
                        val model = gson.fromJson(it.data, ErrorModel::class.java)
                        action.call(null, model)
                    }
                }, {
                    UIHelper.hideProgress()
                    LogHelper.error(it)
                    NetworkMessageHelper.showUnknownException(context, it)

                })
        }
    }

    /**
     * Silent variant with no progress UI and no offline check. Both success and error bodies are
     * parsed with caller-supplied types, and action runs on the main thread.
     */
    fun <T, E> executePost(
        url: String,
        data: String?,
        resultType: Type,
        errorType: Type,
        action: IAction2<in T?, in E?>
    ) {
        ThreadHelper.runBackground {
            val obs = NetworkHelper.obsPost(url, data)
            obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val httpCode = it.code
                    if (httpCode >= 200 && httpCode < 400) {
                        val task = GsonHelper.fromJson<T>(it.data, resultType)
                        action.call(task, null)
                    } else {
                        val model = GsonHelper.fromJson<E>(it.data, errorType)
                        action.call(null, model)
                    }
                }, {
                    // A transport failure calls action(null, null). A server error calls
                    // action(null, model), so callers can tell the two apart: obsPost hands a
                    // non-2xx answer on as a PermissionException carrying its body.
                    LogHelper.error(it)
                    val body = (it as? PermissionException)?.data
                    action.call(null, if (body == null) null else GsonHelper.fromJson<E>(body, errorType))
                })
        }
    }

    /**
     * Like executePost, but passes the raw success body as a string. Unlike the other variants, a
     * transport failure also calls action, with an ErrorModel whose message is the exception
     * message or "Unexpected error".
     */
    fun executePostAction(
        context: Context,
        url: String,
        data: String?,
        action: IAction2<in String?, in ErrorModel?>
    ) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        ThreadHelper.runBackground {
            val obs = NetworkHelper.obsPost(url, data)
            obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    UIHelper.hideProgress()
                    val httpCode = it.code
                    if (httpCode >= 200 && httpCode < 400) {
                        action.call(it.data, null)
                    } else {
                        val gson = GsonBuilder().setDateFormat(DateHelper.getIso8601StringDate()).create()
                        val model = gson.fromJson(it.data, ErrorModel::class.java)
                        action.call(null, model)
                    }
                }, {
                    UIHelper.hideProgress()
                    var message = it.message
                    if (StringHelper.isEmpty(message)) {
                        message = "Unexpected error"
                    }

                    val error = ErrorModel()
                    error.errorMessage = message
                    action.call(null, error)
                    LogHelper.error(it)
                })
        }
    }

    /**
     * The millisecond timestamp makes each name unique unless two calls land in the same
     * millisecond.
     */
    fun getImageShareName(): String {
        return "img_" + Date().time + ".png"
    }

    /**
     * Splits each string-array entry on "|" into key and value. Entries without a separator are
     * skipped, and parts after the second are ignored. The map is filled only while empty, so the
     * first Resources passed in decide its content, and every caller receives the same mutable
     * instance.
     */
    fun getFeelingMap(resources: Resources): HashMap<String, String> {
        if (feelingMap.isEmpty()) {
            val images = resources.getStringArray(R.array.feeling_images)
            for (name in images) {
                val values = name.split("|")
                if (values.size >= 2) {
                    feelingMap[values[0]] = values[1]
                }
            }
        }
        return feelingMap
    }

    /**
     * Null minutes give the placeholder "--:--". Unlike getHourOrdinalString, the hour is not
     * zero-padded: 65 gives "1:05", and 0 in 12-hour mode gives "12:00".
     */
    fun getHourFormat(minute: Int?, is24Format: Boolean): String {
        if (minute == null) {
            return "--:--"
        }
        var hour = minute / 60
        if (!is24Format) {
            if (hour == 0) {
                hour = 12
            } else if (hour > 12) {
                hour -= 12
            }
        }
        return String.format("%s:%s", hour.toString(), getTimeText(minute % 60))
    }

    /**
     * Builds a themed confirm dialog without showing it. Keep only dismisses; Discard dismisses,
     * then runs discard. A neutral button is added only when action text is given, and it runs
     * neutral if that is set.
     */
    fun getDiscardDialog(
        context: Context,
        themeId: Int,
        discard: IAction0,
        action: String? = null,
        neutral: IAction0? = null,
    ): AlertDialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, themeId))
        builder.setTitle(context.getString(R.string.Discard_Changes))
            .setMessage(context.getString(R.string.You_have_unsaved_changes))
            .setNegativeButton(context.getString(R.string.Keep)) { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton(context.getString(R.string.Discard)) { dialog, _ ->
                dialog.dismiss()
                discard.call()
            }
        if (action != null) {
            builder.setNeutralButton(action) { dialog, _ ->
                dialog.dismiss()
                neutral?.call()
            }
        }
        return builder.create()

    }

    /**
     * Returns the lowercased text after the last dot: "Report.PDF" gives "pdf", and
     * "archive.tar.gz" gives "gz". No dot, a trailing dot or null gives an empty string.
     */
    fun getFileExtension(name: String?): String {
        if (name == null) {
            return ""
        }
        val index = name.lastIndexOf('.')
        if (index == -1 || index >= name.length - 1) {
            return ""
        }
        val value = name.substring(index + 1)
        return value.lowercase(Locale.ROOT)
    }

    /**
     * Resolution order: folder, image and video types first. Then the platform MIME type of the
     * extension, for images and videos. Then a fixed table of office, CSV, PDF and text
     * extensions. Anything else gets the generic icon.
     */
    fun getFileIconBig(type: ResourceType?, extension: String?): Int {
        if (type == ResourceType.Folder) {
            return R.drawable.ic_folder_big
        }
        if (type == ResourceType.Image) {
            return R.drawable.ic_image_big
        }
        if (type == ResourceType.Video) {
            return R.drawable.ic_video_big
        }
        if (extension == null) {
            return R.drawable.ic_other_big
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType?.startsWith("image") == true) {
            return R.drawable.ic_image_big
        }
        if (mimeType?.startsWith("video") == true) {
            return R.drawable.ic_video_big
        }
        return when (extension.lowercase(Locale.ROOT)) {
            "doc", "docx" -> R.drawable.ic_doc_big
            "xls", "xlsx" -> R.drawable.ic_xls_big
            "ppt", "pptx" -> R.drawable.ic_ppt_big
            "csv" -> R.drawable.ic_csv_big
            "pdf" -> R.drawable.ic_pdf_big
            "txt" -> R.drawable.ic_txt_big
            else -> R.drawable.ic_other_big
        }
    }

    /**
     * Same order as getFileIconBig but with no folder case, so a folder falls through to the
     * extension checks.
     */
    fun getFileIconItem(type: ResourceType?, extension: String?): Int {
        if (type == ResourceType.Image) {
            return R.drawable.ic_item_image
        }
        if (type == ResourceType.Video) {
            return R.drawable.ic_item_video
        }
        if (extension == null) {
            return R.drawable.ic_item_other
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType?.startsWith("image") == true) {
            return R.drawable.ic_item_image
        }
        if (mimeType?.startsWith("video") == true) {
            return R.drawable.ic_item_video
        }
        return when (extension.lowercase(Locale.ROOT)) {
            "doc", "docx" -> R.drawable.ic_item_doc
            "xls", "xlsx" -> R.drawable.ic_item_xls
            "ppt", "pptx" -> R.drawable.ic_item_ppt
            "csv" -> R.drawable.ic_item_csv
            "pdf" -> R.drawable.ic_item_pdf
            "txt" -> R.drawable.ic_item_txt
            else -> R.drawable.ic_item_other
        }
    }

    /**
     * Small-size counterpart of getFileIconBig, with the same resolution order including the
     * folder case.
     */
    fun getFileIconSmall(type: ResourceType?, extension: String?): Int {
        if (type == ResourceType.Folder) {
            return R.drawable.ic_folder_small
        }
        if (type == ResourceType.Image) {
            return R.drawable.ic_image_small
        }
        if (type == ResourceType.Video) {
            return R.drawable.ic_video_small
        }
        if (extension == null) {
            return R.drawable.ic_other_small
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType?.startsWith("image") == true) {
            return R.drawable.ic_image_small
        }
        if (mimeType?.startsWith("video") == true) {
            return R.drawable.ic_video_small
        }
        return when (extension.lowercase(Locale.ROOT)) {
            "doc", "docx" -> R.drawable.ic_doc_small
            "xls", "xlsx" -> R.drawable.ic_xls_small
            "ppt", "pptx" -> R.drawable.ic_ppt_small
            "csv" -> R.drawable.ic_csv_small
            "pdf" -> R.drawable.ic_pdf_small
            "txt" -> R.drawable.ic_txt_small
            else -> R.drawable.ic_other_small
        }
    }

    /**
     * Divides by 1024 while the size is above 1024: 1536 bytes divides once to 1.5 with unit KB,
     * while exactly 1024 stays in bytes. A null size gives an empty string.
     */
    fun getFileSizeText(sizeInByte: Double?): String {
        if (sizeInByte == null) {
            return ""
        }
        val units = arrayOf("bytes", "KB", "MB", "GB")
        var index = 0
        var size: Double = sizeInByte
        while (index < units.size && size > 1024) {
            size /= 1024
            index++
        }
        index = if (index < units.size) index else units.size - 1
        return "${StringHelper.getDecimalString(size)} ${units[index]}"
    }

    fun openFile(context: Context, file: File?) {
        if (file == null) {
            return
        }
        try {
            val ext = getFileExtension(file.name)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            val intent = Intent(Intent.ACTION_VIEW)
            // getUriForFile throws unless this authority names a FileProvider declared for the
            // app.
            val authority = String.format("%s.fileprovider", "drataren.workmates")
            val uri = FileProvider.getUriForFile(context, authority, file)
            if (ext != "" && mimeType != null) {
                intent.setDataAndType(uri, mimeType)
            } else {
                intent.setDataAndType(uri, "text/*")
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val resolveInfoList: List<ResolveInfo>? = context.packageManager
                .queryIntentActivities(intent, 0)
            if (!resolveInfoList.isNullOrEmpty()) {
                val title = context.getString(R.string.Open_File)
                context.startActivity(Intent.createChooser(intent, title))
            } else {
                val value = context.getString(R.string.Can_not_open_this_file)
                SnackBarMessage.showWarning(value)
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
            val value = context.getString(R.string.Can_not_open_this_file)
            SnackBarMessage.showWarning(value)
        }
    }

    /**
     * Shares a file through ACTION_SEND. Signature reading and copying run off the main thread,
     * and the chooser starts on the main thread. Any failure hides progress and shows the generic
     * error.
     */
    fun shareFile(context: Context, file: File?) {
        if (file == null) {
            return
        }
        UIHelper.showProgress(context)
        ThreadHelper.runBackground {
            try {
                var shareFile: File = file
                val name = file.name
                // Files without an extension get one from their signature so other apps can open them
                if (name.lastIndexOf('.') < 0) {
                    val ext = getFileSignature(file)
                    if (!StringHelper.isEmpty(ext)) {
                        val newName = "$name.$ext"
                        // The copy goes into the cache dir as name.ext, overwriting an earlier
                        // copy with that name; the original file stays in place.
                        shareFile = File(context.cacheDir, newName)
                        file.copyTo(shareFile, true)
                    }
                }
                ThreadHelper.runMain {
                    UIHelper.hideProgress()
                    val authority = String.format("%s.fileprovider", "drataren.workmates")
                    val uri = FileProvider.getUriForFile(context, authority, shareFile)
                    val shareIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        val type = context.contentResolver.getType(uri)
                        setType(type ?: "*/*")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        putExtra(Intent.EXTRA_STREAM, uri)
                    }
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.Share)))
                }
            } catch (e: Throwable) {
                LogHelper.error(e)
                ThreadHelper.runMain {
                    UIHelper.hideProgress()
                    SnackBarMessage.showError(context.getString(R.string.generic_error_msg))
                }
            }
        }
    }

    /**
     * Returns a local file for an attachment, downloading it when it is missing. Files live under
     * the store's file dir, in a folder named after the file id, with a cleaned-up name. With no
     * store dir, id or name, the method returns without ever calling action.
     */
    fun processFile(context: Context, fileId: String?, name: String?, action: IAction1<in File?>) {
        val dir = StoreConfig.getFileDir()
        if (dir == null || fileId == null || name == null) {
            return
        }
        val fileDir = FileHelper.createDir(dir, fileId)
        val validName = FileHelper.getValidFileName(name)
        val file = FileHelper.getFile(fileDir, validName)
        if (file != null) {
            action.call(file)
        } else {
            downloadFile(context, fileId, fileDir, validName, IAction1<File?> { action.call(it) })
        }
    }

    /**
     * 50 × 1024 × 1024 × 2 = 104,857,600 bytes, an inclusive limit; the product stays within Int
     * range.
     */
    fun validFileSize(fileSize: Long): Boolean {
        val maxSize = 50 * 1024 * 1024 * 2
        return fileSize <= maxSize
    }

    /**
     * 50 × 1024 × 1024 × 10 = 524,288,000 bytes, an inclusive limit that is still below
     * Int.MAX_VALUE.
     */
    fun validVideoSize(fileSize: Long): Boolean {
        val maxSize = 50 * 1024 * 1024 * 10
        return fileSize <= maxSize
    }

    /**
     * A BitmapDrawable returns its own bitmap unchanged, so tint is ignored there. Other drawables
     * are tinted when tint is non-zero, which changes the drawable object passed in, and are then
     * rendered at their intrinsic size.
     */
    fun getBitmapFromDrawable(drawable: Drawable?, tint: Int = 0): Bitmap? {
        if (drawable == null) {
            return null
        }
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        if (tint != 0) {
            drawable.setTint(tint)
        }
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun parseLong(value: String?): Long? {
        return value?.toLongOrNull()
    }

    /**
     * Returns defaultValue for null, empty or non-numeric input, and also for values outside Int
     * range.
     */
    fun parseInt(value: String?, defaultValue: Int = 0): Int {
        return value?.toIntOrNull() ?: defaultValue
    }

    /**
     * Accepts the formats Color.parseColor takes, such as #RRGGBB, #AARRGGBB and some color names.
     * Anything else is logged and returns defaultColor, as does null or empty input.
     */
    fun parseColor(value: String?, defaultColor: Int = 0): Int {
        value ?: return defaultColor
        if (value.isEmpty()) {
            return defaultColor
        }
        return try {
            Color.parseColor(value)
        } catch (e: Throwable) {
            LogHelper.error(e)
            defaultColor
        }
    }

    /**
     * Normalises web-style hex colors before Color.parseColor. Example: "f00" becomes "#ff0000",
     * and "#11223344" becomes "#44112233". Lengths other than 4 and 9 are passed on as they are,
     * and invalid input is logged and returns defaultColor.
     */
    fun getColorHex(value: String?, defaultColor: Int): Int {
        value ?: return defaultColor
        return try {
            var color = value
            if (!color.startsWith("#")) {
                color = "#$color"
            }
            when (color.length) {
                // #RGB becomes #RRGGBB
                4 -> {
                    val r = color.substring(1, 2)
                    val g = color.substring(2, 3)
                    val b = color.substring(3, 4)
                    color = "#$r$r$g$g$b$b"
                }
                // #RRGGBBAA becomes #AARRGGBB
                9 -> {
                    color = "#" + color.substring(7, 9) + color.substring(1, 7)
                }
            }
            Color.parseColor(color)
        } catch (e: Throwable) {
            LogHelper.error(e)
            defaultColor
        }
    }

    /**
     * Follows the same -1/0/1 contract as Integer.compare, so the result can serve as a comparator
     * value.
     */
    fun compareInt(val1: Int, val2: Int): Int {
        return if (val1 == val2) {
            0
        } else if (val1 > val2) {
            1
        } else {
            -1
        }
    }

    /**
     * Null decodes as an empty string, and "+" becomes a space. A malformed escape such as a lone
     * % makes URLDecoder throw; the raw value is then passed through FileHelper.getValidFileName
     * instead.
     */
    fun decodeUrlParam(value: String?): String {
        return try {
            URLDecoder.decode(value ?: "", "UTF-8")
        } catch (e: Throwable) {
            FileHelper.getValidFileName(value)
        }
    }

    fun getLong(value: Long, multiply: Int): Long {
        return value * multiply
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. NO_WRAP keeps the Base64 output
     * on one line, as data URIs need.
     */
    fun toBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes: ByteArray = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }

    fun urlPattern(): Pattern {
        return Patterns.WEB_URL
    }

    /**
     * Matches markdown-style [text](url). Both groups are lazy, so two links on one line match
     * separately; linkFormat produces text in the same shape.
     */
    fun linkPattern(): Pattern {
        return Pattern.compile("\\[(.*?)\\]\\((.*?)\\)")
    }

    fun emailPattern(): Pattern {
        return Patterns.EMAIL_ADDRESS
    }

    /**
     * Makes a browser open the link rather than an app that claims the URL: the selector is a
     * generic browsable http intent, so only apps that open plain web links are offered. If no
     * such activity exists or starting fails, the URL opens in the in-app browser.
     */
    fun openInChrome(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null))
            val intentChooser = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri)
            intentChooser.selector = intent
            context.startActivity(intentChooser)
        } catch (e: Throwable) {
            InAppBrowserActivity.startActivity(context, url)
            LogHelper.error(e)
        }
    }

    fun linkFormat(text: String, url: String): String {
        return String.format("[%s](%s)", text, url)
    }

    /**
     * Reads the color straight from the context, so its current theme applies.
     */
    fun getLinkColor(context: Context): Int {
        return context.getColor(R.color.blue)
    }

    /**
     * Runs action when the click animation ends, not right away. Clicks on disabled views and
     * clicks rejected by validClick are dropped, so a second tap within a second of any accepted
     * click does nothing.
     */
    fun click(view: View?, action: IAction0) {
        view ?: return
        if (!view.isEnabled) {
            return
        }
        if (!validClick()) {
            return
        }
        val anim = AnimationUtils.loadAnimation(view.context, R.anim.view_click)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                action.call()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(anim)
    }

    fun setAlphaView(view: View?, enable: Boolean) {
        view ?: return
        view.alpha = if (enable) 1f else 0.5f
    }

    /**
     * Reads up to the first 8 bytes and compares their uppercase hex form against four fixed
     * prefixes, returning the matching extension or an empty string. A file shorter than 8 bytes
     * leaves the rest of the buffer as zeros.
     */
    private fun getFileSignature(file: File): String {
        val buffer = ByteArray(8)
        file.inputStream().use {
            it.read(buffer)
        }
        val hexSignature = buffer.joinToString("") {
            String.format("%02X", it)
        }
        return when {
            hexSignature.startsWith("FFD8FF") -> "jpg"
            hexSignature.startsWith("89504E47") -> "png"
            hexSignature.startsWith("47494638") -> "gif"
            hexSignature.startsWith("00000020") -> "mp4"
            else -> ""
        }
    }

    /**
     * Marks every web URL match in builder with a clickable span whose tap goes to processURL, and
     * reports whether any match was found.
     */
    private fun urlSpan(context: Context, color: Int, builder: SpannableStringBuilder): Boolean {
        val contentText = builder.toString()
        val pattern = urlPattern()
        val matcher = pattern.matcher(contentText)
        var index = 0
        var result = false
        while (matcher.find()) {
            val word = matcher.group() ?: continue
            val valid = word.replace("/$", "")
            index = matcher.start()
            val typeface = Typeface.DEFAULT
            val span: TextClickableSpan = TextClickableSpan(
                color,
                typeface,
                IAction1<View> { processURL(context, valid) }
            )
            builder.setSpan(span, index, index + word.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            result = true
        }
        return result
    }

    /**
     * Empty text returns false with an empty builder. Otherwise the text is copied and its URLs
     * are spanned in the primary color.
     */
    fun urlSpan(context: Context, text: String?): Pair<Boolean, CharSequence> {
        val builder = SpannableStringBuilder()
        if (StringHelper.isEmpty(text)) {
            return Pair(false, builder)
        }
        builder.append(text)
        val result = urlSpan(context, getColor(context, R.color.colorPrimary), builder)
        return Pair(result, builder)
    }

    /**
     * Asks the web page to hide its navigation bar. The flag joins a query the URL already has with
     * "&", and starts one with "?" otherwise.
     */
    fun hideNavigationBar(url: String) = url + (if (url.contains("?")) "&" else "?") + "hideNavigationBar=true"

    /**
     * Only the configured web host or the custom host opens in the cookie-backed web screen; any
     * other host goes to the plain in-app browser. The host text inside the URL is lowercased, and
     * hideNavigationBar is added unless the URL already mentions it, so repeated calls add it
     * once.
     */
    private fun openInAppCustomUrl(context: Context, host: String?, url: String) {
        if (StringHelper.equals(host, Uri.parse(ConfigHelper.getWebUrl()).host, true) ||
            StringHelper.equals(host, SettingHelper.getCustomHostName(), true)) {
            val hostRequest = StringHelper.toLowerCase(host)
            val origin = host ?: ""
            var target = url.replace(origin, hostRequest ?: "")
            if (!target.contains("hideNavigationBar")) {
                target = hideNavigationBar(target)
            }
            val isCustomUrl = true
            val obj = WebRequestHelper.obsCookieRequest(target)
            WebRequestHelper.openWebRequestActivity(context, isCustomUrl, obj)
        } else {
            InAppBrowserActivity.startActivity(context, url)
        }
    }

    /**
     * Offline mode returns without calling action or showing progress. Otherwise the download runs
     * on a background thread with the standard headers and streams the body into fileDir/fileName.
     * action is then called on the main thread with the file, or with null if the stream callback
     * never ran, before progress is hidden.
     */
    private fun downloadFile(context: Context, id: String, fileDir: String, fileName: String, action: IAction1<in File?>) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        ThreadHelper.runBackground {
            var resultFile: File? = null
            val uri = WebApiUrl.getAttachmentUrl(id)
            val headers = NetworkHelper.header()
            OkHttpHelper.download(uri, headers, IAction1<InputStream> { stream ->
                val file = File(fileDir, fileName)
                file.outputStream().use { stream.copyTo(it) }
                resultFile = file
            }, null)
            ThreadHelper.runMain {
                action.call(resultFile)
                UIHelper.hideProgress()
            }
        }
    }

    /**
     * Routes a normalised URL. Splitting on "#" into exactly two parts marks a hash-route web
     * link. Anything else opens in the in-app web screen when inApp is set, or externally
     * otherwise; tenant download links are first offered to the app through UIHelper.openApp.
     */
    internal fun processLink(context: Context, tmpUrl: String, host: String?, inApp: Boolean) {
        val list = tmpUrl.split("#")
        if(list.size != 2) {
            if (inApp) {
                openInAppCustomUrl(context, host, tmpUrl)
            } else {
                if (tmpUrl.contains("/workmates/download?tenantId=")) {
                    UIHelper.openApp(context, IAction0 { openInChrome(context, tmpUrl) })
                } else {
                    openInChrome(context, tmpUrl)
                }
            }
            return
        }
        val path = list[1]
        // Feed post routes are "/Post/" and its Page, Announcement and CompanyEvent variants, each
        // with or without a leading "/Workmates", matched case-insensitively.
        val isFeedLink = path.startsWith("/Post/", true) ||
                path.startsWith("/Page/Post/", true) ||
                path.startsWith("/Workmates/Post/", true) ||
                path.startsWith("/Announcement/Post/", true) ||
                path.startsWith("/CompanyEvent/Post/", true) ||
                path.startsWith("/Workmates/Page/Post/", true) ||
                path.startsWith("/Workmates/Announcement/Post/", true) ||
                path.startsWith("/Workmates/CompanyEvent/Post/", true)
        // Bundled posts need a CompanyFeed or Channel route that also contains "/BundledPosts/".
        val isBundlePosts = (path.startsWith("/Workmates/CompanyFeed/", true) ||
                path.startsWith("/Workmates/Channel/", true)) && path.contains("/BundledPosts/", true)
        var bundledPostsId: String? = null
        var postId: String? = null
        var notificationType: String? = null
        if (isFeedLink || isBundlePosts) {
            // Removing "/#/" turns the hash route into a parseable path whose last segment is the
            // id: ".../#/Post/abc" gives post id "abc". Bundled posts also read
            // inAppNotificationType from the query.
            val uri = Uri.parse(tmpUrl.replace("/#/", ""))
            if (isFeedLink) {
                postId = uri.lastPathSegment
            } else {
                bundledPostsId = uri.lastPathSegment
                notificationType = uri.getQueryParameter("inAppNotificationType")
            }
        }
        // When no id is found, the link is treated as an ordinary web page. It is routed like the
        // non-hash case, except that download links are not special-cased here.
        if (StringHelper.isEmpty(postId) && StringHelper.isEmpty(bundledPostsId)
        ) {
            if (inApp) {
                openInAppCustomUrl(context, host, tmpUrl)
            } else {
                openInChrome(context, tmpUrl)
            }
        } else if (StringHelper.equals(host, Uri.parse(ConfigHelper.getWebUrl()).host, true) ||
            StringHelper.equals(host, SettingHelper.getCustomHostName(), true)
        ) {
            // Native screens open only for the app's own hosts; a post link on any other host goes
            // to the external browser.
            if (postId != null) {
                FeedDetailActivity.startActivity(context, null, postId, false)
            } else if (bundledPostsId != null) {
                context.startActivity(
                    FeedHelper.getBundleIntent(context, notificationType, bundledPostsId)
                )
            }
        } else {
            openInChrome(context, tmpUrl)
        }
    }

    /**
     * Handles an app link whose type is already known. Survey, task list, activation, task detail,
     * verification and reset-password links are handled here and return true. The exception is
     * verification and reset-password links for the signed-in user, which return false. The two
     * when blocks run in sequence, and a type found in neither returns false.
     */
    fun processLinkModel(context: Context, model: AppLinkModel): Boolean {
        val taskId = model.taskId
        when (model.type) {
            AppLinkType.SURVEY -> {
                TaskHelper.processSurvey(context, model.url ?: "", null)
                return true
            }
            AppLinkType.TASK_LIST -> {
                // Only a ProcessActivity in front can open the task list; otherwise nothing opens,
                // but the link still counts as handled.
                val activity = ApplicationState.getCurrentActivity()
                if (activity is ProcessActivity) {
                    activity.openTaskList(model.url)
                }
                return true
            }
            AppLinkType.ACTIVATION -> {
                val dialog = ConfirmDialog(context)
                dialog.setText(context.getString(R.string.Please_sign_out_to_activate_your_account))
                dialog.setActionText(context.getString(R.string.sign_out))
                dialog.setConfirmAction(IAction0 { AuthHelper.signOut(model) })
                dialog.show()
                return true
            }
            AppLinkType.BUNDLE_POST -> {
                val type = model.linkType
                // A missing bundled-posts id is passed on as an empty string.
                val bundledPostsId = model.bundledPostsNotificationId ?: ""
                context.startActivity(FeedHelper.getBundleIntent(context, type, bundledPostsId))
            }
            else -> {}
        }

        when (model.type) {
            AppLinkType.TASK_DETAIL -> {
                // Time-off tasks open the request detail screen with the TIME_OFF type; other
                // tasks open the task detail screen.
                if (model.isTimeOff) {
                    TaskRequestDetailActivity.startActivity(context, null, taskId, ApplicationType.TIME_OFF)
                } else {
                    TaskDetailActivity.startActivity(context, taskId, true)
                }
                return true
            }

            AppLinkType.VERIFICATION -> {
                if (drataren.workmates.shared.utilities.StringHelper.equals(model.employeeId, AuthenticationStore.getUserId())) {
                    return false
                }
                val dialog = ConfirmDialog(context)
                dialog.setText(context.getString(R.string.Please_sign_out_to_verify_your_account))
                dialog.setConfirmAction(IAction0 { AuthHelper.signOut(model) })
                dialog.setActionText(context.getString(R.string.sign_out))
                // The verification prompt hides its cancel button, unlike the activation and
                // reset-password prompts.
                dialog.showCancel(false)
                dialog.show()
                return true
            }

            AppLinkType.RESET_PASSWORD -> {
                if (drataren.workmates.shared.utilities.StringHelper.equals(model.employeeId, AuthenticationStore.getUserId())) {
                    return false
                }
                val dialog = ConfirmDialog(context)
                dialog.setText(context.getString(R.string.forgot_password_logout_msg))
                dialog.setActionText(context.getString(R.string.sign_out))
                dialog.setConfirmAction(IAction0 { AuthHelper.signOut(model) })
                dialog.show()
                return true
            }

            else -> {}
        }

        return false
    }

    /**
     * Makes the whole text a link in the app link color; tapping it runs processURL, which returns
     * at once for a null url.
     */
    fun buildUrlClickSpan(context: Context, text: CharSequence?, url: String?): CharSequence {
        val string = SpannableString(text ?: "")
        val color = getLinkColor(context)
        string.setSpan(
            TextClickableSpan(color, Typeface.DEFAULT, IAction1<View> { processURL(context, url) }),
            0,
            string.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return string
    }

    /**
     * Turns a server error code into localized text. Unknown codes fall back to the server's own
     * message, then to the generic error. A null code always gives the generic error, even when
     * message is set.
     */
    fun getError(context: Context?, code: String?, message: String? = null): String {
        // Without a context of its own the caller's text comes from the application.
        val context: Context = context ?: UIHelper.getApplicationContext()
        if (code == null) {
            return context.getString(R.string.generic_error_msg)
        }
        val msg = when (code) {
            "NewPasswordSameAsCurrent" -> context.getString(R.string.password_same_as_current_error)
            "InvalidCredentials" -> context.getString(R.string.signin_invalid_credentials)
            "InvalidPassword" -> context.getString(R.string.Invalid_password)
            "AccountInaccessible" -> context.getString(R.string.account_inactive_message)
            "UserInactive" -> context.getString(R.string.user_is_inactive_error)
            "PasswordExpired" -> context.getString(R.string.password_has_expired)
            "InvalidMobileApp" -> context.getString(R.string.signin_invalid_credentials)
            "UserAlreadyActivated" -> context.getString(R.string.User_was_already_activated_Please_sign_in_using_your_credentials)
            "TokenInvalid" -> context.getString(R.string.Invalid_request)
            "RequestExpired" -> context.getString(R.string.Account_activation_link_has_expired_Please_contact_your_admin)
            "SamePhoneNumber" -> context.getString(R.string.Your_new_phone_must_be_different_from_the_old_one)
            "PhoneNumberExists" -> context.getString(R.string.Phone_Number_is_already_taken_by_another_user)
            "SameEmail" -> context.getString(R.string.Your_new_email_must_be_different_from_the_old_one)
            "EmailExists" -> context.getString(R.string.Email_is_already_taken_by_another_user)
            "InsufficientUserRights" -> context.getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action)
            "NotAllowedToCreateComment" -> context.getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action)
            "NotAllowedToViewPost" -> context.getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action)
            "TenantInactive" -> context.getString(R.string.company_terminated_message)
            else -> ""
        }
        if (msg.isNotEmpty()) {
            return msg
        }
        return if (!message.isNullOrEmpty()) message else context.getString(R.string.generic_error_msg)
    }

    /**
     * hide() wraps the subject so subscribers cannot cast back to it and push values; each
     * emission is delivered on a new thread.
     */
    fun <T> observeOnNewThread(subject: Subject<T>): Observable<T> {
        return subject.hide().observeOn(Schedulers.newThread())
    }

    /**
     * Runs obs with progress shown and delivers the value to action on the main thread. Only a
     * PermissionException reaches error; other failures are just logged. Offline mode returns
     * without subscribing.
     */
    fun <T> executeActionType(
        context: Context,
        obs: Observable<T>,
        action: IAction1<in T>?,
        error: IAction1<in PermissionException>? = null
    ) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                UIHelper.hideProgress()
                action?.call(it)
            }, {
                UIHelper.hideProgress()
                LogHelper.error(it)
                if (it is PermissionException) {
                    error?.call(it)
                }
            })
    }

    /**
     * Fire-and-forget variant with no progress and no offline check; errors are only logged. The
     * Disposable is discarded, so the subscription cannot be cancelled.
     */
    fun <T> executeActionType(obs: Observable<T>, action: IAction1<in T>?) {
        obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                action?.call(it)
            }, {
                LogHelper.error(it)
            })
    }

    /**
     * A null observable returns null. The caller owns the returned Disposable and should dispose
     * it when the screen goes away.
     */
    fun <T> obsStore(obs: Observable<T>?, action: IAction1<in T>): Disposable? {
        obs ?: return null
        return obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                action.call(it)
            }, {
                LogHelper.error(it)
            })
    }

    /**
     * Both subscription and delivery run on new threads, so action must not touch views.
     */
    fun <T> obsBGStore(obs: Observable<T>, action: IAction1<in T>): Disposable {
        return obs.subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe({
                action.call(it)
            }, {
                LogHelper.error(it)
            })
    }

    /**
     * first(value) takes one item; if obs completes without emitting, action receives value
     * instead.
     */
    fun <T> obsStoreFirst(obs: Observable<T>, action: IAction1<in T>, value: T): Disposable {
        return obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .first(value)
            .subscribe({
                action.call(it)
            }, {
                LogHelper.error(it)
            })
    }

    /**
     * Checks NetworkMessageHelper.isOffline, unlike the foreground variants, which check
     * isShowOffline. action gets true for 2xx or 3xx codes, on a background thread; on a failure
     * it is not called.
     */
    fun executeBGAction(obs: Observable<HttpResult<String>>, action: IAction1<in Boolean>?) {
        if (NetworkMessageHelper.isOffline()) {
            return
        }
        obs.subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe({
                val httpCode = it.code
                action?.call(httpCode >= 200 && httpCode < 400)
            }, {
                LogHelper.error(it)
            })
    }

    /**
     * Passes the whole HttpResult to action whatever its status code, so the caller must check the
     * code. Transport errors hide progress and are logged, and action is not called.
     */
    fun executeAction(
        context: Context,
        obs: Observable<HttpResult<String>>,
        action: IAction1<in HttpResult<String>>?
    ) {
        if (NetworkMessageHelper.isShowOffline()) {
            return
        }
        UIHelper.showProgress(context)
        obs.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                UIHelper.hideProgress()
                action?.call(it)
            }, {
                UIHelper.hideProgress()
                LogHelper.error(it)
            })
    }

    /**
     * Turns a TextView into a loading placeholder: its text becomes length × multiply spaces over
     * a loading background. Example: "Hello" with multiply 2 becomes ten spaces. The original text
     * is lost, so the caller sets it again afterwards.
     */
    fun setLoadingText(txt: TextView, multiply: Int = 1) {
        txt.text = getEmptyString(txt.length() * multiply)
        txt.setBackgroundResource(R.drawable.loading_background)
    }

    /**
     * Default entry for taps: open in-app, and let AuthHelper inspect app links first.
     */
    fun processURL(context: Context, url: String?) {
        processURL(context, url, inApp = true, appLink = true)
    }

    fun processURL(context: Context, url: String?, inApp: Boolean, appLink: Boolean) {
        url ?: return
        if (UIHelper.ignoreAppLink()) {
            InAppBrowserActivity.startActivity(context, url)
            return
        }
        var tmpUri: Uri
        var tmpUrl = url
        try {
            tmpUri = Uri.parse(url)
            if (StringHelper.isEmpty(tmpUri.scheme)) {
                tmpUrl = "https://${url}"
                tmpUri = Uri.parse(tmpUrl)
            } else if (tmpUri.scheme != "http" && tmpUri.scheme != "https") {
                return
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
            return
        }
        val host = tmpUri.host ?: return
        val path = tmpUri.path ?: return
        // AuthHelper gets two callbacks. One falls back to processLink with the normalised URL;
        // the other hands an AppLinkModel to processLinkModel, whose boolean says whether the link
        // was handled.
        if (appLink) {
            AuthHelper.processLink(
                context,
                host,
                path,
                tmpUrl,
                IAction1<String> { processLink(context, tmpUrl, host, inApp) },
                IFunction1<AppLinkModel, Boolean> { processLinkModel(context, it) }
            )
        } else {
            processLink(context, tmpUrl, host, inApp)
        }

    }

    /**
     * Looks up the type from the extension in the platform MimeTypeMap; a null name, no extension
     * or an unknown one gives null.
     */
    fun getMimeTypeByName(name: String?): String? {
        name ?: return null
        val ext = getFileExtension(name)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /**
     * Prefix checks on the MIME type; null counts as neither image nor video.
     */
    fun isImageMimeType(type: String?): Boolean {
        return type?.startsWith("image") == true
    }

    fun isVideoMimeType(type: String?): Boolean {
        return type?.startsWith("video") == true
    }

    /**
     * Starts whatever activity handles the URL; errors such as having no handler are logged and
     * ignored.
     */
    fun openAppByLink(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (exception: Throwable) {
            LogHelper.error(exception)
        }
    }

    /**
     * Tries the app URI first and falls back to the web url when no activity claims it.
     * hideProgress runs in finally, so progress shown before the call is hidden on every path.
     */
    fun openAppByLink(context: Context, uri: Uri, url: String) {
        try {
            val packageManager: PackageManager = context.packageManager
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val list: List<ResolveInfo> =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (list.isEmpty()) {
                openAppByLink(context, url)
            } else {
                context.startActivity(intent)
            }
        } catch (exception: Throwable) {
            LogHelper.error(exception)
        } finally {
            UIHelper.hideProgress()
        }
    }

    /**
     * Reflects the user's app-level notification setting, not the state of individual channels.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * True when the URL's host equals the configured web host or the custom host, ignoring case. A
     * null url is false.
     */
    fun checkUrl(url: String?): Boolean {
        url ?: return false
        val host = Uri.parse(url).host
        return StringHelper.equals(host, Uri.parse(ConfigHelper.getWebUrl()).host, true) ||
                StringHelper.equals(host, SettingHelper.getCustomHostName(), true)
    }

    /**
     * Only the Page term accepts a fallback, which is tried when the tenant has no custom term.
     */
    fun terminologyPage(
        ctx: Context,
        srcId: Int,
        lower: Boolean?,
        func: IFunction1<in String, String>,
        fallbackFunc: IFunction0<String>? = null
    ): String {
        return terminology(ctx, "Page", srcId, lower, func, fallbackFunc)
    }

    fun terminologyPages(
        ctx: Context,
        srcId: Int,
        lower: Boolean?,
        func: IFunction1<in String, String>
    ): String {
        return terminology(ctx, "Pages", srcId, lower, func)
    }

    fun terminologyEmployee(
        ctx: Context,
        srcId: Int,
        lower: Boolean?,
        func: IFunction1<in String, String>
    ): String {
        return terminology(ctx, "Employee", srcId, lower, func)
    }

    fun terminologyEmployees(
        ctx: Context,
        srcId: Int,
        lower: Boolean?,
        func: IFunction1<in String, String>
    ): String {
        return terminology(ctx, "Employees", srcId, lower, func)
    }

    /**
     * Looks up the tenant's custom term for key in the current server language. With none, it
     * returns fallbackFunc's non-null result, or else the resource string srcId; neither goes
     * through func or the case change. A found term is lowercased when lower is true, uppercased
     * when false and left as is when null, then passed to func. Any exception gives an empty
     * string.
     */
    private fun terminology(
        ctx: Context,
        key: String,
        srcId: Int,
        lower: Boolean?,
        func: IFunction1<in String, String>,
        fallbackFunc: IFunction0<String>? = null
    ): String {
        try {
            var text = AuthStore.getInstance().getTerminology(key, getCountryLanguage())
            if (text.isNullOrEmpty()) {
                if (fallbackFunc != null) {
                    val value = fallbackFunc.call()
                    if (value != null) {
                        return value
                    }
                }
                return getString(ctx, srcId)
            }
            if (lower != null) {
                text = if (lower) text.lowercase(Locale.ROOT) else text.uppercase(Locale.ROOT)
            }
            // A null from func becomes an empty string.
            return func.call(text) ?: ""
        } catch (exception: Throwable) {
            LogHelper.error(exception)
            return ""
        }
    }

    /**
     * Plain Long product; overflow wraps without an error.
     */
    fun getTotalValue(cost: Long, quantity: Long): Long {
        return cost * quantity
    }

    /**
     * Picks the plural resource unless day is exactly 1.0, so 0.5 and 0 are plural. The number is
     * formatted by the shared StringHelper decimal helper.
     */
    fun getDayStr(context: Context, day: Double?): String {
        day ?: return ""
        val id = if (isPlural(day)) R.string.number_days else R.string.number_day
        return String.format(context.getString(id), drataren.workmates.shared.utilities.StringHelper.getDecimalString(day))
    }

    /**
     * Compares exactly: 1.0 is singular, and 1.0000001 is plural.
     */
    fun isPlural(value: Double): Boolean {
        return value != 1.0
    }

    fun isPlural(value: Int): Boolean {
        return value != 1
    }

    fun isPlural(value: Long): Boolean {
        return value != 1L
    }

    /**
     * Splits decimal hours: 1.5 gives 1 hour 30 minutes. Minutes are truncated toward zero and
     * lose their sign, so -1.25 gives hour -1 and minute 15.
     */
    fun getHourStr(context: Context, hour: Double?): String {
        hour ?: return ""
        val hourInt = hour.toInt();
        val minuteInt = abs(((hour - hourInt) * 60).toInt())
        val str = context.getString(R.string.number_hour_number_minute)
        return String.format(str, hourInt, minuteInt)
    }

    /**
     * Chooses the singular text only for exactly one second; without a context it returns null.
     */
    fun getResendString(context: Context?, sec: Int): CharSequence? {
        context ?: return null
        val builder = SpannableStringBuilder()
        val textId = getResStringId(
            sec,
            R.string.Resend_code_in_number_second,
            R.string.Resend_code_in_number_seconds
        )
        val text = LocalizeHelper.strFormat(getString(context, textId), sec)
        LocalizeHelper.format(text, builder, null)
        return builder
    }

    /**
     * Formats the count into the number_others resource; without a context it returns an empty
     * string.
     */
    fun getOtherText(context: Context?, count: Int): CharSequence {
        context ?: return ""
        val value = context.getString(R.string.number_others)
        return String.format(value, count)
    }


}
