// Stand-in for kotlin-android-extensions (a Gradle plugin, not used here): the view property it
// would generate from layout empty_heating_plant, for an inflated View.
package kotlinx.android.synthetic.main.empty_heating_plant.view

import android.view.View
import android.widget.TextView
import com.dalravex.assistance.R

val View.tv_add: TextView get() = findViewById(R.id.tv_add)
