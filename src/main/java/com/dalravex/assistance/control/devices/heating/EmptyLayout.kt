/*
 * Inserts an empty view just after the content view, hidden and with the content's layout params,
 * and then switches which of the two is visible.
 */
package com.dalravex.assistance.control.devices.heating

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Swaps a content view with an empty view placed beside it in the same parent.
 */
class EmptyLayout(private val context: Context, private val contentView: View) {
    private var emptyView: View? = null

    fun addEmptyLayout(emptyView: View) {
        val parent = contentView.parent as ViewGroup
        emptyView.visibility = View.GONE
        // contentView must already sit in a ViewGroup. Before addEmptyLayout runs, the show
        // methods change only the content.
        parent.addView(emptyView, parent.indexOfChild(contentView) + 1, contentView.layoutParams)
        this.emptyView = emptyView
    }

    fun showEmptyLayout() {
        contentView.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    fun showContent() {
        contentView.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }
}
