/*
 * Converts dp values to pixels using the display density.
 */
package com.brilalio.android.util

import android.content.Context
import androidx.annotation.NonNull

object DensityUtils {

    /**
     * 根据手机的分辨率dp 的单位转成为px(像素)
     */
    @JvmStatic
    fun dp2px(@NonNull context: Context?, dp: Float): Int {
        // A null context falls back to density 2. For example, 10dp at density 2.75 gives 27.5 +
        // 0.5, which is 28.
        val scale = context?.resources?.displayMetrics?.density ?: 2f
        return (dp * scale + 0.5f).toInt() //四舍五入去小数
    }
}
