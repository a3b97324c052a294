// Stand-in for the accessors that Kotlin Android Extensions generates from layout/item_item.xml.
package kotlinx.android.synthetic.main.item_item.view

import android.view.View
import android.widget.TextView
import com.tortavio.textscanner.R

/**
 * Each throws when the view is missing, where generated accessors give null.
 */
val View.itemDate: TextView get() = findViewById(R.id.itemDate)!!
val View.itemText: TextView get() = findViewById(R.id.itemText)!!
val View.selectedBackground: View get() = findViewById(R.id.selectedBackground)!!
