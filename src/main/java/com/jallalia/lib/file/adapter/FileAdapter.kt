/*
 * Lists files and folders in a RecyclerView and keeps a selection of files. setData copies the
 * list in. getItemViewType maps each FileBean to type 0 for files or 1 for folders, and that type
 * picks the layout in onCreateViewHolder and the binding branch in onBindViewHolder. File rows
 * have a checkbox that edits selectedData and reports the live list through changeListener. Clicks
 * on any row go to itemClicklistener.
 */
package com.jallalia.lib.file.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.utlis.ToastUtil

class FileAdapter(private val context: Context) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    private val data = ArrayList<FileBean>()
    /**
     * Holds the files in the order they were picked; setData leaves it as it is and only clear
     * empties it. Lookups and removals use FileBean's equals.
     */
    private val selectedData = ArrayList<FileBean>()
    private var itemClicklistener: ((View, FileBean, Int) -> Unit)? = null
    private var changeListener: ((Boolean, ArrayList<FileBean>) -> Unit)? = null

    fun setItemClickListener(itemClicklistener: (View, FileBean, Int) -> Unit) {
        this.itemClicklistener = itemClicklistener
    }

    fun setChangeListener(changeListener: (Boolean, ArrayList<FileBean>) -> Unit){
        this.changeListener = changeListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // Type 0 (file) uses item_files and type 1 (folder) uses item_file; any other value falls
        // back to item_files.
        val view = when (viewType) {
            0 -> {
                LayoutInflater.from(context).inflate(R.layout.item_files, parent, false)
            }
            1 -> {
                LayoutInflater.from(context).inflate(R.layout.item_file, parent, false)
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.item_files, parent, false)
            }
        }
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val fileBean = data[position]
        if (fileBean.isFile) {
            holder.getView<TextView>(R.id.tv_name).text = fileBean.fileName
            holder.getView<TextView>(R.id.tv_data).text = fileBean.date
            holder.getView<TextView>(R.id.tv_size).text = fileBean.size
            val pic = holder.getView<ImageView>(R.id.iv_type)
            FileTypeManage.getInstance().loadingFile(fileBean.filePath, pic)

            val checkbox = holder.getView<CheckBox>(R.id.cb_choose)
            // 如果之前已经选中要设置选中状态
            checkbox.isChecked = selectedData.contains(fileBean)
            checkbox.setOnClickListener {
                // A file whose originaSize is over 200*1024*1024 (209,715,200) is refused, and its
                // box is unticked before the selection changes.
                if (fileBean.originaSize > 200*1024*1024){
                    ToastUtil.showShort(R.string.file_over_size)
                    checkbox.isChecked = false
                    return@setOnClickListener
                }

                if (checkbox.isChecked){
                    // The click has already toggled the box, so isChecked holds the new state; a
                    // tenth file is refused and unticked, so at most nine stay selected.
                    if (selectedData.size >= 9){
                        checkbox.isChecked = false
                        val string = holder.itemView.context.getString(R.string.file_most_nine)
                        ToastUtil.showCenterShort(string)
                        return@setOnClickListener
                    }
                    selectedData.add(fileBean)
                }else{
                    selectedData.remove(fileBean)
                }
                // The listener gets false and the live selectedData list itself, so any change it
                // makes also changes the adapter's selection.
                changeListener?.invoke(false, selectedData)
            }
            holder.itemView.setOnClickListener {
                itemClicklistener?.invoke(holder.itemView, fileBean, position)
            }
        } else {
            holder.getView<TextView>(R.id.item_file_Jname).text = fileBean.fileName
            holder.getView<TextView>(R.id.item_file_Jsize).text = holder.itemView.context.getString(R.string.file_file_count_with, fileBean.subCount)
            holder.itemView.setOnClickListener {
                // Folder rows pass the item_file_Jpic view, while file rows pass the whole row;
                // position is the one captured at bind time.
                itemClicklistener?.invoke(holder.getView(R.id.item_file_Jpic), fileBean, position)
            }
        }

    }

    /**
     * Returns the live list itself, not a copy.
     */
    fun getSelect() = selectedData

    private fun getItem(position: Int): FileBean {
        return data[position]
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isFile) 0 else 1
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(list: ArrayList<FileBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Empties the rows and the selection without notifying the adapter, so the list redraws only
     * when the caller triggers it.
     */
    fun clear(){
        data.clear()
        selectedData.clear()
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val array = SparseArray<View>()

        /**
         * Looks each id up once per holder and caches the result in array; the cast to V is
         * unchecked, so a wrong type fails where the caller uses the view.
         */
        fun <V : View> getView(id: Int): V {
            var view = array[id]
            if (view == null) {
                view = itemView.findViewById(id)
                array.put(id, view)
            }
            return view as V
        }

    }
}
