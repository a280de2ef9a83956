package com.example.yinleme.zhuanzhuandashi.widget.cardview

import android.content.Context
import android.util.AttributeSet

/** The support library's CardView under the app's name. */
class CardView(context: Context, attrs: AttributeSet?) : android.support.v7.widget.CardView(context, attrs)
