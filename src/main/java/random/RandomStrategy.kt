package random

import compat.SuppressionStrategy
import platform.PlatformRandom
import kotlin.random.Random

/**
 * Default strategy compat for android,
 * the implementation of android api24 or above use [PlatformRandom],
 * otherwise use the implementation of the parent class.
 */
internal open class RandomStrategy : SuppressionStrategy() {

    private fun isSdkUnknownOrAtLeast(version: Int): Boolean =
        RandomSdkVersion.sdkInt?.let { it >= version } ?: true

    /**
     * API 24 or above, or an unknown level, gets PlatformRandom; older levels use the parent's.
     */
    override fun createRandom(): Random =
        if (isSdkUnknownOrAtLeast(24)) PlatformRandom() else super.createRandom()

    private object RandomSdkVersion {
        @JvmField
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

}
