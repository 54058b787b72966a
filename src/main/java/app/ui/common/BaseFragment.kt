package app.ui.common

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** A tab: shows its layout, then runs initView() and initData(). */
abstract class BaseFragment : Fragment() {

    /**
     * requireActivity() throws IllegalStateException while the fragment is not attached, so read
     * this only between attach and detach.
     */
    val baseActivity: FragmentActivity
        get() = requireActivity()

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    /** Keys the host forwards while this tab shows; true when the tab used the key. */
    open fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * initView runs before initData, so data loading can use the views that initView found.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
