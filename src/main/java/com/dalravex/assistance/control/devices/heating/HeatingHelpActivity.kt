/*
 * Shows the help layout under the title "帮助", with a back control that closes the screen.
 */
package com.dalravex.assistance.control.devices.heating

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.dalravex.assistance.R
import com.dalravex.assistance.commom.util.TypefaceUtil

/**
 * Help on what a branch number ("分机号") is.
 */
class HeatingHelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heating_help)
        findViewById<TextView>(R.id.titleTextV).text = "帮助"
        val back = findViewById<TextView>(R.id.font_back_btn)
        back.visibility = View.VISIBLE
        // The back label uses the typeface from TypefaceUtil. Its tap only finishes this activity,
        // so the previous screen shows again.
        back.typeface = TypefaceUtil.getFontTypeface()
        back.setOnClickListener { finish() }
    }
}
