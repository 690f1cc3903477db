package mx.com.quavito.sdk

import android.content.Context
import android.util.TypedValue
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
        for (line in lines) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            for (unit in line.units) {
                val bitmap = unit.bitmap
                val view: View = if (bitmap != null) {
                    ImageView(context).apply { setImageBitmap(bitmap) }
                } else {
                    TextView(context).apply {
                        text = unit.text
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, unit.fontSize.toFloat())
                        setTypeface(page.typeFace, unit.textStyle)
                        gravity = unit.gravity
                    }
                }
                row.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, unit.weight))
            }
            // A line keeps the page's spacing unless it was given its own (65535 means not given).
            val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = if (line.topSpaceAdjustment != 65535) line.topSpaceAdjustment else page.lineSpaceAdjustment
            root.addView(row, params)
        }
        return root
    }
}
