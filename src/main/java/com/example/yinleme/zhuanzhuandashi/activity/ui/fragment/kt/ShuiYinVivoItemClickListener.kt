/*
 * Routes a click on a vivo-list menu item by its bean's name and type. Matching items open a
 * dialog on the fragment's mActivity or start ImageToPdfActivity or FileListActivity with title,
 * type and mode extras. Branches are tested top-down and the first match wins, so their order
 * decides the outcome. Access is gated by the shared App fields vipName, isVip, VipHeBing and
 * VipShuiYin.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager

class ShuiYinVivoItemClickListener(private  val  adapter: ShuiYinVivoListAdapter , private  val  bean:MenuInforBean?) : View.OnClickListener {
	override fun onClick(v: View?) {
		if(bean?.name == "图片加水印"){
			adapter.fragment.mActivity?.showSelectDialog(bean?.name)
		}else if(bean?.name == "图片压缩" || bean?.name == "图片格式转换"){
			// Opens directly only when the token is non-empty, vipName contains neither "周" nor
			// "月度", and isVip is not "0". In any other case the select dialog is shown instead.
			if(adapter.fragment.mApp.token.length != 0 && !App.vipName.contains("周") && !App.vipName.contains("月度") && App.isVip != "0"){
				var intent = Intent(adapter.fragment.activity,ImageToPdfActivity::class.java)
				intent.putExtra("title",  bean?.name)
				adapter.fragment.startActivity(intent)
			}else  {
				adapter.fragment.mActivity?.showSelectDialog(bean?.name)
			}
		}else if(bean?.name == "图片转PDF"){
			// Image to PDF opens with no membership check.
			var intent = Intent(adapter.fragment.activity,ImageToPdfActivity::class.java)
			intent.putExtra("title",  bean?.name)
			adapter.fragment.startActivity(intent)
		}else if(FilesImageManager.getInstance().isMergeFilePower(bean?.name) ){
			// A VipHeBing of 0 shows the batch hint dialog instead of the file list.
			if(App.VipHeBing == 0){
				adapter.fragment.mActivity?.showPiLiangHintDialog(bean?.name,null)
			}else{
				var intent = Intent(adapter.fragment.activity,FileListActivity::class.java)
				intent.putExtra("type",bean?.type)
				intent.putExtra("title",bean?.name)
				// The isFileMerge flag here and isMerge below tell FileListActivity which merge
				// mode to use, and isFrish is set in both.
				intent.putExtra("isFileMerge",true)
				intent.putExtra("isFrish",true)
				adapter.fragment.startActivity(intent)
			}
		}else if(bean?.name == "PDF合并"){
			var intent = Intent(adapter.fragment.activity,FileListActivity::class.java)
			intent.putExtra("type",bean?.type)
			intent.putExtra("title",bean?.name)
			intent.putExtra("isMerge",true)
			intent.putExtra("isFrish",true)
			adapter.fragment.startActivity(intent)
		}else if(bean?.type == "weizhi"){
			// unknown type: nothing to open
		}else if(bean?.name == "PDF解密"){
			// Opening the file list is deferred: the listener only runs if the decode hint dialog
			// invokes it.
			val listener: View.OnClickListener = object :View.OnClickListener  {
				override fun onClick(v: View?) {
					var intent = Intent(adapter.fragment.activity,FileListActivity::class.java)
					intent.putExtra("type",bean?.type)
					intent.putExtra("title",bean?.name)
					adapter.fragment.startActivity(intent)
				}

			}


			adapter.fragment.mActivity?.showDecodeHintDialog("",listener,null)
			return
		} else if(FilesImageManager.getInstance().isShuiYinVipPower(bean?.name) && App.VipShuiYin == 0){
			adapter.fragment.mActivity?.showPiLiangHintDialog(bean?.name,null)
		}else {
			// Every remaining name opens FileListActivity with only type and title.
			var intent = Intent(adapter.fragment.activity,FileListActivity::class.java)
			intent.putExtra("type",bean?.type)
			intent.putExtra("title",bean?.name)
			adapter.fragment.startActivity(intent)
		}

	}

}
