package com.jallanex.libcore.view.compose

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view built from pieces, each with its own colour and relative size. The text is rebuilt
 * whenever a piece is added or replaced, and again by [display].
 */
class BabushkaText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val pieces = arrayListOf<Piece>()

    fun addPiece(piece: Piece) {
        pieces.add(piece)
        display()
    }

    /**
     * Replaces the piece at [index], which must already exist.
     */
    fun replacePieceAt(index: Int, piece: Piece) {
        pieces[index] = piece
        display()
    }

    /** Drops every piece. */
    fun reset() {
        pieces.clear()
        display()
    }

    fun display() {
        val builder = SpannableStringBuilder()
        pieces.forEach {
            val start = builder.length
            builder.append(it.text)
            val end = builder.length
            builder.setSpan(ForegroundColorSpan(it.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(RelativeSizeSpan(it.textSizeRelative), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = builder
    }

    class Piece(val text: String, val textColor: Int, val textSizeRelative: Float)
}
