/*
 * Describes a printable page as ordered lines, each a row of units that hold either styled text or
 * a bitmap, which ViewConverter turns into views.
 */
package mx.com.quavito.sdk

import android.graphics.Bitmap
import android.graphics.Typeface

/**
 * A printable page: lines of units (text or bitmap), rendered to an image by SmartPageImpl.
 */
interface IPage {
    /**
     * ViewConverter adds this above every line except the first.
     */
    var lineSpaceAdjustment: Int
    var typeFace: Typeface?
    val lines: MutableList<ILine>

    fun addLine(): ILine
    fun createUnit(): ILine.IUnit
    fun adjustLineSpace(spacingAdd: Int)
    fun addLines(lines: List<ILine>)

    interface ILine {
        val units: ArrayList<IUnit>
        var topSpaceAdjustment: Int

        fun addUnit(unit: IUnit): ILine
        fun adjustTopSpace(spacingAdd: Int): ILine

        interface IUnit {
            var bitmap: Bitmap?
            var text: String
            var fontSize: Int
            var gravity: Int
            var textStyle: Int
            /**
             * ViewConverter gives each unit zero width and this layout weight.
             */
            var weight: Float

            companion object {
                const val NORMAL = Typeface.NORMAL
            }
        }
    }
}
