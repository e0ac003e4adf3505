package com.jallanex.libcore.kt

import com.jallanex.libcore.view.compose.BabushkaText

/** A BabushkaText piece: text in the color, at scale times the view's text size. */
fun pieceBuild(text: String, color: Int, scale: Float) = BabushkaText.Piece(text, color, scale)
