/*
 * Binds WarningInfo entries to RecyclerView rows that show the alarm reason, a sensor-type tag and
 * the trigger time. A tapped row's position goes to an optional listener. Binding treats type -1
 * as a placeholder that shows only a no-data text, and it colours the tag by whether type is 0 or
 * any other value. Strings and colours come from the stored context, so with a null context the
 * colour step is skipped.
 */
package com.fenvelia.frame.detectstation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvelia.frame.detectstation.R
import com.fenvelia.frame.detectstation.entity.WarningInfo

class WarningAdapter(context: Context, var list: List<WarningInfo>)
    : RecyclerView.Adapter<WarningAdapter.ViewHolder>() {

    var onItemClicked: OnItemClicked? = null
    /**
     * Nullable copy of the constructor context; every resource lookup during binding goes through
     * it with a safe call.
     */
    var context: Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_warning_layout, parent, false)
        val holder = ViewHolder(layoutView)

        layoutView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Read at click time rather than captured at creation, because the holder is
                // reused for other positions.
                val adapterPosition = holder.getAdapterPosition()
                if (onItemClicked != null) {
                    onItemClicked!!.onItemClicked(adapterPosition)
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position >= list.size - 1) {
            holder.line.visibility = View.INVISIBLE
        } else {
            holder.line.visibility = View.VISIBLE
        }

        // type -1 marks a placeholder row shown when there is no data
        if (list[position].type == -1) {
            holder.wraning.text = context?.getString(R.string.no_data)
            // Hiding the time and the tag here matters because holders are recycled; the normal
            // path below sets them VISIBLE again.
            holder.time.visibility = View.GONE
            holder.warnType.visibility = View.GONE
            return
        }
        holder.warnType.visibility = View.VISIBLE
        holder.time.visibility = View.VISIBLE
        holder.wraning.text = list[position].alarmReason
        holder.warnType.text = context?.getString(R.string.sensor_type_warn, list[position].sensorType)
        holder.time.text = list[position].triggerTime
        context?.let {
            // Type 0 gets the lighter red tag; every other type except -1, which is handled above,
            // gets the deep red one.
            if (list[position].type == 0) {
                holder.warnType.setBackgroundResource(R.drawable.background_cell_red)
                holder.warnType.setTextColor(it.resources.getColor(R.color.red_FF6052))
            } else {
                holder.warnType.setBackgroundResource(R.drawable.background_cell_red_deep)
                holder.warnType.setTextColor(it.resources.getColor(R.color.red_FF4C00))
            }
        }
    }

    override fun getItemCount(): Int {
        if (list == null) {
            return 0
        }
        return list.size
    }

    class ViewHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        var wraning: TextView = layoutView.findViewById(R.id.warnng_tip)
        var time: TextView = layoutView.findViewById(R.id.tv_time)
        var line: View = layoutView.findViewById(R.id.line)
        var warnType: TextView = layoutView.findViewById(R.id.tv_tag)
    }

    interface OnItemClicked {
        fun onItemClicked(pos: Int)
    }

}
