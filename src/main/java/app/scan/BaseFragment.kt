/*
 * Base for fragments that inflate a layout chosen by the subclass and then run a fixed setup
 * sequence. onAttach stores the host, cast to BaseFragmentActivity. After the view exists,
 * onViewCreated calls initViews, initData and bindListeners in that order, so views are found
 * before they are filled and before clicks are wired.
 */
package app.scan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragmentActivity
import miuix.appcompat.app.Fragment

abstract class BaseFragment : Fragment() {
    protected lateinit var activity: BaseFragmentActivity

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is force-unwrapped, so a null inflater throws; attachToRoot false uses
        // container only for layout params.
        return inflater!!.inflate(getLayoutId(), container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is a BaseFragmentActivity.
        activity = context as BaseFragmentActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initData()
        bindListeners()
    }

    /** The host activity, set in onAttach. */
    fun getHostActivity(): BaseFragmentActivity = activity

    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews(v: View)
    abstract fun initData()
    protected open fun bindListeners() {}

    protected fun openPage(clazz: Class<*>,bundle: Bundle) {
        // The host starts the fragment class with the bundle as its arguments.
        this.activity.startFragmentWithArgs(clazz,bundle)
    }

}
