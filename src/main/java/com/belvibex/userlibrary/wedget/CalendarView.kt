/*
 * Draws the current month as a grid: a Sunday-first weekday header, then day numbers in seven
 * columns, with chosen days marked by a tinted circle and green text. init builds the paints and
 * fixes the day count and the weekday of day 1. onSizeChanged sizes cells from the width for
 * onDraw, and setSelectDateList swaps the marked days and redraws.
 */
package com.belvibex.userlibrary.wedget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View

import java.util.Calendar
import java.util.Date

class CalendarView : View {

    private lateinit var paintBg: Paint
    private lateinit var paintBlack: Paint
    private lateinit var paintGreen: Paint
    private var dataList:ArrayList<Int> = ArrayList()
    private var mContext: Context? = null
    /**
     * Weekday of day 1 from Date.day, with 0 for Sunday, so it also counts the blank cells before
     * day 1.
     */
    private var firstDayOfWeek = 0
    private var selectDataList = ArrayList<Int>()
    private val weekString = listOf("日", "一", "二", "三", "四", "五", "六")
    /**
     * These defaults hold only until onSizeChanged replaces them from the width.
     */
    private var itemHight = 50
    private var itemIntervalHeight = 50 * 1.5.toInt()
    var greenColor = Color.parseColor("#FF00B07F");
    var bgGreenColor = Color.parseColor("#A000B07F");
    var blackColor = Color.parseColor("#000000")
    private var currentMouthNum:Int = 0
    private var textHeight = 0
    private var textHOffset = 0
    private var viewWidht = 0
    constructor(context: Context):super(context){
        mContext = context
        init()
    }

    constructor(context: Context,attrs: AttributeSet):super(context,attrs){
        mContext = context
        init()
    }

    constructor(context: Context,attrs: AttributeSet,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        mContext = context
        init()
    }

    private fun init() {
        paintBg = Paint()
        paintBg.color = bgGreenColor
        paintBg.style = Paint.Style.FILL
        paintBg.textSize = 50f
        paintBg.typeface = Typeface.DEFAULT_BOLD

        paintBlack = Paint()
        paintBlack.color = blackColor
        paintBlack.style = Paint.Style.FILL
        paintBlack.textSize = 50f
        paintBlack.typeface = Typeface.DEFAULT_BOLD

        paintGreen = Paint()
        paintGreen.color = greenColor
        paintGreen.style = Paint.Style.FILL
        paintGreen.textSize = 50f
        paintGreen.typeface = Typeface.DEFAULT_BOLD

        dataList = ArrayList()
        initDate()
    }
    /**
     * Runs once from init, so the grid keeps the month the view was created in.
     */
    private fun initDate() {
        currentMouthNum = getCurrentMonthDay()
        firstDayOfWeek = getCurrentMonthFirstDay().day
        Log.d("lyll","getCurrentMonthFirstDay() is  "+getCurrentMonthFirstDay())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidht = w
        // The width is split into 16 units with columns at units 2, 4 … 14; with w = 1600 a cell
        // is 100 wide, column 0 starts at x = 200 and column 6 ends at 1500.
        itemHight = w/16
        itemIntervalHeight = (itemHight*2)
        val fontMetricsInt = paintBlack.getFontMetricsInt()
        // Since top.inv() is -top - 1, the top terms cancel and this is -ascent - 1 - (bottom -
        // descent).
        textHeight = fontMetricsInt.top.inv() - (fontMetricsInt.top.inv() - fontMetricsInt.ascent.inv()) - (fontMetricsInt.bottom - fontMetricsInt.descent)
        textHOffset = (itemHight - textHeight) /2
        Log.d("lyll","textHOffset is  "+textHOffset)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawString(canvas)
        drawDate(canvas)
    }

    private fun drawString(canvas: Canvas) {
        for (i in 0..6) {
            // Centres each label in its cell; the header baseline is fixed at y = 100, above the
            // date rows starting at 200.
            canvas.drawText(weekString[i], (itemHight-paintBlack.measureText(weekString[i]))/2+ ((i+1)*2)*itemHight.toFloat(), 100f, paintBlack)
        }
    }

    private fun drawDate(canvas: Canvas) {
        // A 30-day month starting Wednesday (3) uses i = 3 to 32, so day 30 lands at row 32/7 = 4,
        // column 32%7 = 4.
        for (i in 0 until currentMouthNum+firstDayOfWeek) {
            if (i>=firstDayOfWeek){
                canvas.drawText((i-firstDayOfWeek+1).toString(), (itemHight-paintBlack.measureText((i-firstDayOfWeek+1).toString()))/2+ (((i%7)+1)*2)*itemHight.toFloat(), (i/7)*itemIntervalHeight + 200f + textHOffset, paintBlack)
                for (integer in selectDataList) {
                    if (integer== (i-firstDayOfWeek+1)){// 选中日期：绘制背景圆并用绿色重绘日期
                        // Centred on the row's y without textHOffset, radius two thirds of a cell,
                        // drawn over the black number before the green one.
                        canvas.drawCircle(itemHight*((i%7+1)*2) + itemHight/2f, (i/7)*itemIntervalHeight + 200f, (itemHight*2)/3f, paintBg)
                        canvas.drawText((i-firstDayOfWeek+1).toString(), (itemHight-paintBlack.measureText((i-firstDayOfWeek+1).toString()))/2+ (((i%7) +1)*2)*itemHight.toFloat(), (i/7)*itemIntervalHeight + 200f + textHOffset, paintGreen )
                       break
                    }
                }
            }
        }
    }

    fun setSelectDateList(list:ArrayList<Int>){
        // Keeps the caller's list itself, so later edits show only after a redraw.
        this.selectDataList = list
        postInvalidate()
    }

    fun getCurrentMonthDay(): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DATE, 1)
        // Rolling the 1st back a day wraps within the month to its last date, e.g. 31.
        calendar.roll(Calendar.DATE, -1)
        return calendar.get(Calendar.DATE)
    }

    fun getCurrentMonthFirstDay():Date{
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DATE, 1)
        return calendar.time
    }
}
