package cn.eltalor.carassist.brackethome.yun

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroren.carassist.bt.common.util.StatusBarUtil
import com.draroren.carassist.bt.nav.utils.AppUtils
import com.draroren.carassist.bt.voice.Semanteme

/**
 * Screen listing nearby place categories in a three-column grid, grouped under section titles.
 * Tapping a category broadcasts a navigation request carrying that category's label.
 */
class NearbyActivity : AppCompatActivity() {

    companion object {
        const val TAG = "onNearbyItemClick"
    }

    /**
     * type 0 is a section title, which spans the full row and cannot be clicked. type 1 is a
     * clickable category label. The adapter uses this value directly as the view type.
     */
    data class NearbyItem(var type: Int = 0, var content: String = "")

    interface OnNearbyItemClickListener {
        fun onNearbyItemClick(content: String)
    }

    inner class NearbyItemRecyclerViewAdapter : RecyclerView.Adapter<NearbyItemRecyclerViewAdapter.ViewHolder>() {

        /**
         * Order here is the on-screen order. Each type-0 entry heads the entries after it, up to
         * the next title. Some labels repeat under the first section and under their own section,
         * and each copy sends the same request.
         */
        val nearbyItems =
            listOf(
                NearbyItem(0, "热门"),
                NearbyItem(1, "美食"), NearbyItem(1, "酒店"), NearbyItem(1, "景点"), NearbyItem(1, "停车场"),
                NearbyItem(1, "加油站"), NearbyItem(1, "公交站"), NearbyItem(1, "地铁站"), NearbyItem(1, "网吧"),
                NearbyItem(1, "洗浴"),
                NearbyItem(0, "吃"), NearbyItem(1, "美食"), NearbyItem(1, "肯德基"),
                NearbyItem(1, "麦当劳"), NearbyItem(1, "中餐"), NearbyItem(1, "快餐"), NearbyItem(1, "西餐"),
                NearbyItem(1, "川菜"), NearbyItem(1, "火锅"), NearbyItem(1, "咖啡厅"),
                NearbyItem(0, "住"), NearbyItem(1, "酒店"), NearbyItem(1, "快捷酒店"), NearbyItem(1, "如家"),
                NearbyItem(1, "汉庭"), NearbyItem(1, "星级酒店"), NearbyItem(1, "青年旅社"),
                NearbyItem(0, "玩"), NearbyItem(1, "电影院"), NearbyItem(1, "网吧"), NearbyItem(1, "洗浴"),
                NearbyItem(1, "足疗"), NearbyItem(1, "KTV"), NearbyItem(1, "酒吧"), NearbyItem(1, "夜店"),
                NearbyItem(1, "台球"),
                NearbyItem(1, "棋牌室"),
                NearbyItem(0, "游"), NearbyItem(1, "景点"), NearbyItem(1, "公园"), NearbyItem(1, "游乐场"),
                NearbyItem(1, "博物馆"), NearbyItem(1, "动物园"), NearbyItem(1, "广场"),
                NearbyItem(0, "购"), NearbyItem(1, "超市"), NearbyItem(1, "商场"), NearbyItem(1, "团购"),
                NearbyItem(1, "步行街"), NearbyItem(1, "便利店"),
                NearbyItem(1, "家具城"),
                NearbyItem(0, "生活"), NearbyItem(1, "银行"), NearbyItem(1, "ATM"), NearbyItem(1, "医院"),
                NearbyItem(1, "药店"), NearbyItem(1, "快递"), NearbyItem(1, "厕所"), NearbyItem(1, "汽车维修"),
                NearbyItem(1, "邮局"),
                NearbyItem(1, "洗车"), NearbyItem(1, "移动营业厅"), NearbyItem(1, "联通营业厅"), NearbyItem(1, "电信营业厅")
            )

        /**
         * Return the view type of the item at `position` for the purposes
         * of view recycling.
         *
         *
         *
         * The default implementation of this method returns 0, making the assumption of
         * a single view type for the adapter. Unlike ListView adapters, types need not
         * be contiguous. Consider using id resources to uniquely identify item view types.
         *
         * @param position position to query
         * @return integer value identifying the type of the view needed to represent the item at
         * `position`. Type codes need not be contiguous.
         */
        override fun getItemViewType(position: Int): Int {
            val nearbyItem = nearbyItems[position]
            return nearbyItem.type
        }

        /**
         * Called by RecyclerView when it starts observing this Adapter.
         *
         *
         * Keep in mind that same adapter may be observed by multiple RecyclerViews.
         *
         * @param recyclerView The RecyclerView instance which started observing this adapter.
         * @see .onDetachedFromRecyclerView
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Throws ClassCastException unless a GridLayoutManager is already set. onCreate
            // therefore assigns the layout manager before the adapter.
            val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                /**
                 * Returns the number of span occupied by the item at
                 * `position`.
                 *
                 * @param position The adapter position of the item
                 * @return The number of spans occupied by the item at the provided position
                 */
                override fun getSpanSize(position: Int): Int {
                    val nearbyItem = nearbyItems[position]
                    // 3 must equal the span count set in onCreate, so that a title fills a whole
                    // row and the categories after it start on a fresh row.
                    return if (nearbyItem.type == 0) {
                        3
                    } else {
                        1
                    }
                }
            }
        }

        var onItemClickListener: OnNearbyItemClickListener? = null

        /**
         * The clicked view's tag must be a String. onBindViewHolder sets it to the item's label
         * just before calling this.
         */
        private val mOnClickListener = View.OnClickListener {
            onItemClickListener?.onNearbyItemClick(it.tag as String)
        }

        /**
         * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * [.onBindViewHolder]. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary [View.findViewById] calls.
         *
         * @param parent The ViewGroup into which the new View will be added after it is bound to
         * an adapter position.
         * @param viewType The view type of the new View.
         *
         * @return A new ViewHolder that holds a View of the given view type.
         * @see .getItemViewType
         * @see .onBindViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Type 0 inflates the title layout and every other type inflates the content layout.
            // Both layouts must contain tv_content, or ViewHolder construction fails.
            val view = if(viewType == 0) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_nearby_title, parent, false)
            }else{
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_nearby_content, parent, false)
            }

            return ViewHolder(view)
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        override fun getItemCount(): Int {
            return nearbyItems.size
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the [ViewHolder.itemView] to reflect the item at the given
         * position.
         ** RecyclerView will update the ViewHolder's itemView's layout
         * params if the `LayoutManager` returns non-null data from
         * [RecyclerView.LayoutManager.generateDefaultLayoutParams]. If the LayoutManager specifies a
         * different layout param type, you should call [.setLayoutParams]
         * in this method.
         *
         * @param holder The ViewHolder which should be updated to represent the contents of the
         * item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val nearbyItem = nearbyItems[position]
            val textView = holder.mContentView
            textView.text = nearbyItem.content
            // Title holders never get a click listener. View types keep them separate from content
            // holders, so a recycled title never carries a stale listener.
            if (nearbyItem.type == 0) {
                textView.setTextColor(Color.parseColor("#CE1BFB"))
            } else {
                textView.setTextColor(Color.parseColor("#ff343434"))
                // The listener is replaced on every bind, so a recycled holder always sends the
                // label of the item it currently shows.
                textView.setOnClickListener {
                    it.tag = nearbyItem.content
                    mOnClickListener.onClick(it)
                }
            }
        }

        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            val mContentView: TextView =
                mView.findViewById<TextView>(R.id.tv_content)!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby)
        setSupportActionBar(findViewById(R.id.toolbar))
        //修改状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#CF38AD"))
        // The up arrow uses a custom drawable and the title is blanked. onOptionsItemSelected
        // closes the screen when it is pressed.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(false)
            it.setTitle("")
            it.setHomeAsUpIndicator(R.drawable.icon_home_back)
        }

        // If the layout has no rv_content, nothing is set up and taps are never wired.
        findViewById<RecyclerView>(R.id.rv_content)
            ?.also {
                it.layoutManager = GridLayoutManager(this, 3)
                it.adapter = NearbyItemRecyclerViewAdapter().also {
                    it.onItemClickListener = object : OnNearbyItemClickListener {
                        override fun onNearbyItemClick(content: String) {
                            Log.d(TAG, "Click item $content")
                            // The request's parameters map carries one entry: poiType set to the
                            // tapped label.
                            val semanteme = Semanteme()
                            semanteme.action = 8
                            semanteme.intent = 81
                            semanteme.parameters = HashMap()
                            semanteme.parameters!!["poiType"] = content
                            val intent = Intent("com.draroren.carassist.bt.voice.NAV.action")
                            // Restricts delivery to receivers in the package that AppUtils reports
                            // for this activity.
                            intent.setPackage(AppUtils.getPackageName(this@NearbyActivity))
                            intent.putExtra("semanteme.result", semanteme)
                            // Marks the request as coming from a tap, not from voice input.
                            intent.putExtra("isVoiceTrigger", false)
                            sendBroadcast(intent)
                        }

                    }
                }
            }
    }


    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     *
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.</p>
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     *
     * @see .onCreateOptionsMenu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home/up item is handled here. Every other item falls through to the default
        // handling.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
