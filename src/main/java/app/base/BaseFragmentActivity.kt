package app.base

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import miuix.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import miuix.appcompat.app.L_2
import app.analytics2.InstallerStats

abstract class BaseFragmentActivity : AppCompatActivity() {
    private var workerHandler: Handler? = null

    private fun commitFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(getContainerId(), fragment)
        transaction.commit()
    }

    /**
     * Subclasses that start fragments override this with their container view id.
     */
    open fun getContainerId(): Int = 0

    fun runOnUi(runnable: Runnable) {
        runOnUiThread(runnable)
    }

    fun postToWorker(runnable: Runnable) {
        // Runnables posted after onDestroy are silently dropped, because the worker looper has quit.
        workerHandler?.post(runnable)
    }

    // Starts a background thread with its own Looper that serves postToWorker
    private fun startWorker() {
        val thread = HandlerThread("worker")
        thread.start()
        workerHandler = Handler(thread.looper)
    }

    fun startFragment(clazz: Class<*>) {
        startFragmentWithArgs(clazz, null)
    }

    fun startFragmentWithArgs(clazz: Class<*>, bundle: Bundle?) {
        // The class needs an accessible no-argument constructor and must be a Fragment. Otherwise
        // reflection or the cast throws.
        val fragment = clazz.getDeclaredConstructor().newInstance() as Fragment
        if (bundle != null) {
            fragment.setArguments(bundle)
        }
        commitFragment(fragment)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        L_2.a(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The handler is ready when startWorker returns, so postToWorker works right after onCreate.
        startWorker()
        InstallerStats.reportPageView("page_create", javaClass.getName())
        L_2.a(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        workerHandler?.looper?.quitSafely()
        InstallerStats.reportPageView("page_destroy", javaClass.getName())
    }

    override fun onResume() {
        super.onResume()
        L_2.a(this)
    }

    override fun onStart() {
        super.onStart()
        InstallerStats.reportPageView("page_start", javaClass.getName())
    }
}
