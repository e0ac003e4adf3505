/*
 * Keeps an ordered list of pieces and turns it into one styled text. addPiece appends and
 * re-renders at once, while replacePieceAt and reset only change the list, so the shown text
 * changes on the next display call.
 */
package com.jallanex.libcore.view.compose

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text built from pieces, each with its own colour and relative size; addPiece and display show it. */
class BabushkaText(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val pieces = arrayListOf<Piece>()

    fun addPiece(piece: Piece) {
        pieces.add(piece)
        display()
    }

    fun replacePieceAt(index: Int, piece: Piece) {
        pieces[index] = piece
    }

    fun reset() = pieces.clear()

    fun display() {
        val builder = SpannableStringBuilder()
        pieces.forEach {
            val start = builder.length
            builder.append(it.text)
            // Each piece's spans cover exactly the characters it appended, from start to the new
            // length, and the exclusive flags keep them from spreading onto later pieces; an empty
            // piece gets zero-length spans.
            builder.setSpan(ForegroundColorSpan(it.textColor), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(RelativeSizeSpan(it.textSizeRelative), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = builder
    }

    class Piece(val text: String, val textColor: Int, val textSizeRelative: Float)
}
