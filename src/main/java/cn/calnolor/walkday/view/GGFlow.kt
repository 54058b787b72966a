package cn.calnolor.walkday.view

/**
 * What GGClickHandler's dialog acts on: the gate screen whose stage it advances, and whether
 * closing the dialog only finishes that screen.
 */
class GGFlow(val activity: CGActivity, val finishOnly: Boolean)
