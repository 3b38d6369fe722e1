package com.brilalio.android.widget.viewpages

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The ViewPager the order tabs page through. */
class SuperViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)
