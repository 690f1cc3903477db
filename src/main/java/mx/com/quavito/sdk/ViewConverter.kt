/*
 * Turns lines of a page into an Android view tree for printing. The result is a vertical
 * LinearLayout of the given width with one horizontal row per line. A unit with a bitmap becomes
 * an ImageView and any other unit becomes a TextView, and each takes a share of its row by weight.
 * The page supplies the typeface and line spacing, while the lines to draw are passed in
 * separately.
 */
package mx.com.quavito.sdk

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mx.com.quavito.sdk.IPage.ILine

/**
 * Builds the view of a page: one horizontal row per line, each unit a text or an image.
 */
class ViewConverter(val context: Context) {

    fun page2View(context: Context, page: IPage, lines: List<ILine>, width: Int): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Printed on paper: black on white, whatever the host's theme.
        root.setBackgroundColor(Color.WHITE)
        lines.forEachIndexed { index, line ->
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            for (unit in line.units) {
                val bitmap = unit.bitmap
                val view: View = if (bitmap != null) {
                    ImageView(context).apply {
                        setImageBitmap(bitmap)
                        // Layout direction 0 is left-to-right, so START and END resolve to LEFT
                        // and RIGHT before masking; END gives FIT_END, and no horizontal gravity
                        // gives FIT_START.
                        scaleType = when (Gravity.getAbsoluteGravity(unit.gravity, 0) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                            Gravity.CENTER_HORIZONTAL -> ImageView.ScaleType.FIT_CENTER
                            Gravity.RIGHT -> ImageView.ScaleType.FIT_END
                            else -> ImageView.ScaleType.FIT_START
                        }
                    }
                } else {
                    TextView(context).apply {
                        text = unit.text
                        // fontSize is read as raw pixels, so the system font scale does not change
                        // it.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, unit.fontSize.toFloat())
                        setTypeface(page.typeFace, unit.textStyle)
                        setTextColor(Color.BLACK)
                        gravity = unit.gravity
                    }
                }
                // Zero width plus weight splits the row: weights 1 and 3 get a quarter and three
                // quarters.
                row.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, unit.weight))
            }
            // The page's spacing goes between lines, plus the line's own top space (65535 means not given).
            val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            // With lineSpaceAdjustment 8, a later line with top space 4 gets 12, one left at 65535
            // gets 8, and the first line gets only its own top space.
            params.topMargin = (if (index > 0) page.lineSpaceAdjustment else 0) +
                (if (line.topSpaceAdjustment != 65535) line.topSpaceAdjustment else 0)
            root.addView(row, params)
        }
        return root
    }
}
