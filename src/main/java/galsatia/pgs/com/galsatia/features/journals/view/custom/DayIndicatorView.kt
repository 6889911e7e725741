/*
 * Shows a date line, a day line, and left and right arrows over click areas, all inflated through
 * a view binding when the view is constructed. Callers set the texts and click listeners, then
 * pick an arrow mode, which detectArrowMode can compute from a list size and position.
 * setArrowMode turns that mode into arrow visibility. ArrowMode converts to and from
 * JournalItem.ArrowMode, where MODE_HIDDEN has no counterpart.
 */
package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.ViewInspirationsDayIndicatorBinding
import app.ui.viewutils.hideArrows
import app.ui.viewutils.showWithAlpha
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem

class DayIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in the init block, so it is set before any setter can run.
     */
    private lateinit var binding: ViewInspirationsDayIndicatorBinding

    init {
        initBinding(context)
    }

    private fun initBinding(context: Context) {
        val inflater = LayoutInflater.from(context)
        binding = ViewInspirationsDayIndicatorBinding.inflate(inflater, this)
    }

    fun setDateText(text: CharSequence?) {
        binding.dayIndicatorDateText.text = text
    }

    fun setDayText(text: CharSequence?) {
        binding.dayIndicatorDayText.text = text
    }

    fun setLeftArrowClickListener(listener: OnClickListener) {
        binding.dayIndicatorLeftClickArea.setOnClickListener(listener)
    }

    fun setRightArrowClickListener(listener: OnClickListener) {
        binding.dayIndicatorRightClickArea.setOnClickListener(listener)
    }

    fun setArrowMode(arrowMode: ArrowMode?) {
        binding.apply {
            // A null mode is handled like MODE_BOTH_DISABLED and MODE_HIDDEN: both arrows become
            // invisible, which keeps their layout space.
            when (arrowMode) {
                null,
                ArrowMode.MODE_BOTH_DISABLED,
                ArrowMode.MODE_HIDDEN -> {
                    dayIndicatorLeftArrow.visibility = View.INVISIBLE
                    dayIndicatorRightArrow.visibility = View.INVISIBLE
                }
                ArrowMode.MODE_BOTH_ENABLED -> {
                    dayIndicatorLeftArrow.showWithAlpha()
                    dayIndicatorRightArrow.showWithAlpha()
                }
                // This is the mode for the first item of several: nothing lies to the left, so
                // only the right arrow is shown.
                ArrowMode.MODE_LEFT_DISABLED -> {
                    dayIndicatorLeftArrow.visibility = View.INVISIBLE
                    dayIndicatorRightArrow.showWithAlpha()
                }
                ArrowMode.MODE_RIGHT_DISABLED -> {
                    dayIndicatorLeftArrow.showWithAlpha()
                    dayIndicatorRightArrow.visibility = View.INVISIBLE
                }
            }
            hideArrows(dayIndicatorLeftArrow, dayIndicatorRightArrow, true)
        }
    }

    /**
     * Non-null entry point for the same visibility logic.
     */
    fun applyArrowMode(arrowMode: ArrowMode) {
        setArrowMode(arrowMode)
    }

    enum class ArrowMode {
        MODE_LEFT_DISABLED,
        MODE_RIGHT_DISABLED,
        MODE_BOTH_DISABLED,
        MODE_BOTH_ENABLED,
        MODE_HIDDEN;

        fun toJournalMode(): JournalItem.ArrowMode {
            return when (this) {
                MODE_LEFT_DISABLED -> JournalItem.ArrowMode.MODE_LEFT_DISABLED
                MODE_RIGHT_DISABLED -> JournalItem.ArrowMode.MODE_RIGHT_DISABLED
                MODE_BOTH_DISABLED -> JournalItem.ArrowMode.MODE_BOTH_DISABLED
                MODE_BOTH_ENABLED -> JournalItem.ArrowMode.MODE_BOTH_ENABLED
                // MODE_HIDDEN becomes MODE_BOTH_DISABLED, so converting there and back yields
                // MODE_BOTH_DISABLED, not MODE_HIDDEN.
                MODE_HIDDEN -> JournalItem.ArrowMode.MODE_BOTH_DISABLED
            }
        }

        companion object {

            /**
             * Never returns MODE_HIDDEN; the when has no else branch, so it must cover every
             * JournalItem.ArrowMode value.
             */
            fun fromJournalMode(arrowMode: JournalItem.ArrowMode): ArrowMode {
                return when (arrowMode) {
                    JournalItem.ArrowMode.MODE_RIGHT_DISABLED -> ArrowMode.MODE_RIGHT_DISABLED
                    JournalItem.ArrowMode.MODE_LEFT_DISABLED -> ArrowMode.MODE_LEFT_DISABLED
                    JournalItem.ArrowMode.MODE_BOTH_DISABLED -> ArrowMode.MODE_BOTH_DISABLED
                    JournalItem.ArrowMode.MODE_BOTH_ENABLED -> MODE_BOTH_ENABLED
                }
            }

        }
    }

    companion object {

        private val TAG: String = DayIndicatorView::class.java.simpleName

        /**
         * Also generates a two-argument overload for Java callers, with hidden defaulting to
         * false.
         */
        @JvmOverloads
        fun detectArrowMode(
                size: Int,
                position: Int,
                hidden: Boolean = false
        ): ArrowMode {

            // An empty list has no position to place arrows for.
            if (size == 0) throw IllegalStateException("Cant detect arrow mode for 0")

            // With size 3, position 0 gives MODE_LEFT_DISABLED, 1 gives MODE_BOTH_ENABLED and 2
            // gives MODE_RIGHT_DISABLED; hidden only matters when size is 1. Positions outside 0
            // until size, such as 5 or -1 with size 3, fall through to MODE_BOTH_ENABLED.
            return if (position == 0 && size == 1) {
                if (hidden) ArrowMode.MODE_HIDDEN else ArrowMode.MODE_BOTH_DISABLED
            } else if (position == 0 && size != position + 1) {
                ArrowMode.MODE_LEFT_DISABLED
            } else if (position != 0 && position + 1 == size) {
                ArrowMode.MODE_RIGHT_DISABLED
            } else {
                ArrowMode.MODE_BOTH_ENABLED
            }
        }

    }
}
