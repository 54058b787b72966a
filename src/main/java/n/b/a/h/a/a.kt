/*
 * An open, empty subclass of SlidingPaneLayout built from a Context alone.
 */
package n.b.a.h.a

import android.content.Context
import androidx.slidingpanelayout.widget.SlidingPaneLayout

open class a(ctx: Context) : SlidingPaneLayout(ctx)
