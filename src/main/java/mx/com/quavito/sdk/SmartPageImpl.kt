/*
 * Renders a page of text and image units into a Bitmap, and supplies the in-memory page, line and
 * unit objects that callers fill in before rendering. A caller gets a Page from createPage, adds
 * Lines, attaches Units to them, and passes the page to pageToBitmap. pageToBitmap has
 * ViewConverter.page2View build a view from the page's lines, measures that view, lays it out and
 * returns its drawing cache. The inner classes only hold mutable fields and lists and do no layout
 * themselves.
 */
package mx.com.quavito.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import mx.com.quavito.sdk.IPage.ILine
import mx.com.quavito.sdk.IPage.ILine.IUnit

class SmartPageImpl(private val context: Context) {
    fun pageToBitmap(page: IPage, pageWidth: Int): Bitmap {
        val converter = ViewConverter(context)
        val view = converter.page2View(converter.context, page, page.lines, pageWidth)

        // Both specs are UNSPECIFIED, so the measured height is the content's natural height. The
        // width is then fixed to pageWidth by the layout call below.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        val pageHeight: Int = view.getMeasuredHeight()
        view.layout(0, 0, pageWidth, pageHeight)
        // The cache is built only after layout, so the bitmap has the final pageWidth by
        // measured-height size.
        view.buildDrawingCache()
        return view.drawingCache
    }

    fun createPage(): IPage = Page()

    inner class Page : IPage {
        override var lineSpaceAdjustment: Int = 0
        override var typeFace: Typeface? = null
        override val lines: MutableList<ILine> = ArrayList()

        // The new Line is appended to this page's list and returned, so units must be added to the
        // returned line.
        override fun addLine(): ILine = Line().also { lines.add(it) }
        // The unit is not attached to anything here; the caller must pass it to Line.addUnit.
        override fun createUnit(): IUnit = Unit()
        override fun adjustLineSpace(spacingAdd: Int) {
            lineSpaceAdjustment = spacingAdd
        }

        override fun addLines(lines: List<ILine>) {
            this.lines.addAll(lines)
        }

    }

    inner class Line : ILine {
        override val units: ArrayList<IUnit> = arrayListOf()
        override var topSpaceAdjustment: Int = 65535

        /**
         * Returns this line so that addUnit and adjustTopSpace calls can be chained.
         */
        override fun addUnit(unit: IUnit): ILine {
            units.add(unit)
            return this;
        }

        override fun adjustTopSpace(spacingAdd: Int): ILine {
            topSpaceAdjustment = spacingAdd
            return this
        }
    }

    inner class Unit : IUnit {
        override var bitmap: Bitmap? = null
        override var text: String = " "
        override var fontSize: Int = 20
        override var gravity: Int = Gravity.START
        override var textStyle: Int = IUnit.NORMAL
        override var weight: Float = 1.0f

    }
}
