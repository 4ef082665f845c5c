package app.ui

/** Width and height of the main window in dp, as Main.kt's initialWindowSize works it out. */
data class AudioChannel(val width: Int, val height: Int)
