/*
 * Base activity that wraps every screen in a shared root layout with a top app bar, enables the up
 * button and runs AppVersionChecker on creation. Subclasses call setContentView(layoutResID) after
 * super.onCreate, and their layout is inflated into the root's content frame rather than replacing
 * the window content.
 */
package net.selravex.t3.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import net.selravex.t3.databinding.ActivityAppRootBinding
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.utils.AppVersionChecker

abstract class AppBaseActivity : AppCompatActivity() {
    protected lateinit var rootBinding: ActivityAppRootBinding

    @JvmName("rootBindingOf")
    protected fun getRootBinding() = rootBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootBinding = ActivityAppRootBinding.inflate(LayoutInflater.from(this))
        setContentView(rootBinding.root)

        setupAppTitle()
        AppVersionChecker.check(this)
    }

    private fun setupAppTitle() {
        setSupportActionBar(rootBinding.topAppBar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setHomeButtonEnabled(true)
    }

    /**
     * Needs rootBinding, so calling it before super.onCreate fails on the uninitialized lateinit
     * property.
     */
    override fun setContentView(layoutResID: Int) {
        LayoutInflater.from(this)
            .inflate(layoutResID, rootBinding.flyContentRoot, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button goes back, then still falls through to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        LogUtil.sync()
        super.onDestroy()
    }

    open fun onDebugServerChanged() {}
}
