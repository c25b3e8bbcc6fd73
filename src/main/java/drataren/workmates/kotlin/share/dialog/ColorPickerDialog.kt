/*
 * Shows a bottom dialog where the user picks one of ten shade swatches from one of eleven
 * palettes. onCreate binds the views, tints the swatches, loads the gray palette and wires the
 * click listeners. A palette button passes its ten color resources to updateColors, which repaints
 * every swatch and moves the selection to the first one through updateSelected. A tapped swatch
 * calls updateSelected with its 1-based position. The caller reads the choice through
 * getSelectedColor, which reports only the swatch held in selectedView.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.os.Bundle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.ColorView
import drataren.workmates.kotlin.share.view.SquareView

class ColorPickerDialog(context: Context) : BottomDialog(context, R.layout.dialog_color_picker) {
    /**
     * The swatches in layout order. Entry i of the array given to updateColors paints swatch i+1,
     * and updateSelected maps the numbers 1 to 10 onto them. Each stays null until onCreate finds
     * it, and every access is a null-checked call that is skipped when the layout lacks the id.
     */
    private var colorView1: ColorView? = null
    private var colorView2: ColorView? = null
    private var colorView3: ColorView? = null
    private var colorView4: ColorView? = null
    private var colorView5: ColorView? = null
    private var colorView6: ColorView? = null
    private var colorView7: ColorView? = null
    private var colorView8: ColorView? = null
    private var colorView9: ColorView? = null
    private var colorView10: ColorView? = null

    /**
     * The swatch whose color getSelectedColor reports. At most one swatch is marked through it. It
     * is null from the end of onCreate until the user taps a swatch or a palette button.
     */
    private var selectedView: ColorView? = null

    /**
     * The palette buttons. Each listener passes ten color resources ordered from the 900 shade
     * down to the 50 shade; gray runs from black to white instead.
     */
    private var redView: SquareView? = null
    private var pinkView: SquareView? = null
    private var grayView: SquareView? = null
    private var cyanView: SquareView? = null
    private var blueView: SquareView? = null
    private var greenView: SquareView? = null
    private var orangeView: SquareView? = null
    private var yellowView: SquareView? = null
    private var purpleView: SquareView? = null
    private var lightBlueView: SquareView? = null
    private var deepPurpleView: SquareView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        redView = findViewById(R.id.redView)
        pinkView = findViewById(R.id.pinkView)
        grayView = findViewById(R.id.grayView)
        cyanView = findViewById(R.id.cyanView)
        blueView = findViewById(R.id.blueView)
        greenView = findViewById(R.id.greenView)
        orangeView = findViewById(R.id.orangeView)
        yellowView = findViewById(R.id.yellowView)
        purpleView = findViewById(R.id.purpleView)
        lightBlueView = findViewById(R.id.lightBlueView)
        deepPurpleView = findViewById(R.id.deepPurpleView)
        
        colorView1 = findViewById(R.id.colorView1)
        colorView2 = findViewById(R.id.colorView2)
        colorView3 = findViewById(R.id.colorView3)
        colorView4 = findViewById(R.id.colorView4)
        colorView5 = findViewById(R.id.colorView5)
        colorView6 = findViewById(R.id.colorView6)
        colorView7 = findViewById(R.id.colorView7)
        colorView8 = findViewById(R.id.colorView8)
        colorView9 = findViewById(R.id.colorView9)
        colorView10 = findViewById(R.id.colorView10)

        // Swatches 1 to 3 get the white resource as tint and swatches 4 to 10 get the black one.
        // The split never changes when a palette is switched, because later code only sets
        // backgrounds and selection marks.
        val selectedTintColor = ShareHelper.getColor(context, R.color.white)
        val unselectedTintColor = ShareHelper.getColor(context, R.color.black)

        colorView1?.changeTintColor(selectedTintColor)
        colorView2?.changeTintColor(selectedTintColor)
        colorView3?.changeTintColor(selectedTintColor)

        colorView4?.changeTintColor(unselectedTintColor)
        colorView5?.changeTintColor(unselectedTintColor)
        colorView6?.changeTintColor(unselectedTintColor)
        colorView7?.changeTintColor(unselectedTintColor)
        colorView8?.changeTintColor(unselectedTintColor)
        colorView9?.changeTintColor(unselectedTintColor)
        colorView10?.changeTintColor(unselectedTintColor)

        // Loads the gray palette. Because updateColors ends with updateSelected(1), selectedView
        // is colorView1 at this point.
        updateColors(intArrayOf(
                R.color.black,
                R.color.gray800,
                R.color.gray700,
                R.color.gray600,
                R.color.gray500,
                R.color.gray400,
                R.color.gray300,
                R.color.gray200,
                R.color.gray100,
                R.color.white
        ))

        // Clears the selection that updateColors just set, so that on first open getSelectedColor
        // returns 0 even though colorView1 still shows the mark put back on the next line. The
        // next updateSelected call removes that mark explicitly before marking anything, because
        // clearing selectedView alone would not reach it.
        selectedView = null
        colorView1?.showSelected(true)

        // Every palette listener replaces all ten backgrounds and then selects swatch 1. For
        // example, tapping red after choosing swatch 6 unmarks swatch 6, marks swatch 1 and sets
        // selectedView to colorView1.
        redView?.setOnClickListener {                         // red
            updateColors(intArrayOf(
                    R.color.red900,
                    R.color.red800,
                    R.color.red700,
                    R.color.red600,
                    R.color.red500,
                    R.color.red400,
                    R.color.red300,
                    R.color.red200,
                    R.color.red100,
                    R.color.red50
            ))
        }
        pinkView?.setOnClickListener {                         // pink
            updateColors(intArrayOf(
                    R.color.pink900,
                    R.color.pink800,
                    R.color.pink700,
                    R.color.pink600,
                    R.color.pink500,
                    R.color.pink400,
                    R.color.pink300,
                    R.color.pink200,
                    R.color.pink100,
                    R.color.pink50
            ))
        }
        // Uses the same array as the initial load, so the colors return to the opening state.
        // Unlike opening, though, selectedView becomes colorView1, so getSelectedColor stops
        // returning 0.
        grayView?.setOnClickListener {                         // gray
            updateColors(intArrayOf(
                    R.color.black,
                    R.color.gray800,
                    R.color.gray700,
                    R.color.gray600,
                    R.color.gray500,
                    R.color.gray400,
                    R.color.gray300,
                    R.color.gray200,
                    R.color.gray100,
                    R.color.white
            ))
        }
        cyanView?.setOnClickListener {                         // cyan
            updateColors(intArrayOf(
                    R.color.cyan900,
                    R.color.cyan800,
                    R.color.cyan700,
                    R.color.cyan600,
                    R.color.cyan500,
                    R.color.cyan400,
                    R.color.cyan300,
                    R.color.cyan200,
                    R.color.cyan100,
                    R.color.cyan50
            ))
        }
        blueView?.setOnClickListener {                         // blue
            updateColors(intArrayOf(
                    R.color.t_blue900,
                    R.color.t_blue800,
                    R.color.t_blue700,
                    R.color.t_blue600,
                    R.color.t_blue500,
                    R.color.t_blue400,
                    R.color.t_blue300,
                    R.color.t_blue200,
                    R.color.t_blue100,
                    R.color.t_blue50
            ))
        }
        greenView?.setOnClickListener {                         // green
            updateColors(intArrayOf(
                    R.color.green900,
                    R.color.green800,
                    R.color.green700,
                    R.color.green600,
                    R.color.green500,
                    R.color.green400,
                    R.color.green300,
                    R.color.green200,
                    R.color.green100,
                    R.color.green50
            ))
        }
        orangeView?.setOnClickListener {                         // orange
            updateColors(intArrayOf(
                    R.color.orange900,
                    R.color.orange800,
                    R.color.orange700,
                    R.color.orange600,
                    R.color.orange500,
                    R.color.orange400,
                    R.color.orange300,
                    R.color.orange200,
                    R.color.orange100,
                    R.color.orange50
            ))
        }
        yellowView?.setOnClickListener {                         // yellow
            updateColors(intArrayOf(
                    R.color.yellow900,
                    R.color.yellow800,
                    R.color.yellow700,
                    R.color.yellow600,
                    R.color.yellow500,
                    R.color.yellow400,
                    R.color.yellow300,
                    R.color.yellow200,
                    R.color.yellow100,
                    R.color.yellow50
            ))
        }
        purpleView?.setOnClickListener {                         // purple
            updateColors(intArrayOf(
                    R.color.purple900,
                    R.color.purple800,
                    R.color.purple700,
                    R.color.purple600,
                    R.color.purple500,
                    R.color.purple400,
                    R.color.purple300,
                    R.color.purple200,
                    R.color.purple100,
                    R.color.purple50
            ))
        }
        lightBlueView?.setOnClickListener {                         // lightBlue
            updateColors(intArrayOf(
                    R.color.lightBlue900,
                    R.color.lightBlue800,
                    R.color.lightBlue700,
                    R.color.lightBlue600,
                    R.color.lightBlue500,
                    R.color.lightBlue400,
                    R.color.lightBlue300,
                    R.color.lightBlue200,
                    R.color.lightBlue100,
                    R.color.lightBlue50
            ))
        }
        deepPurpleView?.setOnClickListener {                         // deepPurple
            updateColors(intArrayOf(
                    R.color.deepPurple900,
                    R.color.deepPurple800,
                    R.color.deepPurple700,
                    R.color.deepPurple600,
                    R.color.deepPurple500,
                    R.color.deepPurple400,
                    R.color.deepPurple300,
                    R.color.deepPurple200,
                    R.color.deepPurple100,
                    R.color.deepPurple50
            ))
        }

        // Positions 1 to 10 here match the branches of the when in updateSelected, which maps any
        // other number to colorView10.
        colorView1?.setOnClickListener { updateSelected(1) }
        colorView2?.setOnClickListener { updateSelected(2) }
        colorView3?.setOnClickListener { updateSelected(3) }
        colorView4?.setOnClickListener { updateSelected(4) }
        colorView5?.setOnClickListener { updateSelected(5) }
        colorView6?.setOnClickListener { updateSelected(6) }
        colorView7?.setOnClickListener { updateSelected(7) }
        colorView8?.setOnClickListener { updateSelected(8) }
        colorView9?.setOnClickListener { updateSelected(9) }
        colorView10?.setOnClickListener { updateSelected(10) }
    }

    /**
     * Returns the selectedColor of selectedView, or 0 when no swatch is selected. After the dialog
     * opens it returns 0. After a tap on swatch 4 it returns colorView4's selectedColor, and that
     * value holds until another swatch or palette is tapped.
     */
    fun getSelectedColor(): Int {
        return selectedView?.selectedColor ?: 0
    }

    /**
     * The steps run in this order: unmark colorView1, unmark the previous selection, pick the new
     * swatch, then mark it. Tapping the swatch that is already selected therefore unmarks it and
     * marks it again, so it ends up selected.
     */
    private fun updateSelected(index: Int) {
        // colorView1 may be shown as selected without being selectedView
        colorView1?.showSelected(false)

        selectedView?.showSelected(false)
        // The else branch catches every index outside 1 to 9, including 0 and negative values, so
        // a call always ends with a swatch selected.
        selectedView = when (index) {
            1 -> colorView1
            2 -> colorView2
            3 -> colorView3
            4 -> colorView4
            5 -> colorView5
            6 -> colorView6
            7 -> colorView7
            8 -> colorView8
            9 -> colorView9
            else -> colorView10
        }
        selectedView?.showSelected(true)
    }

    /**
     * With fewer than ten entries the call returns before anything is repainted, and the selection
     * is left as it was. Entries past the tenth are ignored. Each entry is a color resource id,
     * resolved through ShareHelper.getColor with the dialog's context before being set as a
     * background.
     */
    private fun updateColors(colors: IntArray) {
        if (colors.size < 10) return
        colorView1?.setBGColor(ShareHelper.getColor(context, colors[0]))
        colorView2?.setBGColor(ShareHelper.getColor(context, colors[1]))
        colorView3?.setBGColor(ShareHelper.getColor(context, colors[2]))
        colorView4?.setBGColor(ShareHelper.getColor(context, colors[3]))
        colorView5?.setBGColor(ShareHelper.getColor(context, colors[4]))
        colorView6?.setBGColor(ShareHelper.getColor(context, colors[5]))
        colorView7?.setBGColor(ShareHelper.getColor(context, colors[6]))
        colorView8?.setBGColor(ShareHelper.getColor(context, colors[7]))
        colorView9?.setBGColor(ShareHelper.getColor(context, colors[8]))
        colorView10?.setBGColor(ShareHelper.getColor(context, colors[9]))
        // Resetting to swatch 1 keeps the reported color tied to a swatch repainted by this call.
        // Otherwise a swatch chosen under the old palette would stay selected over a different
        // background.
        updateSelected(1)
    }
}
