// Stand-in for the accessors that Kotlin Android Extensions generates from layout/activity_items.xml.
package kotlinx.android.synthetic.main.activity_items

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.textscanner.R

/**
 * Throws when the view is missing, where the generated accessor gives null.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)!!
