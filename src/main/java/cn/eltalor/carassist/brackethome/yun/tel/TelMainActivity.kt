/*
 * Acts as the telephone home screen: it sets the layout and styles the toolbar the same way as the
 * call history screen, then handles the menu. The action_call_history item opens
 * CallHistoryActivity, and the home arrow closes this activity. Any other item goes to the default
 * handling.
 */
package cn.eltalor.carassist.brackethome.yun.tel

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.eltalor.carassist.brackethome.yun.R
import com.draroren.carassist.bt.common.util.StatusBarUtil

class TelMainActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tel_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The status bar colour matches the one CallHistoryActivity sets, so both screens look the
        // same.
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#5168E0"))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_back)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_tel_main, menu)
        // Returning true makes the inflated menu appear in the toolbar.
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_call_history -> {
                // Starts the call history screen on top of this one, and this activity stays in
                // the back stack.
                startActivity(Intent(this, CallHistoryActivity::class.java))
                true
            }
            android.R.id.home -> {
                // The up arrow is treated as a back action that only closes this activity.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View?) {
        v?.id
    }
}
