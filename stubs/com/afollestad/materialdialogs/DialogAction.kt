// Stand-in for material-dialogs 0.9, on androidx AlertDialog.
package com.afollestad.materialdialogs

/** The dialog button a callback is called for; this app only handles the positive one. */
enum class DialogAction { POSITIVE }
