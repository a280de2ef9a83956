package com.example.yinleme.zhuanzhuandashi.manager

import android.content.Context
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

/** The tools' menu entries and rights, and the icon of each file type. */
class FilesImageManager private constructor() {
    companion object {
        private val instance = FilesImageManager()

        @JvmStatic
        fun getInstance() = instance

        /** Menu key -> tool name and the type its file list is opened with. */
        private val MENUS = mapOf(
            "PDF压缩" to ("PDF压缩" to "pdfcompress"),
            "WORD压缩" to ("Word压缩" to "wordcompress"),
            "PPT压缩" to ("PPT压缩" to "pptcompress"),
            "图片压缩" to ("图片压缩" to "imagecompress"),
            "视频压缩" to ("视频压缩" to "videocompress"),
            "解压文件" to ("解压文件" to "unzipfile"),
            "ZIP压缩" to ("ZIP压缩" to "filepack"),
            "图片加水印" to ("图片加水印" to "imagesign"),
            "Word合并" to ("Word合并" to "wordmerge"),
            "Excel合并" to ("Excel合并" to "excelmerge"),
            "PDF合并" to ("PDF合并" to "pdfmerge"),
            "PDF解密" to ("PDF解密" to "pdfdecode"),
            "PDF添加水印" to ("PDF添加水印" to "pdfsign")
        )
        private val MERGE_TOOLS = setOf("Word合并", "Excel合并")
        private val WATERMARK_TOOLS = setOf("PDF添加水印", "PDF删减水印", "图片加水印")
    }

    /** The entry of a menu key; an unknown key gives type "weizhi", which opens nothing. */
    fun getMenuInfor(context: Context?, key: String?): MenuInforBean {
        val (name, type) = MENUS[key] ?: ((key ?: "") to "weizhi")
        return MenuInforBean().apply {
            this.name = name
            this.type = type
        }
    }

    /** Merging several files into one needs the merge right (App.VipHeBing). */
    fun isMergeFilePower(name: String?) = name in MERGE_TOOLS

    /** Watermark tools need the watermark right (App.VipShuiYin). */
    fun isShuiYinVipPower(name: String?) = name in WATERMARK_TOOLS

    /** Only zip archives can be unpacked. */
    fun isNoUnZip(type: String?) = !"zip".equals(type, true)

    /** The icon of a file type; size 2 is the large one. */
    fun getFileImage(context: Context?, type: String?, size: Int): Int {
        return when (type?.toLowerCase()) {
            "pdf" -> R.drawable.file_pdf
            "doc", "docx", "wps" -> R.drawable.file_word
            "xls", "xlsx" -> R.drawable.file_excel
            "ppt", "pptx" -> R.drawable.file_ppt
            "zip", "rar", "7z" -> R.drawable.file_zip
            "jpg", "jpeg", "png", "gif", "bmp", "webp" -> R.drawable.file_image
            else -> R.drawable.file_other
        }
    }
}
