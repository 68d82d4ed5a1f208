/*
 * Binds a list of NewsInfo to RecyclerView rows that show title, release time and source. A tap on
 * a row is passed to an optional listener with the row's position and item. Each holder gets its
 * click listener once, at creation, and reads its current adapter position only when clicked, so a
 * recycled holder reports the item it now shows. The divider under the last row is hidden.
 */
package com.fenvelia.frame.detectstation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvelia.frame.detectstation.R
import com.fenvelia.frame.detectstation.entity.NewsInfo

class NewsAdapter(var list: List<NewsInfo>) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    /**
     * Set by the caller to receive taps; while it is null, taps do nothing.
     */
    var onItemClicked: OnItemClicked? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_news_layout, parent, false)
        val holder = ViewHolder(layoutView)

        layoutView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // NO_POSITION while the item is being removed or the data is changing: no row to open.
                val adapterPosition = holder.getAdapterPosition()
                if (onItemClicked != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClicked!!.onItemClicked(adapterPosition, list.get(adapterPosition))
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Hides the divider on the last row: with 3 items, position 2 meets 2 >= 2. INVISIBLE
        // keeps the row's height unchanged.
        if (position >= list.size - 1) {
            holder.line.visibility = View.INVISIBLE
        } else {
            holder.line.visibility = View.VISIBLE
        }
        holder.newsTip.text = list[position].title
        holder.time.text = list[position].releaseTime
        holder.from.text = list[position].from
    }

    override fun getItemCount(): Int {
        if (list == null) {
            return 0
        }
        return list.size
    }

    class ViewHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        var newsTip: TextView = layoutView.findViewById(R.id.news_tip)
        var time: TextView = layoutView.findViewById(R.id.tv_time)
        var from: TextView = layoutView.findViewById(R.id.tv_from)
        var line: View = layoutView.findViewById(R.id.line)
    }

    interface OnItemClicked {
        fun onItemClicked(pos: Int, newsInfo: NewsInfo)
    }

}
