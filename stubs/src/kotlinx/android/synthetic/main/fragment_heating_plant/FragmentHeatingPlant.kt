// Stand-in for kotlin-android-extensions (a Gradle plugin, not used here): the view properties it
// would generate from layout fragment_heating_plant, for a Fragment.
package kotlinx.android.synthetic.main.fragment_heating_plant

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalravex.assistance.R

val Fragment.ll_content: LinearLayout get() = view!!.findViewById(R.id.ll_content)
val Fragment.rl_master: View get() = view!!.findViewById(R.id.rl_master)
val Fragment.sw_on_off: SwitchCompat get() = view!!.findViewById(R.id.sw_on_off)
val Fragment.tv_temperature: TextView get() = view!!.findViewById(R.id.tv_temperature)
val Fragment.sr_refresh: SwipeRefreshLayout get() = view!!.findViewById(R.id.sr_refresh)
val Fragment.rv_apart: RecyclerView get() = view!!.findViewById(R.id.rv_apart)
