package com.solneto.xbqad.csj

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract

/**
 * 自定义 dislike 弹窗：列出广告的过滤词，最后一项是“为什么看到此广告”；点一项就回调并关闭。
 */
class DislikeDialog(context: Context, private val dislikeInfo: DislikeInfo) :
    TTDislikeDialogAbstract(context) {

    fun interface OnDislikeItemClick {
        fun onItemClick(filterWord: FilterWord)
    }

    fun interface OnPersonalizationPromptClick {
        fun onClick(prompt: String)
    }

    private var onDislikeItemClick: OnDislikeItemClick? = null
    private var onPersonalizationPromptClick: OnPersonalizationPromptClick? = null

    fun setOnDislikeItemClick(onDislikeItemClick: OnDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick
    }

    fun setOnPersonalizationPromptClick(onPersonalizationPromptClick: OnPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null filter words give an empty list, which leaves only the prompt row.
        val words = dislikeInfo.filterWords ?: emptyList()
        val listView = ListView(context)
        listView.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_1,
            words.map { it.name } + PROMPT
        )
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position < words.size) {
                onDislikeItemClick?.onItemClick(words[position])
            } else {
                onPersonalizationPromptClick?.onClick(PROMPT)
            }
            // Closes after either kind of click, even when no listener is set.
            dismiss()
        }
        setContentView(listView)
    }

    companion object {
        private const val PROMPT = "为什么看到此广告"
    }
}
