/*
 * Shows the home screen with a toolbar titled with the stored login user's name and a grid of
 * action tiles. The tiles come from createTestData and flow in wrapping rows through
 * HomePageAdapter. Choosing the settings menu item navigates to "/page/setting" through ARouter.
 */
package net.selravex.t3.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import net.selravex.t3.R
import net.selravex.t3.storage.LocalStorage

class HomeActivity : AppBaseActivity() {

    private lateinit var actionListView: RecyclerView
    private lateinit var actionListAdapter: HomePageAdapter
    /**
     * The adapter holds this same list object, so it must be changed in place and never replaced.
     */
    private val actionList = ArrayList<HomeItemConfigBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setupViews()
    }

    private fun setupViews() {
        setSupportActionBar(findViewById(R.id.topAppBar))
        setupToolbar()
        setupActionsList()
    }

    private fun setupActionsList() {
        actionListView = findViewById(R.id.rcvActionList)
        actionListAdapter = HomePageAdapter(this, actionList)
        actionListView.adapter = actionListAdapter
        // A row-direction flexbox wraps tiles onto new lines by width, and SPACE_BETWEEN spreads
        // each row's leftover width into the gaps between tiles.
        var layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        layoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        actionListView.layoutManager = layoutManager
        // Clearing and refilling in place, then notifying, lets the adapter created above see the
        // new items.
        actionList.clear()
        actionList.addAll(createTestData())
        actionListAdapter.notifyDataSetChanged()
    }

    private fun setupToolbar() {
        if (supportActionBar != null) {
            var loginUser = LocalStorage.getLoginUser();
            // The title is null when no login user is stored.
            supportActionBar!!.title = loginUser?.userName

        }
        rootBinding.topAppBar.inflateMenu(R.menu.main)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Every item, settings included, still returns the superclass result after any navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.m_setting -> {
                ARouter.getInstance().build("/page/setting").navigation()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
