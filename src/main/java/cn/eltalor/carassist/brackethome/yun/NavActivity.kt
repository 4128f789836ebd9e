/*
 * Hosts NavMainFragment in fl_content under a toolbar whose up button closes the activity.
 * onCreate styles the status bar and action bar before adding the fragment. A click on the
 * location-search view sends a Semanteme broadcast to this app's own package.
 */
package cn.eltalor.carassist.brackethome.yun

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.draroren.carassist.bt.common.util.StatusBarUtil
import com.draroren.carassist.bt.nav.NavMainFragment
import com.draroren.carassist.bt.nav.utils.AppUtils
import com.draroren.carassist.bt.voice.Semanteme

class NavActivity : AppCompatActivity() ,View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nav)

        // The layout must hold a Toolbar with id toolbar; a missing view or one of another type
        // fails this cast.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#1BCDD2"));
        val actionBar = supportActionBar
        // Shows the up arrow with a custom back icon and a blank title, and hides the home logo.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setTitle("")
        actionBar?.setHomeAsUpIndicator(R.drawable.icon_home_back)

        val fragment = NavMainFragment();
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, fragment).commit();

    }

    /**
     * Only the home/up item is handled here: it finishes the activity and reports the item as
     * consumed. Any other item falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var itemSelected = false
        when (item.itemId) {
            android.R.id.home -> {
                itemSelected = true
                finish()
            }
        }
        if (!itemSelected) {
            itemSelected = super.onOptionsItemSelected(item)
        }
        return itemSelected
    }

    /**
     * Builds a Semanteme with fixed action and intent codes and sends it as an explicit-package
     * broadcast. setPackage limits delivery to receivers in this app's package, and the
     * isVoiceTrigger extra is set to false.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_location_search -> {
                val semanteme = Semanteme();
                semanteme.action = 8;
                semanteme.intent = 22;
                val intent = Intent("com.draroren.carassist.bt.voice.NAV.action");
                intent.setPackage(AppUtils.getPackageName(this));
                intent.putExtra("semanteme.result", semanteme);
                intent.putExtra("isVoiceTrigger", false);
                sendBroadcast(intent);
            }
        }
    }
}
